/*
 * Sleeps the calling thread for the given milliseconds, unless the activity is already finishing.
 */
package com.elvevik.util

import android.app.Activity
import android.os.SystemClock

/**
 * 让当前页面停留一会儿再往下走(例如先让语音提示播出)
 */
class ActivityDelayer(private val activity: Activity) {
    fun delay(millis: Long) {
        if (!activity.isFinishing) SystemClock.sleep(millis)
    }
}
