/*
 * activeNetworkInfo is null when there is no default network, which makes the check false. Only a
 * network in the connected state counts, not one that is still connecting.
 */
package com.elvevik.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * 网络检查：是否有已连接的网络。其余名字是同一个检查。
 */
object NetworkChecker {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isConnected(context: Context) = isNetworkAvailable(context)

    fun checkNetwork(context: Context) = isNetworkAvailable(context)

    fun checkNetworkConnected(context: Context) = isNetworkAvailable(context)

    fun check(context: Context) = isNetworkAvailable(context)
}
