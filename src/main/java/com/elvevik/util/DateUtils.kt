/*
 * Time helpers that check whether an "HH:mm" time falls in a daily window, format timestamps,
 * dates and durations, and parse "yyyy-MM-dd HH:mm:ss" strings. Only formatDate, and formatNow and
 * formatToday which call it, apply the fixed zone from getTimeZone. The other formatters and the
 * parser use the device's default zone.
 */
package com.elvevik.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object DateUtils {
    @JvmField val instance: DateUtils = this

    private var datePattern = "yyyy-MM-dd"
    private var timeZoneId = "Asia/Shanghai"


    /**
     * Each "HH:mm" string becomes minutes since midnight; text without a colon or with non-digits
     * throws. Both ends of the window are inclusive.
     */
    fun isTimeInRange(beginTime: String, endTime: String, currTime: String): Boolean {
        val currHourMin = currTime.split(":")
        val currMinutes = currHourMin[0].toInt() * 60 + currHourMin[1].toInt()
        val beginHourMin = beginTime.split(":")
        val beginMinutes = beginHourMin[0].toInt() * 60 + beginHourMin[1].toInt()
        val endHourMin = endTime.split(":")
        var endMinutes = endHourMin[0].toInt() * 60 + endHourMin[1].toInt()

        // 如果结束时间小于开始时间，则认为结束时间在第二天
        if (endMinutes < beginMinutes) {
            endMinutes += 24 * 60
            // A 22:00 to 02:00 window becomes 1320..1560; a current time of 01:00 (60) lies before
            // the start, so it is shifted to 1500 and counts as inside.
            if (currMinutes < beginMinutes) {
                return currMinutes + 24 * 60 in beginMinutes..endMinutes
            }
        }

        return currMinutes in beginMinutes..endMinutes
    }

    @SuppressLint("SimpleDateFormat")
    fun formatHourMinute(timeStamp: Long): String {
        return SimpleDateFormat("HH:mm").format(timeStamp)
    }

    @SuppressLint("SimpleDateFormat")
    fun formatDateTime(timeStamp: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeStamp)
    }


    /**
     * Seconds past the last whole minute are dropped: 3725 s gives 1 h with 125 s left, which is 2
     * min, so "01时02分". Hours of 100 or more print without padding.
     */
    fun formatDuration(seconds: Long): String {
        //计算小时数
        var hours = seconds / 3600
        //获取剩余秒数
        var remainingSeconds = seconds % 3600
        //计算分钟
        var minutes = remainingSeconds / 60
        var minutesStr = if (minutes < 10) "0$minutes" else "$minutes"
        var hoursStr = if (hours < 10) "0$hours" else "$hours"
        //拼接时分
        return "$hoursStr" + "时" + "$minutesStr" + "分"
    }


    /**
     * 根据传入的format 格式化时间
     * @param date
     * @param format
     * @return String
     */
    @JvmOverloads
    fun formatDate(date: Date?, format: String): String {
        // A null date gives an empty string rather than throwing.
        return date?.let {
            val formatter = SimpleDateFormat(format)
            formatter.timeZone = getTimeZone()
            formatter.format(it)
        } ?: ""
    }


    @SuppressLint("SimpleDateFormat")
    fun parseToMillis(dateString: String?): Long {
        // A null string returns 0; text that doesn't match the pattern makes parse throw, and that
        // is not caught here.
        var milli = 0L
        dateString?.let {
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date: Date = formatter.parse(dateString)
            milli = date.time
            println("Date in milli :: $milli");
        }
        return milli
    }


    /**
     * 根据设定的默认format 格式化时间（当前 "yyyy-MM-dd"）
     * @param date
     * @return String
     */
    fun formatDefaultDate(date: Date?): String {
        // Goes through formatDateSafely, so unlike formatToday no fixed time zone is set.
        return formatDateSafely(date, datePattern)
    }

    /**
     * 获取时区
     * @return TimeZone
     */
    fun getTimeZone(): TimeZone {
        return TimeZone.getTimeZone(timeZoneId)
    }

    /**
     * 根据format格式当前日期（如 yyyy-MM-dd hh:mm:ss）
     *
     * @return String
     */
    fun formatNow(format: String): String {
        return formatDate(Date(), format)
    }


    fun formatToday(): String {
        return formatDate(Date(), datePattern)
    }

    /**
     * 转换成指定的时间
     *
     * @param date
     * @param format
     * @return String
     */
    fun formatDateSafely(date: Date?, format: String): String {
        // Any exception from building or running the formatter is printed and turned into an empty
        // string.
        return try {
            val formatter = SimpleDateFormat(format)
            formatter.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }


}
