/*
 * Each call fetches the app_prefs SharedPreferences from the application context, which Android
 * keeps as one shared instance per name. Writes use apply, so they reach memory at once and disk
 * later. Missing booleans read false and missing ints read 0.
 */
package com.elvevik.util

import android.content.Context
import android.content.SharedPreferences
import com.elvevik.common.BaseApplication

/**
 * 本地存储：SharedPreferences 的封装。AppPrefs2 的每个键都经这里读写；没有存过的字符串读出 ""。
 */
object AppPrefs {
    val instance get() = this

    private val prefs: SharedPreferences
        get() = BaseApplication.appContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    /**
     * A null value removes the key.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
}
