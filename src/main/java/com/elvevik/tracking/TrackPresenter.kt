/*
 * Runs a driver's trip tracking: it registers the driver as a terminal with the track client,
 * opens a track and starts location gathering, polls the travelled distance every 10 s, and sends
 * trip start and end calls to the order API. Control passes through nested callbacks.
 * startService() takes the client from BaseApplication and calls startTrack(). The terminal lookup
 * there leads to the client's startTrack, and the listener then starts gathering and finally calls
 * view.startTimer(). The listener keeps serviceStarted and locationStarted in step with what the
 * client reports, and stopService() reads serviceStarted. mcontext must be set before any callback
 * fires, since results are shown as toasts on it.
 */
package com.elvevik.tracking

import android.annotation.TargetApi
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.widget.Toast
import com.amap.api.track.AMapTrackClient
import com.amap.api.track.ErrorCode
import com.amap.api.track.OnTrackLifecycleListener
import com.amap.api.track.query.model.DistanceRequest
import com.amap.api.track.query.model.DistanceResponse
import com.amap.api.track.query.model.QueryTerminalRequest
import com.amap.api.track.query.model.QueryTerminalResponse
import com.huayanglaobindriver.R
import com.elvevik.activity.QueDingMoneyActivity
import com.elvevik.activity.StartDriverActivity
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.common.BaseApplication
import com.elvevik.data.procotol.OrderResp
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.net.TrackLifecycleAdapter
import com.elvevik.net.TrackEventAdapter
import com.elvevik.util.AppPrefs2
import kotlinx.coroutines.delay

class TrackPresenter : BasePresenter<DriverOrderView>() {

    /**
     * Tid of the driver's terminal, set when startTrack() finds or creates one and reused by
     * stopService(); it stays 0 until one of those succeeds.
     */
    private var terminalId = 0L
    /**
     * Non-null only after startPolling(). The private setter keeps other classes from replacing
     * it, which would leave stopPolling() removing the runnable from the wrong handler.
     */
    var handler: Handler? = null
        private set
    lateinit var runnable: Runnable
    lateinit var mcontext: Context
    /**
     * Fixed at true, so startTrack() takes the addTrack path for an existing terminal.
     */
    private val keepAlive = true
    /**
     * Written only by trackListener: true once gathering is reported started or already running,
     * false after a successful stop of gathering or of the track.
     */
    private var locationStarted = false
    /**
     * Holds the trid from the last successful addTrack and is read only by startService().
     */
    private var trackId = 0L
    /**
     * Set by trackListener when the track service reports started or already started, and cleared
     * only by a successful track stop; stopService() checks it.
     */
    private var serviceStarted = false
    /**
     * A fixed id means every buildNotification() call on API 26+ targets one channel instead of
     * adding new ones.
     */
    private val channelId = "CHANNEL_ID_SERVICE_RUNNING"
    private lateinit var aMapTrackClient: AMapTrackClient

    /**
     * startTime is when the trip started, in milliseconds; every poll asks for the distance from
     * then up to now.
     */
    fun startPolling(startTime: Long) {
        // Handler() binds to the calling thread's Looper, so startPolling() must run on a thread
        // that has one, such as the main thread, and each poll then runs on that thread.
        handler = Handler()
        runnable = object : Runnable {
            override fun run() {
                queryDistance(startTime)
                // Re-posting from inside run() makes the query repeat every 10 s until
                // stopPolling() removes the callback.
                handler!!.postDelayed(this, 10000L)
            }
        }
        // The first query runs 10 s after this call, not immediately.
        handler!!.postDelayed(runnable, 10000L)
    }

    fun stopPolling() {
        // If startPolling() never ran, handler is null and the safe call skips evaluating
        // runnable, so the uninitialised lateinit is never read.
        handler?.removeCallbacks(runnable)
    }

