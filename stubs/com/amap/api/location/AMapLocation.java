// Stand-in for the AMap location SDK: a fix as the location device gives it. The served SDK never
// delivers a fix under Robolectric, so AMapLocationClient makes these from a setting.
package com.amap.api.location;

public class AMapLocation {
    private final String city;
    private final String district;

    public AMapLocation(String city, String district) {
        this.city = city;
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
