/*
 * Looks up the framework's dimen resource by name at run time. getIdentifier returns 0 when the
 * system has no such resource.
 */
package com.elvevik.util

import android.content.Context

/**
 * 屏幕尺寸：状态栏和导航栏高度(像素)，取不到时为 0
 */
object ScreenUtils {
    fun getStatusHeight(context: Context) = systemDimen(context, "status_bar_height")

    fun getNavigationBarHeight(context: Context) = systemDimen(context, "navigation_bar_height")

    private fun systemDimen(context: Context, name: String): Int {
        val resourceId = context.resources.getIdentifier(name, "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
