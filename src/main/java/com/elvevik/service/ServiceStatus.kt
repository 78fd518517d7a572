/*
 * Once registered as activity lifecycle callbacks, it counts started activities: each start adds
 * one and each stop takes one off. ScreenState.isForeground is true while the count is above zero.
 */
package com.elvevik.service

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import com.elvevik.common.BaseApplication

/**
 * 跟踪应用是否在前台(有已启动的页面)；ScreenState 也回答屏幕是否点亮
 */
class ServiceStatus : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) {
        // When one activity opens another, the new one starts before the old one stops, so the
        // count goes 1, 2, 1 and never passes through zero.
        ScreenState.started++
    }

    override fun onActivityStopped(activity: Activity) {
        ScreenState.started--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    object ScreenState {
        internal var started = 0

        fun isForeground() = started > 0

        @Suppress("DEPRECATION")
        fun isOn() = (BaseApplication.appContext.getSystemService(Context.POWER_SERVICE) as PowerManager).isScreenOn
    }
}
