/*
 * Obtains a single AMap location fix in a started service and hands it to CityLocator's listener.
 * onCreate builds the client, attaches locationListener and, on Android O and later, promotes the
 * service to the foreground. Each onStartCommand then reapplies the default options and starts
 * locating. The listener stops the client after the first fix with error code 0, so every start
 * command delivers at most one location, while failed fixes are only logged and locating
 * continues.
 */
package com.elvevik.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.huayanglaobindriver.R
import com.elvevik.util.CityLocator
import com.elvevik.utils.LocationOptions

/**
 * 定位后台服务
 */
class LocationService : Service() {
    /**
     * 通知通道id
     */
    private val channelId = "com.zhanyouchuxing.driver"

    /**
     * 通知通道名称
     */
    private val channelName = "acme"

    /**
     * 定位设置
     */
    private val locationOption: AMapLocationClientOption =
        AMapLocationClientOption()

    /**
     * 定位中心,用于控制定位
     */
    lateinit var mLocationClient: AMapLocationClient

    /**
     * 定位返回
     */
    private val locationListener: AMapLocationListener = AMapLocationListener { location: AMapLocation? ->
        if (null != location) {
            //解析定位结果
            if (location.errorCode == 0) {
                // Only a fix with error code 0 reaches CityLocator; a null location is dropped
                // without any log.
                CityLocator.instance.mLocationListener.onLocation(location)
                // Stopping here makes each start command deliver one fix; a later onStartCommand
                // starts the client again.
                mLocationClient.stopLocation()
            } else {
                // The client is not stopped on error, so it keeps reporting until a successful fix
                // arrives.
                Log.e("AmapError", "location Error, ErrCode:" + location.errorCode + ", errInfo:" + location.errorInfo)
            }
        }
    }

    /**
     * 启动前台服务通知
     */
    private fun startForegroundNotification() {
        // 创建前台服务通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // 创建通知渠道
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)

            val notificationBuilder = Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_login_logo)
                .setContentTitle("司机端后台服务")
                .setContentText("正在运行,请勿关闭")

            // 设置通知渠道
            notificationBuilder.setChannelId(channelId)

            // 启动前台服务
            startForeground(1, notificationBuilder.build())
        }
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // mLocationClient is lateinit, so it must be assigned here, before onStartCommand or the
        // listener touch it.
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient.setLocationListener(locationListener)
        // 启动前台服务
        startForegroundNotification()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 配置定位参数
        LocationOptions.applyDefaultOptions(locationOption)
        mLocationClient.setLocationOption(locationOption)
        // 启动定位
        mLocationClient.startLocation()
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY
    }
}
