package com.elvevik.util

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.elvevik.common.BaseApplication

object AppMetaData {
    /**
     * Reads a manifest meta-data entry as text. Returns "" when the package lookup fails or the key
     * is absent; otherwise the entry's value goes through toString().
     */
    fun readMetaData(key: String): String {
        var value: String = ""
        val packageManager: PackageManager = BaseApplication.context.getPackageManager()
        val packageName: String = BaseApplication.context.getPackageName()
        try {
            val appInfo: ApplicationInfo = packageManager.getApplicationInfo(
                packageName, PackageManager.GET_META_DATA
            )
            value = appInfo.metaData[key]?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return value
    }
}
