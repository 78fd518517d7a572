/*
 * Keeps one WebSocket connection open to a server address built from app metadata plus the stored
 * driver id, and turns each incoming JSON message into broadcasts, EventBus events, voice prompts,
 * notifications and acknowledgements sent back to the server. onCreate builds the client and
 * connects on a worker thread, while onStartCommand starts the heartbeat, promotes the service to
 * the foreground and takes a CPU wake lock. Received text is queued through CallbackQueue, and
 * handleMessage ends by calling complete() for that entry. MessageOk.message_quxiao is shared
 * state: a new order resets it, and the first cancel or recycle message sets it.
 */
package com.elvevik.im

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.huayanglaobindriver.R
import com.elvevik.activity.MainActivity
import com.elvevik.data.procotol.EventCode
import com.elvevik.data.procotol.EventMessage
import com.elvevik.data.procotol.MessageOk
import com.elvevik.data.procotol.MsgDriverStateResp
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.SendRvOrderMsg
import com.elvevik.data.procotol.SocketMsgResp
import com.elvevik.service.ServiceStatus
import com.elvevik.util.AppMetaData
import com.elvevik.util.AppPrefs2
import com.elvevik.util.CallbackQueue
import com.elvevik.util.EventBusUtils
import com.elvevik.util.VoicePlayer
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.net.URI

/**
 * A started and bound service. Screens in the same process reach this instance through
 * LocalBinder. Binding alone runs only onCreate and onBind, so a service that is only bound has a
 * connection but no heartbeat and is not in the foreground.
 */
class MyWebSocketClientService : Service() {

    /**
     * Partial CPU lock created once by acquireWakeLock and held without a timeout until onDestroy
     * releases it.
     */
    private var wakeLock: PowerManager.WakeLock? = null//锁屏唤醒

    /**
     * One channel id is used both for the foreground notification from onStartCommand and for the
     * message notifications from showNotification.
     */
    private var channelId = "com.zhanyouchuxing.driver"
    private var channelName = "example"

    //websocket客户端
    var webSocketClient: WebSocketClient? = null

    /**
     * 10 000 ms. This is both the delay before the first heartbeat and the pause between
     * heartbeats.
     */
    private val heartbeatInterval = (10 * 1000).toLong()//每隔10秒进行一次对长连接的心跳检测
    /**
     * With no argument the Handler uses the looper of the thread that constructs the service,
     * which is the main thread, so the heartbeat runs there.
     */
    private val handler = Handler()

    /**
     * 开启服务
     */
    override fun onCreate() {
        super.onCreate()
        createWebSocketClient()
    }

    override fun onDestroy() {
        // The heartbeat is removed before the client is closed. Otherwise a pending run could see
        // the client set to null and build a new connection after destruction.
        handler.removeCallbacks(heartbeatRunnable)
        wakeLock?.release()
        closeWebSocket()
        super.onDestroy()
    }



    override fun onBind(intent: Intent): IBinder {
        // A new binder is returned on each bind. Its getService gives direct access to this
        // instance, so it only works for callers in the same process.
        return LocalBinder()
    }

