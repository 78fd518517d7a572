/*
 * Keeps at most one toast on screen: each show cancels the previous toast, and cancel dismisses
 * the current one.
 */
package com.elvevik.util

import android.content.Context
import android.widget.Toast

/**
 * 只保留一个提示：新的提示替换旧的，cancel 收起当前的
 */
object ToastHelper {
    val instance get() = this
    private var toast: Toast? = null

    fun show(context: Context, msg: String) {
        toast?.cancel()
        // The application context keeps the toast from holding on to an activity.
        toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_LONG)
        toast?.show()
    }

    fun cancel() {
        toast?.cancel()
        toast = null
    }
}
