// Stand-in for the AMap location SDK's AMapLocationClientOption (the map SDK is not served): the options
// the callers set; the stand-in client uses the interval, once-location and need-address ones.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    private static AMapLocationProtocol protocol = AMapLocationProtocol.HTTP;

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private long httpTimeOut = 30000;
    private long interval = 2000;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean sensorEnable;
    private boolean wifiScan = true;
    private boolean locationCacheEnable = true;
    private boolean mockEnable;

    public static void setLocationProtocol(AMapLocationProtocol p) { protocol = p; }
    public static AMapLocationProtocol getLocationProtocol() { return protocol; }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { locationMode = mode; return this; }
    public AMapLocationMode getLocationMode() { return locationMode; }
    /**
     * The GPS-first, timeout, latest-fix, sensor, Wi-Fi scan, cache and mock settings are only
     * stored here with no getters. In AMap they can be read back and they change how the client
     * locates.
     */
    public AMapLocationClientOption setGpsFirst(boolean b) { gpsFirst = b; return this; }
    public AMapLocationClientOption setHttpTimeOut(long t) { httpTimeOut = t; return this; }
    public AMapLocationClientOption setInterval(long i) { interval = i; return this; }
    public long getInterval() { return interval; }
    public AMapLocationClientOption setNeedAddress(boolean b) { needAddress = b; return this; }
    public boolean isNeedAddress() { return needAddress; }
    public AMapLocationClientOption setOnceLocation(boolean b) { onceLocation = b; return this; }
    public boolean isOnceLocation() { return onceLocation; }
    public AMapLocationClientOption setOnceLocationLatest(boolean b) { onceLocationLatest = b; return this; }
    public AMapLocationClientOption setSensorEnable(boolean b) { sensorEnable = b; return this; }
    public AMapLocationClientOption setWifiScan(boolean b) { wifiScan = b; return this; }
    public AMapLocationClientOption setLocationCacheEnable(boolean b) { locationCacheEnable = b; return this; }
    public AMapLocationClientOption setMockEnable(boolean b) { mockEnable = b; return this; }
}
