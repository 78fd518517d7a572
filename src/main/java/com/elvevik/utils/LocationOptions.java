/*
 * Fills an AMap location client option with the app's standard settings: high-accuracy repeated
 * fixes with address lookup, Wi-Fi scanning and cached results.
 */
package com.elvevik.utils;

import com.amap.api.location.AMapLocationClientOption;

/** 应用默认的高德定位参数配置。 */
public final class LocationOptions {

    /** 给定位客户端应用常用的定位模式、地址和缓存配置。 */
    public static final void applyDefaultOptions(AMapLocationClientOption option) {
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);
        // The HTTP timeout is 30000 ms, that is 30 seconds.
        option.setHttpTimeOut(30000L);
        option.setInterval(10L);
        option.setNeedAddress(true);
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        // This setter is static, so the HTTPS protocol applies to the AMap option class as a
        // whole, not only to the option passed in.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        option.setSensorEnable(false);
        option.setWifiScan(true);
        option.setLocationCacheEnable(true);
        option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
    }
}
