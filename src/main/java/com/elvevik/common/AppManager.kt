/*
 * Keeps one lazily created, process-wide stack of activities that are registered through
 * addActivity. finishActivity finishes a single activity and drops it from the stack.
 * finishAllActivities finishes every activity in the stack and then empties it. exitApp does the
 * same, then asks the system to kill this package's background processes and ends the process with
 * System.exit.
 */
package com.elvevik.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.util.Stack

/**
 * Activity管理器
 */

class AppManager private constructor() {

    /**
     * Holds strong references to activities. An entry leaves the stack only through finishActivity
     * or finishAllActivities.
     */
    private val activityStack: Stack<Activity> = Stack()


    companion object {
        private val instance: AppManager by lazy { AppManager() }

        @JvmName("get") fun getInstance() = instance
    }

    /**
     * 加入activity到堆栈中去
     */
    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * 彻底关闭
     */
    fun finishActivity(activity: Activity) {
        activity.finish()
        activityStack.remove(activity)
    }

    /**
     * 结束所有的activity
     */
    fun finishAllActivities() {
        for (activity in activityStack) {
            activity.finish()
        }
        activityStack.clear()
    }

    /**
     * 系统退出
     */
    @SuppressLint("MissingPermission")
    fun exitApp(context: Context) {
        // 结束所有的activity
        finishAllActivities()
        // 获取系统的activity管理器
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 关闭该应用的后台进程
        activityManager.killBackgroundProcesses(context.packageName)
        // 直接退出虚拟机
        System.exit(0)
    }
}
