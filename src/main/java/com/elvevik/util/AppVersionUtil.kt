/*
 * Both values are read on every call from the package manager's record for this app's own package.
 */
package com.elvevik.util

import android.content.Context

/**
 * 当前安装包的版本号和版本名
 */
object AppVersionUtil {
    val instance get() = this

    /**
     * versionCode is the older int field, used with its deprecation warning suppressed.
     */
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
