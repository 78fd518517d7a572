/*
 * Converts search-API points to map LatLng values and turns integer distances and second counts
 * into display strings, rounding more coarsely as the value grows.
 */
package com.elvevik.util

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.elvevik.common.UnitLabels
import java.text.DecimalFormat

/**
 * 路线距离和时间单位转换
 */
object DistanceTimeFormatter {

    /**
     * 将LatLonPoint转换为LatLng
     */
    fun toLatLng(point: LatLonPoint): LatLng {
        return LatLng(point.latitude, point.longitude)
    }

    /**
     * 将LatLonPoint列表转换为LatLng列表
     */
    fun toLatLngList(points: List<LatLonPoint?>): ArrayList<LatLng> {
        return ArrayList<LatLng>().apply {
            // A null element throws through !!.
            points.forEach { point ->
                add(toLatLng(point!!))
            }
        }
    }

    fun formatDistance(mDis: Int): String {
        return when {
            // For example, 12345 gives 12 large units by integer division; exactly 10000 falls to
            // the next branch as "10.0".
            mDis > 10000 -> "${mDis / 1000}${UnitLabels.LARGE_UNIT}"
            mDis > 1000  -> "${DecimalFormat("##0.0")
                .format(mDis.toFloat() / 1000)}${UnitLabels.LARGE_UNIT}"
            // Rounds down to a multiple of 50, e.g. 987 gives 950.
            mDis > 100   -> "${(mDis / 50) * 50}${UnitLabels.SMALL_UNIT}"
            else -> {
                // Rounds down to tens but never shows zero: 7 or 0 gives 10.
                val d = if ((mDis / 10) * 10 != 0) (mDis / 10) * 10 else 10
                "$d${UnitLabels.SMALL_UNIT}"
            }
        }
    }

    fun formatDuration(mDur: Int): String {
        return when {
            mDur > 3600 -> {
                val hours = mDur / 3600
                // 3725 gives 1小时2分钟; leftover seconds are dropped, and exactly 3600 falls through
                // to "60分钟".
                val minutes = (mDur % 3600) / 60
                "${hours}小时${minutes}分钟"
            }
            mDur >= 60 -> "${mDur / 60}分钟"
            else -> "${mDur}秒"
        }
    }
}