    /***
     * 初始化websocket连接
     */
    fun createWebSocketClient() {
        // The driver id is appended with no separator. For example, a base "B" and an id "42" give
        // "B42". URI.create throws IllegalArgumentException when the joined text is not a valid
        // URI.
        val uri = URI.create(AppMetaData.readMetaData("SOCKET_URL") + AppPrefs2.instance.driverId)
        webSocketClient = object : WebSocketClient(uri) {
            override fun onMessage(s: String) {
                Log.e("JWebSocketClientService", "收到的消息：$s")
                // Parsing is handed to CallbackQueue instead of running on the socket thread.
                // handleMessage finishes with CallbackQueue.instance.complete(), so each enqueued
                // block is paired with one completion call.
                CallbackQueue.instance.enqueue {
                    handleMessage(s)
                }
            }

            override fun onOpen(handShakeData: ServerHandshake) {
                Log.e("JWebSocketClientService", "websocket连接成功")
            }

            // Close and error callbacks only log. Recovery is left to the heartbeat, which sees
            // the closed or null client on its next run.
            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.e("JWebSocketClientService", "websocket连接关闭：$code $reason")
            }

            override fun onError(ex: Exception?) {
                Log.e("JWebSocketClientService", "websocket错误：" + ex?.message)
            }
        }
        startConnecting()
    }

    /***
     * 开始连接
     */
    fun startConnecting() {
        // connectBlocking waits until the handshake succeeds or fails, so it runs on its own
        // thread. An interrupt ends the attempt silently.
        Thread() {
            try {
                webSocketClient?.connectBlocking()
            } catch (e: InterruptedException) {
            }
        }.start()
    }

    /***
     * 处理消息
     */
    fun handleMessage(msg: String) {
        val gson = Gson()
        // The envelope's code selects the branch. Its data field is parsed a second time into the
        // type for that code, and msg carries a plain value such as the order id echoed in the 25
        // and 26 acknowledgements.
        val socketMsgResp = gson.fromJson(msg, SocketMsgResp::class.java)
        when (socketMsgResp.code) {
            "01" -> {//获取到推送的订单
                val orderResp: OrderResp = gson.fromJson(socketMsgResp.data, OrderResp::class.java)
                // The order is acknowledged to the server with code "01", the order id and the
                // driver id before the UI is told about it, over this service's own connection
                // (bound or not: after a restart by the system no screen has bound it yet).
                sendMessage(
                    SendRvOrderMsg("01", orderResp.id, AppPrefs2.instance.driverId).toJson())
                // Resetting the flag lets exactly one later cancel (25) or recycle (26) message
                // take effect for this order.
                MessageOk.message_quxiao = 0
                Log.e("JWebSocketClientService", "已接到派单：" + msg)
                AppPrefs2.instance.setOrderId(orderResp.id)

                // Screens receive the order as JSON in an implicit broadcast with this action, and
                // are not called directly.
                val intent = Intent()
                intent.setAction("com.zhanyou.servicecallback.content.order");
                intent.putExtra("message_new_order", orderResp.toJson());
                sendBroadcast(intent);

                wakeScreenAndNotify("您有新的订单");
            }
            "23" -> {//扫码支付成功
                val intent = Intent()
                intent.setAction("com.zhanyou.servicecallback.content.paysuccese");
                intent.putExtra("message_saomapay_succese", socketMsgResp.msg);
                sendBroadcast(intent);


            }
            "25" -> {//乘客取消单
                // The flag moves from 0 to 1 here, so only the first of any 25 or 26 messages
                // acts. For example, after a 25, a repeated 25 or a following 26 is ignored until
                // the next 01.
                if (MessageOk.message_quxiao == 0) {
                    MessageOk.message_quxiao = 1
                    EventBusUtils.post(EventMessage(EventCode.EVENT_QUXIAO_SUCCESE, "乘客取消单成功 关闭当前界面"))
                    AppPrefs2.instance.setOrderId("");
                    VoicePlayer.getInstance()?.play("乘客已取消订单")

                    sendMessage(
                        SendRvOrderMsg("25", socketMsgResp.msg, AppPrefs2.instance.driverId).toJson())
                    wakeScreenAndNotify("乘客已取消订单")
                }
            }
            "26" -> {//后台回收单
                if (MessageOk.message_quxiao == 0) {
                    MessageOk.message_quxiao = 1
                    AppPrefs2.instance.setOrderId("");
                    EventBusUtils.post(EventMessage(EventCode.EVENT_QUXIAO_SUCCESE, "后台回收订单"))
                    VoicePlayer.getInstance()?.play("后台回收订单")

                    sendMessage(
                        SendRvOrderMsg("26", socketMsgResp.msg, AppPrefs2.instance.driverId).toJson())
                    wakeScreenAndNotify("后台回收订单");
                }
            }
            "31" -> {
                // Driver state is only relayed to screens and logged. Unlike codes 01, 25 and 26,
                // nothing is sent back to the server.
                val driverStateResp =
                    gson.fromJson(socketMsgResp.data, MsgDriverStateResp::class.java)
                val intent = Intent()
                intent.setAction("com.zhanyou.servicecallback.content.state")
                intent.putExtra("driver_state", driverStateResp.toJson())
                sendBroadcast(intent)
                Log.e("driverState","司机状态：" + "state:" + driverStateResp.state + " workingState:" + driverStateResp.workingstate)
            }
        }
        // Unknown codes match no branch but still reach this call.
        CallbackQueue.instance.complete()
    }

    /***
     * 唤屏和通知
     */
    private fun wakeScreenAndNotify(message: String) {
        // 条件1：锁屏。判断 键盘管理器对象 是否处于锁屏或屏保状态
        val keyguardManager =
            getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // On a locked device the notification is always shown, and the screen is also switched on
        // if it was off. When unlocked, it is shown only while
        // ServiceStatus.ScreenState.isForeground() is false.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            // 条件2：在，锁屏 ，亮屏
            // true 值表示屏幕“亮”了，否则屏幕“暗”了
            val powerManager =
                getSystemService(Context.POWER_SERVICE) as PowerManager
            val isScreenOn = powerManager.isScreenOn
            if (!isScreenOn) {
                @SuppressLint("InvalidWakeLockTag") val wakeLock =
                    powerManager.newWakeLock(
                        PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        "bright"
                    )
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is
                // released straight away, so the screen then follows its normal timeout.
                wakeLock.acquire()
                wakeLock.release()
            }
        } else {
            if (ServiceStatus.ScreenState.isForeground()) {
                return
            }
        }

        showNotification(message);
    }

    /***
     * 显示通知
     */
    private fun showNotification(message: String) {
        val activityIntent = Intent()
        activityIntent.setClass(this, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that opens MainActivity.
        val activityPendingIntent = PendingIntent.getActivity(
            this,
            0,
            activityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // From API 26 a notification needs an existing channel, so the channel is created again on
        // each call before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val notification: NotificationCompat.Builder =
            NotificationCompat.Builder(this, channelId)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_login_logo)
                .setContentTitle("Example Driver")
                .setContentText(message)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(activityPendingIntent)
        // The fixed id 1 makes each new message replace the previous notification. It is separate
        // from the foreground id 1001.
        notificationManager.notify(1, notification.build())
    }

    /***
     * 发送消息
     */
    fun sendMessage(msg: String) {
        // When the client is null or isOpen() is false, the message is dropped, not queued.
        if (null != webSocketClient) {
            Log.e("JWebSocketClientService", "发送的消息：$msg")
            if (webSocketClient!!.isOpen()) {
                webSocketClient!!.send(msg)
            }
        }
    }

    /***
     * 关闭长连接
     */
    private fun closeWebSocket() {
        try {
            // close() starts the closing handshake without waiting for it to finish.
            webSocketClient?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Cleared even when close() throws. The heartbeat treats a null client as a signal to
            // build a new one.
            webSocketClient = null
        }
    }

    /**
     * 心跳包
     */
    private val heartbeatRunnable: Runnable = object : Runnable {
        override fun run() {
            Log.e("JWebSocketClientService", "心跳包检测websocket连接状态")
            if (webSocketClient != null) {
                // isClosed() is false while a connection attempt is still in progress, so a
                // pending connect is left alone and only a finished, closed client is reconnected.
                if (webSocketClient!!.isClosed()) {
                    reconnect()
                }
            } else {//如果webSocketClient已经为null，则重连WebSocket
                createWebSocketClient()
            }
            //每隔一定的时间，对长连接进行一次心跳检测
            handler.postDelayed(this, heartbeatInterval)
        }
    }

    /***
     * 重新连接
     */
    private fun reconnect() {
        // Pending heartbeat posts are removed here, and run() then posts itself once after
        // reconnect returns, leaving one scheduled heartbeat.
        handler.removeCallbacks(heartbeatRunnable)
        Thread() {
            try {
                Log.e("JWebSocketClientService", "开启重连")
                // reconnectBlocking reuses the same client object and its URI. A change of driver
                // id takes effect only once a new client is built by createWebSocketClient.
                webSocketClient?.reconnectBlocking()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }.start()
    }

    /***
     * 开启服务
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handler.postDelayed(heartbeatRunnable, heartbeatInterval)
        // The foreground set-up depends on the API level, and all three branches use id 1001.
        // Below 18 and on 18 to 25 an empty Notification is passed. On 18 to 25 GrayInnerService
        // is started as well. From 26 a high-importance channel and a visible notification are
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(1001, Notification())
        } else if (Build.VERSION.SDK_INT in Build.VERSION_CODES.JELLY_BEAN_MR2..Build.VERSION_CODES.N_MR1) {
            startService(Intent(this, GrayInnerService::class.java))
            startForeground(1001, Notification())
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
            val builder = Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_login_logo)
                .setContentTitle("司机端后台服务")
                .setContentText("正在运行,请勿关闭")
            builder.setChannelId(channelId)
            startForeground(1001, builder.build())
        }
        acquireWakeLock()
        // START_STICKY asks the system to recreate the service after it is killed. The null intent
        // it then receives is not read here.
        return START_STICKY
    }

    /**
     * Started only from the API 18 to 25 branch of onStartCommand. It cannot be bound, because
     * onBind returns null.
     */
    class GrayInnerService : Service() {
        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            startForeground(1001, Notification())
            // Both services post under foreground id 1001. On API 18 to 25 the empty notification
            // is shown here and then removed again straight away.
            stopForeground(true)
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }

        override fun onBind(intent: Intent?): IBinder? {
            return null
        }
    }

    /**
     * An inner class, so the binder holds a reference to the outer service instance.
     */
    inner class LocalBinder : Binder() {
        fun getService() = this@MyWebSocketClientService
    }

    @SuppressLint("InvalidWakeLockTag")
    private fun acquireWakeLock() {//请求cpu唤醒
        // The null check means repeated onStartCommand calls do not create or acquire a second
        // lock.
        if (null == wakeLock) {
            val pm =
                getSystemService(POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                "PostLocationService"
            )
            wakeLock?.acquire()
        }
    }
}
