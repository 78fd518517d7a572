/*
 * Returns a device identifier string: ANDROID_ID above Android P, and the telephony device id on P
 * and below. It returns an empty string when the lookup throws or yields null, so callers never
 * get null.
 */
package com.elvevik.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

/**
 * 设备ID获取工具类
 */
class DeviceIdUtil {

    /**
     * Android 10 设备id获取方式
     * Android 10以下兼容
     */
    companion object DeviceIdFetcher {
        /**
         * fetcher returns the companion itself.
         */
        val fetcher get() = this

        /**
         * 获取设备标识符
         * @param context 上下文对象
         * @return 设备标识符字符串
         */
        fun getDeviceId(context: Context): String {
            var deviceId: String?
            try {
                deviceId = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                } else {
                    val tm: TelephonyManager = context
                        .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    tm.deviceId
                }
            } catch (e: Exception) {
                e.printStackTrace()
                deviceId = ""
            }
            if (deviceId == null) {
                deviceId = ""
            }
            return deviceId
        }
    }
}
