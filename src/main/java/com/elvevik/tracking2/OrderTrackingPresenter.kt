/*
 * Runs a driver's order trip: it sends order changes (start, halfway wait, cancel, end with fare,
 * new destination, fare reports) to the driver API inside launchSafely coroutines and passes each
 * outcome to the StartDriverView. It also runs location tracking through the AMap track client.
 * initTrackClient must run first: it sets the client and starts the chain of terminal query, then
 * terminal or track creation, then startTrack, then startGather. The lifecycle listener updates
 * the shared trackStarted and trackingActive flags along the way. startHeartbeat re-queries trip
 * distance every 10 seconds, and addGeoFences turns fence broadcasts into view events.
 */
package com.elvevik.tracking2

import android.annotation.TargetApi
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.util.Log
import android.widget.Toast

import com.amap.api.fence.GeoFence
import com.amap.api.fence.GeoFenceClient
import com.amap.api.fence.GeoFenceListener
import com.amap.api.location.DPoint
import com.amap.api.track.AMapTrackClient
import com.amap.api.track.ErrorCode
import com.amap.api.track.OnTrackLifecycleListener
import com.amap.api.track.query.model.DistanceRequest
import com.amap.api.track.query.model.DistanceResponse
import com.amap.api.track.query.model.QueryTerminalRequest
import com.amap.api.track.query.model.QueryTerminalResponse
import com.huayanglaobindriver.R
import com.elvevik.activity.StartDriverActivity
import com.elvevik.api2.ApiClient
import com.elvevik.api.DriverApi
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.common.BaseApplication
import com.elvevik.data.procotol.BaocunMoneyReq
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.ChangeZhongdianReq
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.PostMoneyDataReq
import com.elvevik.data.procotol.StartOrderReq
import com.elvevik.data.procotol.WeilanPointsItemResp
import com.elvevik.net.TrackLifecycleAdapter
import com.elvevik.net.TrackEventAdapter
import com.elvevik.util.AppPrefs2

import kotlinx.coroutines.delay

/**
 * Generic over StartDriverView, so every view call here goes to that view. Tracking callbacks also
 * use mcontext, so that context must be set before any tracking method runs.
 */
class OrderTrackingPresenter : BasePresenter<StartDriverView>() {
    /**
     * Set only by startHeartbeat. stopHeartbeat reads it only when handler is non-null, and
     * handler becomes non-null in the same method, so runnable is never read before it is
     * assigned.
     */
    lateinit var runnable : Runnable
    /**
     * Stays null until the first startHeartbeat. The private setter means only this class replaces
     * it.
     */
    var handler : Handler? = null
        private set

    /**
     * 需要进行检测的人员Id。首先需要在猎鹰轨迹服务平台创建人员并获取人员Id，然后才可以使用轨迹纠偏功能
     */
    private var terminalId = 0L
    /**
     * Context for the tracking error toasts and the foreground notification. Those run inside SDK
     * callbacks, so a missing assignment fails only when a callback fires.
     */
    lateinit var mcontext: Context;
    /**
     * 轨迹服务Id
     */
    private val serviceId = 199035L

    /**
     * 是否持续定位
     */
    private val alwaysRunning = true

    /**
     * 持续轨迹请求返回的Id，初始化轨迹客户端时使用
     */
    private var trackId : Long = 0

    /**
     * 轨迹客户端
     */
    private lateinit var aMapTrackClient: AMapTrackClient

    /**
     * 是否正在采集
     */
    private var trackingActive = false

    /**
     * 轨迹服务是否开启
     */
    private var trackStarted = false

    /**
     * 高德地图围栏
     */
    private var geoFenceClient: GeoFenceClient? = null

    /**
     * On Android O and later, buildForegroundNotification creates a channel with this id each time
     * it runs. Creating a channel whose id already exists does not add a second channel.
     */
    private val channelId: String = "CHANNEL_ID_SERVICE_RUNNING"

    /**
     * 围栏触发的广播Action
     */
    val GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast"

    /**
     * 自定义 Receiver 动态接收围栏触发的广播
     */
    private val geoFenceReceiver = object : BroadcastReceiver() {
        // The filter also lets connectivity broadcasts through, so the action check keeps only
        // fence events. Those events are forwarded to the view.
        override fun onReceive(context: Context, intent: Intent) {
            /*获取围栏行为：*/
            if (intent.action == GEOFENCE_BROADCAST_ACTION) {
                val extras = intent.extras
                // Assumes every fence broadcast carries extras; a fence broadcast without them
                // would throw here. The "event" status is passed to the view unchanged.
                val status = extras!!.getInt("event")
                val customId = extras.getString("customId")
                val fenceId = extras.getString("fenceid")
                Log.e("Weilan", "自定义的围栏标识：:" + customId)
                Log.e("Weilan", "围栏ID：:" + fenceId)
                Log.e("Weilan","围栏行为：:" + status)
                view.onFenceModeChanged(status)
            }
        }
    }


