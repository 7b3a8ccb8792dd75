// Stand-in for the AMap location SDK: a fix as the location device gives it. The served SDK never
// delivers a fix under Robolectric, so AMapLocationClient makes these from a setting. An error code
// other than 0 marks a failed attempt, as the SDK's does.
package com.amap.api.location;

/**
 * Holds only a city, a district and an error code, where the SDK's class extends
 * android.location.Location.
 */
public class AMapLocation {
    private final String city;
    private final String district;
    private final int errorCode;

    public AMapLocation(String city, String district, int errorCode) {
        this.city = city;
        this.district = district;
        this.errorCode = errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