    /**
     * Ends the trip on the server. Only code 200 opens the fee screen, which also finishes the
     * given activity; any other code shows the server's msg.
     */
    fun finishOrder(context: Activity, order: OrderResp) {
        view.showLoading("请稍后")
        launchSafely {
            val apiGrab = ApiClient.instanceLazy.createService(DriverApi::class.java)
            val params = ApiParamsBuilder.buildFinishOrderReq(order)
            val resp = apiGrab.endTrip(params)
            if (resp.code == 200) {
                openFeeScreen(context, order)
            } else {
                view.showError(resp.msg)
            }
        }
    }

    /**
     * The admin parameters for AppPrefs2.tenantId are fetched first, and only their code is
     * checked, as a gate. takeOrder is sent only when that call returns 200, and
     * view.onServiceStarted() runs only if takeOrder also returns 200. For example, admin 200 then
     * take 500 shows take's msg.
     */
    fun startTrackForOrder(order: OrderResp) {
        view.showLoading("请稍后")
        launchSafely {
            val apiAdmin = ApiClient.instanceLazy.createService(DriverApi::class.java)
            val adminResp = apiAdmin.getAdminParams(AppPrefs2.tenantId)
            if (adminResp.code != 200) {
                view.showError(adminResp.msg)
            } else {
                val startOrderParams = ApiParamsBuilder.buildTakeOrderReq(order)
                val resp = apiAdmin.takeOrder(startOrderParams)
                if (resp.code == 200) {
                    view.onServiceStarted()
                } else {
                    view.showError(resp.msg)
                }
            }
        }
    }

