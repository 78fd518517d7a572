/*
 * Stateless pass-throughs. format hands the meters to DistanceTimeFormatter, latLongToPixels uses
 * AMap's map-core projection, and @JvmStatic lets Java call both as static methods.
 */
package com.elvevik.util

import com.autonavi.amap.mapcore.IPoint
import com.autonavi.amap.mapcore.VirtualEarthProjection

/**
 * 距离显示(如"1.5公里")和经纬度到地图像素坐标的换算
 */
object DistanceFormatter {
    @JvmStatic
    fun format(meters: Int) = DistanceTimeFormatter.formatDistance(meters)

    @JvmStatic
    fun latLongToPixels(latitude: Double, longitude: Double, zoom: Int): IPoint =
        VirtualEarthProjection.latLongToPixels(latitude, longitude, zoom)
}
