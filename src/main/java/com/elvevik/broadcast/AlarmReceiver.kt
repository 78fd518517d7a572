/*
 * On each broadcast it starts SendAdreeService. When the context is null, nothing is started.
 */
package com.elvevik.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.elvevik.service.SendAdreeService

/**
 * 定时的的广播接受者
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val serviceIntent = Intent(context, SendAdreeService::class.java)
        context?.startService(serviceIntent)
    }
}
