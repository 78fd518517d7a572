/*
 * A sticky foreground service around an AMap location client. onCreate goes foreground and
 * installs the listener. Each onStartCommand sets a 10-second, high-accuracy request with
 * addresses and starts locating. Only fixes with error code 0 reach report, and onDestroy cancels
 * the alarm and frees the client.
 */
package com.elvevik.service

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.huayanglaobindriver.R
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.broadcast.AlarmReceiver
import com.elvevik.data.procotol.PostLocationReq
import com.elvevik.util.AppPrefs2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 位置上报服务: every fix is stored for the screens and requests that read the driver's place,
 * broadcast as "location.adress" for the home screen, and reported to /trajectory. Each start
 * sets AlarmReceiver's alarm a minute on, which starts the service again should it have died.
 */
class SendAdreeService : Service() {
    private val channelId = "com.zhanyouchuxing.driver"
    private lateinit var locationClient: AMapLocationClient
    /**
     * Built lazily because a Service's context is attached only after construction. The same
     * component and request code give the same PendingIntent every time, which lets set replace
     * the alarm and cancel find it.
     */
    private val alarm by lazy {
        PendingIntent.getBroadcast(this, 0, Intent(this, AlarmReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Started with startForegroundService from API 26, so it must go foreground at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(channelId, "acme", NotificationManager.IMPORTANCE_LOW))
            // Notification id 1002 uses a low-importance channel. Creating an already existing
            // channel again changes no more than its name and description.
            startForeground(1002, Notification.Builder(this, channelId).setSmallIcon(R.drawable.ic_login_logo)
                .setContentTitle("司机端后台服务").setContentText("正在上报位置").build())
        }
        locationClient = AMapLocationClient(applicationContext)
        locationClient.setLocationListener { location -> if (location != null && location.errorCode == 0) report(location) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        locationClient.setLocationOption(AMapLocationClientOption().setInterval(10 * 1000L).setNeedAddress(true)
            .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy))
        // set with the same PendingIntent replaces the earlier alarm, so each start pushes the
        // restart a minute further on. It is a one-shot alarm, not a repeating one.
        locationClient.startLocation()
        (getSystemService(ALARM_SERVICE) as AlarmManager)
            .set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000L, alarm)
        // Sticky: after the process is killed the system recreates the service and calls
        // onStartCommand with a null intent, which this method never reads.
        return START_STICKY
    }

    private fun report(location: AMapLocation) {
        AppPrefs2.setLocation(location.longitude.toString(), location.latitude.toString())
        AppPrefs2.setAddress(location.address)
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(Intent("location.adress").setPackage(packageName).putExtra("adress", location.address))
        val req = PostLocationReq(AppPrefs2.getUsername(), AppPrefs2.driverPhone, location.latitude.toString(),
            location.longitude.toString(), AppPrefs2.getTenantId(), AppPrefs2.cityId, null, AppPrefs2.driverId, location.address, null)
        // The upload runs on the IO dispatcher. Its response and any exception are ignored, so a
        // failed report is not sent again.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                ApiClient.getInstanceLazy().createService(DriverApi::class.java).uploadLocation(req).execute()
            } catch (e: Exception) {
            }
        }
    }

    override fun onDestroy() {
        (getSystemService(ALARM_SERVICE) as AlarmManager).cancel(alarm) // stopped on purpose: not restarted
        locationClient.stopLocation()
        locationClient.onDestroy()
        super.onDestroy()
    }
}
