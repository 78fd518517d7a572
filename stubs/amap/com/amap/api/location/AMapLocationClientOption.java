// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): how a location client locates.
package com.amap.api.location;

public class AMapLocationClientOption {
    /** Hight_Accuracy uses GPS and network, Device_Sensors GPS only, Battery_Saving network only. */
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    public enum GeoLanguage { DEFAULT, ZH, EN }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000, httpTimeOut = 30000;
    private boolean needAddress = true, onceLocation, wifiActiveScan = true, mockEnable = true;

    /** Kept for the calls; there is no network here. */
    public static void setLocationProtocol(AMapLocationProtocol protocol) { }

    public AMapLocationMode getLocationMode() { return locationMode; }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { locationMode = mode; return this; }

    /** Milliseconds between fixes (at least 1000 are used). */
    public long getInterval() { return interval; }

    public AMapLocationClientOption setInterval(long ms) { interval = ms; return this; }

    /** How long a once-client waits for a fix before it reports a failure. */
    public long getHttpTimeOut() { return httpTimeOut; }

    public AMapLocationClientOption setHttpTimeOut(long ms) { httpTimeOut = ms; return this; }

    public boolean isNeedAddress() { return needAddress; }

    public AMapLocationClientOption setNeedAddress(boolean b) { needAddress = b; return this; }

    public boolean isOnceLocation() { return onceLocation; }

    public AMapLocationClientOption setOnceLocation(boolean b) { onceLocation = b; return this; }

    public boolean isWifiActiveScan() { return wifiActiveScan; }

    public AMapLocationClientOption setWifiActiveScan(boolean b) { wifiActiveScan = b; return this; }

    /**
     * The location client in this stub never reads this flag, so it passes on mock fixes from
     * LocationManager even when the flag is false; the AMap SDK refuses mock fixes in that case.
     */
    public boolean isMockEnable() { return mockEnable; }

    public AMapLocationClientOption setMockEnable(boolean b) { mockEnable = b; return this; }

    // Kept for the calls; they change nothing here.
    public AMapLocationClientOption setOnceLocationLatest(boolean b) { return this; }

    public AMapLocationClientOption setGpsFirst(boolean b) { return this; }

    public AMapLocationClientOption setWifiScan(boolean b) { return this; }

    public AMapLocationClientOption setSensorEnable(boolean b) { return this; }

    public AMapLocationClientOption setLocationCacheEnable(boolean b) { return this; }

    public AMapLocationClientOption setGeoLanguage(GeoLanguage language) { return this; }
}
