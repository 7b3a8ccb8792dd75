// Stand-in for the AMap location SDK: the options of a location request. The stand-in device
// answers each start once with its set city, so the options change nothing.
package com.amap.api.location;

/**
 * Setters here ignore their arguments; the AMap SDK applies each to its requests.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    public void setLocationMode(AMapLocationMode locationMode) { }

    public void setGpsFirst(boolean gpsFirst) { }

    public void setHttpTimeOut(long httpTimeOut) { }

    public void setInterval(long interval) { }

    public void setNeedAddress(boolean needAddress) { }

    public void setOnceLocation(boolean onceLocation) { }

    public void setOnceLocationLatest(boolean onceLocationLatest) { }

    public void setSensorEnable(boolean sensorEnable) { }

    public void setWifiScan(boolean wifiScan) { }

    public void setLocationCacheEnable(boolean locationCacheEnable) { }
}