    /**
     * 轨迹回调监听
     */
    private val trackListener: OnTrackLifecycleListener = object : TrackLifecycleAdapter() {
        // Only a successful stop clears both flags. On failure the flags stay set, so a later
        // stopTracking call still tries again.
        override fun onStopTrackCallback(status: Int, msg: String) {
            if (status == ErrorCode.TrackListen.STOP_TRACK_SUCCE) {
                trackStarted = false
                trackingActive = false
            } else {
                Toast.makeText(
                    mcontext,
                    "error onStopTrackCallback, status: $status, msg: $msg",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        override fun onBindServiceCallback(status: Int, msg: String) {}
        // Both a fresh start and an already-running gather mark collection active. Only a fresh
        // start tells the view to enter the waiting state. Any other status leaves the flag
        // unchanged.
        override fun onStartGatherCallback(status: Int, msg: String) {
            if (status == ErrorCode.TrackListen.START_GATHER_ALREADY_STARTED) {
                trackingActive = true
            } else if (status == ErrorCode.TrackListen.START_GATHER_SUCEE) {
                trackingActive = true
                view.onWaitStart()
            }
        }

        override fun onStartTrackCallback(status: Int, msg: String) {
            // Both success codes, including the one reported without network, count as started and
            // lead straight to startGather. Gathering therefore begins only after the service is
            // up.
            if (status == ErrorCode.TrackListen.START_TRACK_SUCEE || status == ErrorCode.TrackListen.START_TRACK_SUCEE_NO_NETWORK) {
                trackStarted = true
                //轨迹服务开启后，启动采集
                aMapTrackClient.startGather(this)
            } else if (status == ErrorCode.TrackListen.START_TRACK_ALREADY_STARTED) {
                trackStarted = true
            } else {
                Toast.makeText(
                    mcontext,
                    "error onStartTrackCallback, status: $status, msg: $msg",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Only a successful stop clears trackingActive. A failed stop leaves it true.
        override fun onStopGatherCallback(status: Int, msg: String) {
            if (status == ErrorCode.TrackListen.STOP_GATHER_SUCCE) {
                trackingActive = false
            }
        }
    }

    /**
     * 生成轨迹服务使用的前台通知
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun buildForegroundNotification(context: Context): Notification? {
        // The channel is created with the passed context, while both builders use the application
        // context.
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val mChannel =
                NotificationChannel(channelId, "app service", NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(mChannel)
            builder = Notification.Builder(BaseApplication.appContext, channelId)
        } else {
            builder = Notification.Builder(BaseApplication.appContext)
        }
        // CLEAR_TOP combined with SINGLE_TOP makes a tap on the notification reuse a
        // StartDriverActivity already at the top of the stack instead of creating another one.
        builder.setContentIntent(
            PendingIntent.getActivity(
                context,
                0,
                Intent(
                    context,
                    StartDriverActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0
            )
        ) // 设置PendingIntent
            .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
            .setContentTitle("猎鹰sdk运行中") // 设置通知栏标题
            .setContentText("猎鹰sdk运行中") //设置通知栏显示内容
        return builder.build()
    }

    /**
     * Shows loading, then suspends for 2000 ms without blocking the thread. After that it clears
     * the admin params by passing null and returns the view to idle.
     */
    fun resetAfterDelay() {
        view.showLoading("请稍后")
        launchSafely {
            delay(2000)
            view.onAdminParams(null)
            view.onIdle()
        }
    }

    /**
     * Does nothing if addGeoFences has never run, because geoFenceClient is still null.
     */
    fun stopGeoFence() {
        //从地图SDK中删除地理围栏
        geoFenceClient?.removeGeoFence()
    }


    /**
     * A code of 200 refreshes the wait dialog. Any other code shows the server's own message.
     */
    fun startHalfwayWait(order: OrderResp) {
        view.showLoading("请稍后")
        launchSafely {
            val driverService = ApiClient.instanceLazy.createService(
                DriverApi::class.java
            )
            val request: StartOrderReq = ApiParamsBuilder.buildPickupOrderRequest(order)
            val result: BaseNoDataResp = driverService.confirmOrder(request)
            if (result.code == 200) {
                view.refreshWaitDialog()
            } else {
                view.showMessage(result.msg)
            }
        }
    }

    /**
     * Same flow as startHalfwayWait, but uses the complete-order request and the claimOrder call,
     * and dismisses the dialog on success.
     */
    fun endHalfwayWait(order: OrderResp) {
        view.showLoading("请稍后")
        launchSafely {
            val driverService =
                ApiClient.instanceLazy.createService(DriverApi::class.java)
            val request = ApiParamsBuilder.buildCompleteOrderRequest(order)
            val result = driverService.claimOrder(request)
            if (result.code == 200) {
                view.dismissWaitDialog()
            } else {
                view.showMessage(result.msg)
            }
        }
    }

    /**
     * Each call builds a new GeoFenceClient and replaces the previous one, so stopGeoFence removes
     * only fences from the latest call. The positions are added in list order, as lat/lon pairs,
     * to one point-list fence.
     */
    fun addGeoFences(activity: Activity, positions: List<WeilanPointsItemResp>) {
        //创建地图SDK的地理围栏对象
        geoFenceClient = GeoFenceClient(activity)
        val pointList = ArrayList<DPoint>()
        positions.forEach { poi ->
            pointList.add(DPoint(poi.lat, poi.lon))
        }
        geoFenceClient!!.addGeoFence(pointList, "55")
        val listener = TrackingGeoFenceListener(activity)
        geoFenceClient!!.setGeoFenceListener(listener)

        //注册广播，监听围栏行为
        val geoFenceBroadcastFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        geoFenceBroadcastFilter.addAction(GEOFENCE_BROADCAST_ACTION)
        // The overload with a flag exists from API 33. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app, which includes the fence client's own PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(
                geoFenceReceiver,
                geoFenceBroadcastFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            activity.registerReceiver(geoFenceReceiver, geoFenceBroadcastFilter)
        }

        //设置锚点围栏触发的广播Action
        geoFenceClient!!.createPendingIntent(GEOFENCE_BROADCAST_ACTION)

        //设置地理围栏的触发行为
        geoFenceClient!!.setActivateAction(3)

    }
    /**
     * Runs in two steps. Admin params for the stored tenant are fetched first, and any failure
     * stops before the order is taken. The admin data reaches the view only after takeOrder also
     * returns 200. For example, a takeOrder code of 1001 calls onExit and then shows the server
     * message, while a code of 500 shows the generic server-error text.
     */
    fun startOrder(order: OrderResp) {
        view.showLoading("请稍后")
        launchSafely {
            val driverService =
                ApiClient.instanceLazy.createService(DriverApi::class.java)
            val adminParams = driverService.getAdminParams(AppPrefs2.instance.tenantId)
            if (adminParams.code != 200) {
                view.showMessage(adminParams.msg)
                return@launchSafely
            }
            val request: StartOrderReq = ApiParamsBuilder.buildStartOrderRequest(order)
            val result = driverService.takeOrder(request)
            if (result.code == 200) {
                view.onAdminParams(adminParams.data)
            } else {
                if (result.code == 1000 || result.code == 1001) {
                    view.onExit()
                    view.showMessage(result.msg)
                } else {
                    view.showMessage("服务器错误")
                }
            }
        }
    }

    /**
     * Cancels by order id alone. Only code 200 reports success; any other code shows the server
     * message.
     */
    fun cancelOrder(order: OrderResp) {
        view.showLoading("取消中 请稍后")
        launchSafely {
            val driverService = ApiClient.instanceLazy.createService(
                DriverApi::class.java
            )
            val result = driverService.cancelDriverOrder(order.id)
            if (result.code == 200) {
                view.onCancelOrderSuccess()
            } else {
                view.showMessage(result.msg)
            }
        }
    }

    /**
     * 保存订单费用
     *
     * @param order
     */
    fun saveOrderMoney(order: OrderResp) {
        // The itinerary must save before the trip is ended. A failed save returns early, so
        // endTrip is never sent with an unsaved itinerary.
        view.showLoading("请稍后")
        launchSafely {

            //保存行程
            val driverService =
                ApiClient.instanceLazy.createService(DriverApi::class.java)
            val savePathRequests: BaocunMoneyReq = ApiParamsBuilder.buildBaocunMoneyRequest(order)
            val savePathResult = driverService.saveItinerary(savePathRequests)
            if (savePathResult.code != 200) {
                view.showMessage(savePathResult.msg)
                return@launchSafely
            }
            //保存完行程，再提交订单
            val orderService =
                ApiClient.instanceLazy.createService(DriverApi::class.java)
            val request: StartOrderReq = ApiParamsBuilder.buildEndTripRequest(order)
            val result =
                orderService.endTrip(request)
            if (result.code == 200) {
                view.onTripEnd()
            } else {
                // Unlike startOrder, the server message is shown for every failure code. Codes
                // 1000 and 1001 also call onExit first.
                if (result.code == 1000 || result.code == 1001) {
                    view.onExit()
                }
                view.showMessage(result.msg)
            }
        }
    }

    /**
     * 查询里程
     * @param dstStartTimeStamp
     */
    fun queryMileage(dstStartTimeStamp: Long) {
        //查询终端，成功后按时间段查询行驶里程
        val listEntityRequest = QueryTerminalRequest(serviceId, AppPrefs2.instance.driverId)
        aMapTrackClient.queryTerminal(listEntityRequest, object : TrackEventAdapter() {
            override fun onQueryTerminalCallback(response: QueryTerminalResponse) {
                if (response.isSuccess) {
                    val terminalId = response.tid
                    // A failed terminal query or a tid that is not positive ends the query
                    // silently, and the view gets no report.
                    if (terminalId > 0) {//查询轨迹行驶里程
                        // The window runs from the caller's start time to now. With a start of
                        // 1,000,000 ms and a current time of 1,600,000 ms, the request covers
                        // 600,000 ms, which is ten minutes.
                        val dstEndTimeStamp = System.currentTimeMillis() //结束时间戳为当前时间
                        val buildDistanceRequest = DistanceRequest(
                            serviceId,
                            terminalId,
                            dstStartTimeStamp,
                            dstEndTimeStamp,
                            -1L
                        )
                        aMapTrackClient.queryDistance(buildDistanceRequest, object : TrackEventAdapter() {
                            override fun onDistanceCallback(distanceResponse: DistanceResponse) {
                                // Only successful distance responses reach the view. Failures are
                                // logged only.
                                if (distanceResponse.isSuccess) {
                                    view.onReportMileage(distanceResponse)
                                } else {
                                    Log.e(
                                        "ChaXunFail",
                                        "行驶里程查询失败 errorMsg:" + distanceResponse.errorMsg + " errorCode:" + distanceResponse.errorCode
                                    )
                                }
                            }
                        })
                    }
                }
            }
        })
    }

    /**
     * Shows no loading and reports nothing on failure. Only code 200 returns the view to idle.
     */
    fun changeDestination(
        orderId: String,
        latitude: String,
        longitude: String,
        destination: String
    ) {
        launchSafely {
            val driverService = ApiClient.instanceLazy.createService(
                DriverApi::class.java
            )
            val zhongdianReq: ChangeZhongdianReq = ApiParamsBuilder.buildChangeZhongdianRequest(
                orderId,
                latitude, longitude, destination
            )
            val ret = driverService.changeDestination(zhongdianReq)
            if (ret.code == 200) {
                view.onIdle()
            }
        }
    }

    /**
     * Removes only the pending runnable and keeps the handler. The next startHeartbeat replaces
     * both anyway.
     */
    fun stopHeartbeat(){
        if (handler != null) {
            handler!!.removeCallbacks(runnable)
        }
    }
    fun startHeartbeat(dstStartTimeStamp: Long) {
        queryMileage(dstStartTimeStamp)
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread. Each call stops the previous pair
        // before it replaces both handler and runnable.
        stopHeartbeat()
        handler = Handler()
        runnable = object : Runnable {
            override fun run() {
                queryMileage(dstStartTimeStamp)
                // Re-posting itself keeps the query repeating until removeCallbacks runs. With the
                // direct call at the top, queries run at 0 s, 10 s, 20 s and so on.
                handler!!.postDelayed(this, 10000)
            }
        }
        handler!!.postDelayed(runnable, 10000)
    }
    /**
     * Every argument may be null and is passed unchanged to the request builder.
     */
    fun postMoney(
        orderId: String?,
        remainingDistance: String?,
        mileage: String?,
        totalAmount: String?
    ) {
        launchSafely {

            val driverService =
                ApiClient.instanceLazy.createService(DriverApi::class.java)
            val reportSnapRequest: PostMoneyDataReq = ApiParamsBuilder.buildPostMoneyDataRequest(
                orderId, remainingDistance, mileage,
                totalAmount
            )
            val reportSnapResult = driverService.sendTrajectory(reportSnapRequest)
            // 上报结果不做处理
            reportSnapResult.code
        }
    }

    /**
     * Takes the client held by BaseApplication. Every other tracking method uses aMapTrackClient,
     * so calling them before this throws UninitializedPropertyAccessException.
     */
    fun initTrackClient() {
        aMapTrackClient = BaseApplication.trackClient
        // This runs before startTracking. On the first init trackId is still 0, and later
        // it holds the value saved from the track request response.
        aMapTrackClient.setTrackId(trackId)
        //初始化时，开启轨迹服务
        startTracking()
    }

    /**
     * Does nothing unless a start callback has set trackStarted. It stops gathering first and then
     * the service, using the terminalId saved by startTracking. The flags are cleared later in the
     * listener callbacks.
     */
    fun stopTracking() {
        //结束猎鹰服务
        if (trackStarted) {
            aMapTrackClient.stopGather(trackListener)
            val trackParam = com.amap.api.track.TrackParam(serviceId, terminalId)
            aMapTrackClient.stopTrack(trackParam, trackListener)
        }
    }

    /**
     * 查询终端并开启轨迹服务
     */
    fun startTracking() {
        // Each branch that reaches startTrack first saves the terminal id into the terminalId
        // field, which stopTracking needs later. Each failed network step ends in a toast, and the
        // chain stops there.
        val entityRequest = QueryTerminalRequest(serviceId, AppPrefs2.instance.driverId)
        aMapTrackClient.queryTerminal(entityRequest, object : TrackEventAdapter() {
            override fun onQueryTerminalCallback(response: QueryTerminalResponse) {
                if (response.isSuccess) {
                    if (response.isTerminalExist) {
                        terminalId = response.tid
                        if (alwaysRunning) {

                            //持续定位时先发起轨迹请求
                            val request = com.amap.api.track.query.model.AddTrackRequest(serviceId, terminalId)
                            aMapTrackClient.addTrack(request, object : TrackEventAdapter() {
                                override fun onAddTrackCallback(trackResponse: com.amap.api.track.query.model.AddTrackResponse) {
                                    if (trackResponse.isSuccess) {
                                        // The returned track id is kept in the field.
                                        // initTrackClient hands it to the client on a later
                                        // initialization.
                                        trackId = trackResponse.trid
                                        val trackParam = com.amap.api.track.TrackParam(serviceId, terminalId)
                                        // The foreground notification is attached only on Android
                                        // O and later. Older versions start the track without one.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            trackParam.setNotification(
                                                buildForegroundNotification(
                                                    mcontext
                                                )
                                            )
                                        }
                                        //开启鹰眼服务
                                        aMapTrackClient.startTrack(trackParam, trackListener)
                                    } else {
                                        Toast.makeText(
                                            mcontext, "网络请求失败，" + trackResponse.errorMsg,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            })
                        } else {
                            //不持续定位时直接开启轨迹服务
                            val trackParam = com.amap.api.track.TrackParam(serviceId, terminalId)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                trackParam.setNotification(buildForegroundNotification(mcontext))
                            }
                            //开启鹰眼服务
                            aMapTrackClient.startTrack(trackParam, trackListener)
                        }
                    } else {
                        //使用司机Id发起请求，成功后开启轨迹服务
                        val queryRequest =
                            com.amap.api.track.query.model.AddTerminalRequest(AppPrefs2.instance.driverId, serviceId)
                        // A new terminal is created under the driver id and then started directly.
                        // This path makes no addTrack request, so trackId is not updated.
                        aMapTrackClient.addTerminal(queryRequest, object : TrackEventAdapter() {
                            override fun onCreateTerminalCallback(terminalResponse: com.amap.api.track.query.model.AddTerminalResponse) {
                                if (terminalResponse.isSuccess) {
                                    terminalId = terminalResponse.tid
                                    val trackParam = com.amap.api.track.TrackParam(serviceId, terminalId)
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        trackParam.setNotification(buildForegroundNotification(mcontext))
                                    }
                                    //开启鹰眼服务
                                    aMapTrackClient.startTrack(trackParam, trackListener)
                                } else {
                                    Toast.makeText(
                                        mcontext,
                                        "网络请求失败，" + terminalResponse.errorMsg,
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            }
                        })
                    }
                } else {
                    Toast.makeText(
                        mcontext,
                        "网络请求失败，" + response.errorMsg,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * A nested class, not an inner one, so it cannot reach the presenter or the view. It only
     * reports fence creation with a toast, treating status 0 as success and any other status as
     * failure.
     */
    class TrackingGeoFenceListener(private val activity : Activity) : GeoFenceListener {
        /**
         * @param geoFenceList 要生成的围栏的list
         * @param status       创建围栏的状态，0：成功
         * @param customID     自定义设置锚点围栏或POI围栏的ID
         */
        override fun onGeoFenceCreateFinished(
            geoFenceList: List<GeoFence>,
            status: Int,
            customID: String
        ) {
            val message = if (status == 0) {
                "添加围栏成功!!"
            } else {
                "添加围栏失败!!"
            }
            val toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT)
            toast.show()
        }

    }

}