    /**
     * One instance is handed to startTrack, startGather, stopGather and stopTrack, so every
     * lifecycle result updates the same two flags.
     */
    private val trackListener: OnTrackLifecycleListener = object : TrackLifecycleAdapter() {
        override fun onStopTrackCallback(status: Int, msg: String?) {
            // Success clears both flags, so a later stopService() skips its calls. A failure
            // leaves the flags as they were and only shows a toast.
            if (status == ErrorCode.TrackListen.STOP_TRACK_SUCCE) {
                serviceStarted = false
                locationStarted = false
            } else {
                Toast.makeText(
                    mcontext,
                    "error onStopTrackCallback, status: $status, msg: $msg",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        override fun onBindServiceCallback(status: Int, msg: String?) {}
        // Only a fresh successful start calls view.startTimer(). When gathering was already
        // running, the flag is set but no timer starts, and any other status leaves
        // locationStarted unchanged.
        override fun onStartGatherCallback(status: Int, msg: String?) {
            when (status) {
                ErrorCode.TrackListen.START_GATHER_ALREADY_STARTED -> {
                    Toast.makeText(mcontext, "定位采集已经开启", Toast.LENGTH_SHORT).show()
                    locationStarted = true
                }

                ErrorCode.TrackListen.START_GATHER_SUCEE -> {
                    Toast.makeText(mcontext, "定位采集开启成功", Toast.LENGTH_SHORT).show()
                    locationStarted = true
                    view.startTimer()
                }

                else -> Toast.makeText(mcontext, "定位采集开启失败", Toast.LENGTH_LONG).show()
            }
        }

        override fun onStartTrackCallback(status: Int, msg: String?) {
            when (status) {
                ErrorCode.TrackListen.START_TRACK_SUCEE, ErrorCode.TrackListen.START_TRACK_SUCEE_NO_NETWORK -> {
                    Toast.makeText(mcontext, "启动服务成功", Toast.LENGTH_SHORT).show()
                    serviceStarted = true
                    // Only statuses 2005 and 2006 go on to call startGather with this same listener.
                    // Status 2007 just records the flag.
                    aMapTrackClient.startGather(this)
                }

                ErrorCode.TrackListen.START_TRACK_ALREADY_STARTED -> {
                    Toast.makeText(mcontext, "服务已经启动", Toast.LENGTH_SHORT).show()
                    serviceStarted = true
                }

                else -> Toast.makeText(
                    mcontext,
                    "error onStartTrackCallback, status: $status, msg: $msg",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // A failed stop leaves locationStarted true and shows nothing.
        override fun onStopGatherCallback(status: Int, msg: String?) {
            if (status == ErrorCode.TrackListen.STOP_GATHER_SUCCE) {
                locationStarted = false
            }
        }
    }

    // 开启采集和上传
    fun startTrack() {
        // This looks up the id for driverId. If the query fails, a toast is shown. If isTerminalExist,
        // the tid becomes terminalId. Otherwise addTerminal creates one before gathering starts.
        aMapTrackClient.queryTerminal(
            QueryTerminalRequest(199035L, AppPrefs2.driverId),
            object : TrackEventAdapter() {
                // A failed lookup ends with a toast. Every successful branch ends in the client's
                // startTrack with trackListener, so the flags change only once that call is
                // reached.
                override fun onQueryTerminalCallback(response: QueryTerminalResponse) {
                    if (response.isSuccess) {
                        if (response.isTerminalExist) {
                            terminalId = response.tid
                            if (this@TrackPresenter.keepAlive) {

                                // On this branch addTrack runs first and its trid is stored in trackId
                                // before startTrack starts gathering.
                                val request = com.amap.api.track.query.model.AddTrackRequest(199035L, terminalId)
                                aMapTrackClient.addTrack(request, object : TrackEventAdapter() {
                                    override fun onAddTrackCallback(addResponse: com.amap.api.track.query.model.AddTrackResponse) {
                                        if (addResponse.isSuccess) {
                                            // Saved for the next startService(), which passes it
                                            // to setTrackId before the lookup. The TrackParam
                                            // built here carries only the service and terminal
                                            // ids.
                                            trackId = addResponse.trid
                                            val trackParam = com.amap.api.track.TrackParam(199035L, terminalId)
                                            // The notification is attached only on API 26 and
                                            // above. Below that, startTrack receives the param without
                                            // one.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                trackParam.setNotification(this@TrackPresenter.buildNotification(this@TrackPresenter.mcontext))
                                            }
                                            aMapTrackClient.startTrack(trackParam, trackListener)
                                        } else {
                                            Toast.makeText(
                                                mcontext,
                                                "网络请求失败，" + addResponse.errorMsg,
                                                Toast.LENGTH_SHORT
                                            )
                                                .show()
                                        }
                                    }
                                })
                            } else {
                                val trackParam = com.amap.api.track.TrackParam(199035L, terminalId)
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    trackParam.setNotification(this@TrackPresenter.buildNotification(this@TrackPresenter.mcontext))
                                }
                                aMapTrackClient.startTrack(trackParam, trackListener)
                            }
                        } else {
                            // The new terminal is created from driverId. This path never calls
                            // addTrack, so trackId keeps whatever value it had.
                            val request = com.amap.api.track.query.model.AddTerminalRequest(AppPrefs2.driverId, 199035L)
                            aMapTrackClient.addTerminal(request, object : TrackEventAdapter() {
                                override fun onCreateTerminalCallback(addResponse: com.amap.api.track.query.model.AddTerminalResponse) {
                                    if (addResponse.isSuccess) {
                                        terminalId = addResponse.tid
                                        val trackParam = com.amap.api.track.TrackParam(199035L, terminalId)
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            trackParam.setNotification(this@TrackPresenter.buildNotification(this@TrackPresenter.mcontext))
                                        }
                                        aMapTrackClient.startTrack(trackParam, trackListener)
                                    } else {
                                        Toast.makeText(mcontext, "网络请求失败，" + addResponse.errorMsg, Toast.LENGTH_SHORT)
                                            .show()
                                    }
                                }
                            })
                        }
                    } else {
                        Toast.makeText(mcontext, "网络请求失败，" + response.errorMsg, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }

    fun queryDistance(startTime: Long) {
        aMapTrackClient.queryTerminal(
            QueryTerminalRequest(199035L, AppPrefs2.driverId),
            object : TrackEventAdapter() {
                override fun onQueryTerminalCallback(response: QueryTerminalResponse) {
                    if (response.isSuccess) {
                        // The terminal is looked up again on every poll rather than read from the
                        // field. This local shadows the field and leaves it unchanged.
                        val terminalId = response.tid
                        // A non-positive id skips the query entirely, so nothing reaches the view
                        // for that tick.
                        if (terminalId > 0) {
                            // Example: with startTime 1,000,000 and a poll at 1,600,000, the
                            // request covers those 600,000 ms, that is 10 minutes.
                            val currentTime = System.currentTimeMillis()
                            // The request covers the given startTime up to the current time, with
                            // -1 passed as the last value.
                            val request = DistanceRequest(
                                199035L,
                                terminalId,
                                startTime,
                                currentTime,
                                -1L
                            )
                            aMapTrackClient.queryDistance(request, object : TrackEventAdapter() {
                                override fun onDistanceCallback(distanceResponse: DistanceResponse) {
                                    if (distanceResponse.isSuccess) {
                                        // A failure of either query is dropped, so the view only
                                        // ever receives successful distance responses.
                                        view.onDistanceUpdated(distanceResponse)
                                    }
                                }
                            })
                        }
                    }
                }
            }
        )
    }

    /**
     * This must run before startTrack(), queryDistance() or stopService(), because it initialises
     * the lateinit aMapTrackClient. Without it they throw UninitializedPropertyAccessException.
     */
    fun startService() {
        // The client comes from BaseApplication rather than being built here, and every later
        // client call in this class goes through this reference.
        aMapTrackClient = BaseApplication.trackClient
        // trackId is 0 on the first call, since it is only set once addTrack succeeds inside
        // startTrack().
        aMapTrackClient.setTrackId(trackId)
        this.startTrack()

    }

    fun stopService() {
        // This is skipped unless the listener recorded a started service. It uses the terminalId from
        // the last successful startTrack().
        if (this.serviceStarted) {
            // Gathering is stopped before the track, and both results arrive on trackListener.
            // Only a successful track stop clears serviceStarted, so after a failed stop a later
            // call tries again.
            aMapTrackClient.stopGather(trackListener)
            aMapTrackClient.stopTrack(com.amap.api.track.TrackParam(199035L, terminalId), trackListener)
        }
    }

    fun finishAfterDelay() {
        view.showLoading("请稍后")
        launchSafely {
            // The view is held on loading for a fixed 2 s before onServiceStarted().
            delay(2000)
            view.hideLoading()
            view.onServiceStarted()
        }
    }

    /**
     * The trip has ended ("K"): the fee screen takes over.
     */
    fun openFeeScreen(activity: Activity, order: OrderResp) {
        // The order id travels as the "orderid" extra. finish() removes the calling screen, so
        // Back does not return to the trip.
        activity.startActivity(Intent(activity, QueDingMoneyActivity::class.java).putExtra("orderid", order.id))
        activity.finish()
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun buildNotification(context: Context): Notification {
        val builder: Notification.Builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel =
                    NotificationChannel(this.channelId, "app service", NotificationManager.IMPORTANCE_LOW)

                notificationManager.createNotificationChannel(channel)
                // The builder uses the application context, while the tap intent below is built
                // from the context passed in.
                Notification.Builder(BaseApplication.appContext, this.channelId)
            } else {
                Notification.Builder(BaseApplication.appContext)
            }

        val intent = Intent(context, StartDriverActivity::class.java)
        // With CLEAR_TOP and SINGLE_TOP, a tap on the notification brings an existing
        // StartDriverActivity to the front and delivers the intent to it, instead of stacking a
        // new copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        // Request code 0 with an equal intent matches the same PendingIntent, so every
        // notification built here shares one.
        val contentIntent = PendingIntent.getActivity(context, 0, intent, 0)
        builder.setContentIntent(contentIntent)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("猎鹰sdk运行中")
            .setContentText("猎鹰sdk运行中")

        return builder.build()
    }
}
