/*
 * Runs the screen for an order that is in service. It rebuilds the order from the launching
 * intent, picks a fee rule from the service start time, and draws a searched drive route on a map
 * while a navigation view steers to the destination. Setup in onCreate must run in order: the
 * presenter is needed by loadOrderData, and loadOrderData fills the lateinit order, rule, points
 * and wait dialog that every later step reads. Afterwards the presenter drives the screen through
 * the StartDriverView callbacks. onAdminParams switches to navigation mode, onFenceModeChanged
 * sets the fence stage, and onReportMileage recomputes and posts the cost, all by mutating the
 * shared orderResp.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.amap.api.track.query.model.DistanceResponse

import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseCustomActivity
import com.elvevik.data.procotol.AdminParamsResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.JifeiGuizeListResp
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.XgmddData
import com.elvevik.map.CarMarkerController
import com.elvevik.map.RouteOverlay
import com.elvevik.service.RecordingService
import com.elvevik.tracking2.OrderTrackingPresenter
import com.elvevik.tracking2.StartDriverView
import com.elvevik.utils.ConvertUtils
import com.elvevik.utils.OrderTextUtils
import com.elvevik.util.AmountCalculator
import com.elvevik.util.AnimationUtil
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DateUtils
import com.elvevik.util.DialogManager
import com.elvevik.util.DistanceFormatter
import com.elvevik.util.DistanceTimeFormatter
import com.elvevik.util.GuizeRepository
import com.elvevik.util.PhoneDialer
import com.elvevik.util.StringUtils
import com.elvevik.util.VoicePlayer
import com.elvevik.widgets.ConfirmDialog
import com.elvevik.widgets.RightSlideViewDraagHelper
import com.elvevik.widgets.TimeRunTextView
import com.elvevik.widgets.WaitDialog

import kotlinx.android.synthetic.main.activity_startdriver.*
import org.jetbrains.anko.startActivity

class StartDriverActivity : BaseCustomActivity<OrderTrackingPresenter>(), StartDriverView, RouteSearch.OnRouteSearchListener {

    /**
     * Parsed from the "order" extra; its cost, mileage, fence and wait fields are overwritten as
     * the trip goes and are what the presenter receives.
     */
    private lateinit var orderResp: OrderResp
    /**
     * Fee rule matched by start time, source and typedriving; applyAdminParams changes its prices
     * in place, so all later pricing uses the adjusted values.
     */
    lateinit var feeRule: JifeiGuizeListResp
    /**
     * Halfway-wait dialog; created in loadOrderData because initListeners and the "F" state both
     * touch it.
     */
    private lateinit var waitDialog: WaitDialog

    private lateinit var routeSearch: RouteSearch
    private lateinit var aMap: AMap
    /**
     * Set only on a successful search that has at least one path.
     */
    private lateinit var driveRouteResult: DriveRouteResult
    private lateinit var startPoint: LatLonPoint
    private lateinit var endPoint: LatLonPoint

    private lateinit var startNaviPoint: NaviLatLng
    private lateinit var endNaviPoint: NaviLatLng

    /**
     * Hours since service start, updated every tick of the driving timer and read by the type-B
     * pricing.
     */
    private var drivingHours = 0.0
    /**
     * Only grows: readings smaller than this value are dropped by both mileage updaters.
     */
    private var actualMileage = 0.0
    /**
     * Type-A fence stage 1 stores here the kilometres beyond the rule's base mileage; stage 2
     * subtracts it to get the fence kilometres.
     */
    private var baseMileage = 0.0

    private var startTimeMillis: Long = 0

    /**
     * paraname51 from the admin params: "A" adds, "B" multiplies; it also selects how wait fees
     * grow.
     */
    private var feeType = ""
    /**
     * 0 until the driver agrees to upload car photos; then 1, and the start button starts the
     * order without asking again.
     */
    private var carPhotoStep = 0
    /**
     * paraname31 from the admin params, used as the surcharge amount or the multiplier.
     */
    private var feeMultiplier = ""
    /**
     * Electronic-fence stage: starts at 1, set by onFenceModeChanged, and selects the branch in
     * both mileage updaters.
     */
    private var fenceStep = 1

    /**
     * Remaining route in km with one decimal, taken from navigation info; stays empty until the
     * first update and is sent with every mileage report.
     */
    private var remainKm: String = ""
    private var orderState: String = ""

    override fun isRegisterEvents(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startdriver)
        titleBar?.setTitle("服务中")
        titleBar?.getbt_back()?.visibility = View.GONE
        titleBar?.getbt_right()?.visibility = View.VISIBLE
        titleBar?.getbt_right()?.text = "取消订单"
        presenter = OrderTrackingPresenter()
        presenter.setView(this)
        presenter.mcontext = this
        // Must come before the following calls, since they read the order, rule, points and wait
        // dialog it creates.
        loadOrderData()
        showOrderInfo()
        initRouteView(savedInstanceState)
        initNaviView(savedInstanceState)
        showElectronicFence()
        initListeners()
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        route_mapView.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        route_mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        route_mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter's geofence, heartbeat and tracking are stopped before the map view is
        // destroyed.
        presenter.stopGeoFence()
        presenter.stopHeartbeat()
        presenter.stopTracking()
        // Stops the driving timer so its ticks no longer reach setDrivingHours.
        tv_xingshi_time.resetTimers()
        route_mapView.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    private fun loadOrderData() {
        waitDialog = WaitDialog(this)
        // A missing extra becomes empty text, which matches none of the states handled below.
        orderState = intent.getStringExtra("state").orEmpty()
        // The intent extra is a JSON string of the order.
        orderResp = CommonConfig.fromJson(intent.getStringExtra("order").toString(), OrderResp::class.java)
        // A stored start time means the order was already under way: timing resumes from it, and
        // weather params saved in prefs are reapplied, because the onAdminParams callback is what
        // applies them on a fresh start.
        if (orderResp.servicestarttime != null && !StringUtils.isEmpty(orderResp.servicestarttime)) {
            startTimeMillis = DateUtils.parseToMillis(orderResp.servicestarttime)
            val hourMinute = DateUtils.formatHourMinute(startTimeMillis)
            feeRule = GuizeRepository.findGuize(hourMinute, orderResp.orderSource, orderResp.typedriving.toString())
            val adminParams = AppPrefs2.getElieTianqiData()
            if (adminParams != null && adminParams.paraname10 == "A") {
                applyAdminParams(adminParams)
            }
        } else {
            startTimeMillis = System.currentTimeMillis()
            // 获取当前时间,格式化为 HH:mm
            val hourMinute = DateUtils.formatHourMinute(startTimeMillis)
            // 匹配费率规则
            feeRule = GuizeRepository.findGuize(hourMinute, orderResp.orderSource, orderResp.typedriving.toString())
        }
        // 刷新下单 服务开始时间
        orderResp.servicestarttime = DateUtils.formatDateTime(startTimeMillis)

        val apX = ConvertUtils.parseDoubleOrZero(orderResp.apX)
        val apY = ConvertUtils.parseDoubleOrZero(orderResp.apY)
        // apX is passed as latitude and apY as longitude; unparsable values become 0.0.
        startPoint = LatLonPoint(apX, apY)

        val destX = ConvertUtils.parseDoubleOrZero(orderResp.destinationX)
        val destY = ConvertUtils.parseDoubleOrZero(orderResp.destinationY)
        endPoint = LatLonPoint(destX, destY)

        //------高德导航用--------
        val x = AppPrefs2.getLatitude()
        val y = AppPrefs2.getLongitude()
        // Navigation starts from the device position kept in prefs, not from the order's pickup
        // point.
        startNaviPoint = NaviLatLng(x, y)
        endNaviPoint = NaviLatLng(destX, destY)
        calculateNaviRoute(startNaviPoint, endNaviPoint)

        // Only "G", "M" and "F" get extra handling; any other state skips this block.
        when (orderState) {
            "G", "M" -> {
                presenter.resetAfterDelay()
            }

            "F" -> {
                // 如果中途等待中,需要开启定时
                presenter.resetAfterDelay()
                waitDialog.show()
                // Restarts the wait counter from the total duration already recorded in
                // tDjHalfways, and seeds drivingcost with the halfway fee so later resets add to
                // it.
                waitDialog.getTimeView().startCountUp(OrderTextUtils.getTotalDurationSeconds(orderResp.tDjHalfways))
                waitDialog.getCostView().text = "${OrderTextUtils.calculateHalfwayFee(orderResp.tDjHalfways)} 元"
                orderResp.drivingcost = OrderTextUtils.calculateHalfwayFee(orderResp.tDjHalfways).toString()
            }
        }

        //行驶计时
        tv_xingshi_time.startCountUpFormatted((System.currentTimeMillis() - startTimeMillis) / 1000, "4")
        tv_xingshi_time.setTimeViewListener(object : TimeRunTextView.TimeRunListener {
            override fun onTick(second: Long) {
                setDrivingHours(ConvertUtils.formatDecimal(second.toDouble() / 3600))
            }

            override fun onStart() {

            }

            override fun onStop() {

            }

            @SuppressLint("SetTextI18n")
            override fun onReset() {

            }
        })
    }

    fun setDrivingHours(hours: Double) {
        drivingHours = hours
    }

    @SuppressLint("SetTextI18n")
    private fun showOrderInfo() {
        tv_startdriver_orderNo.text = orderResp.orderCode
        tv_mdd.text = "${orderResp.destination}(点击可修改)"
        tv_driver_money.text = "￥${feeRule.mileagecost}"
        // Only orders whose source is "I" or "H" keep the cancel button.
        if (orderResp.orderSource == "I" || orderResp.orderSource == "H") {
        } else {
            // 订单来源不为“I”、“H”时隐藏取消订单按钮
            titleBar?.getbt_right()?.visibility = View.GONE
        }

        //如果 目的地是空的,弹框提示
        if (ConvertUtils.isNullOrEmpty(orderResp.destination)) {
            // Both buttons open the address chooser with request code 100, so either choice leads
            // to picking a destination; onActivityResult handles the reply.
            DialogManager.showConfirmDialog(
                this,
                "客户未填写目的地,请先咨询客户输入目的地",
                ConfirmDialog.ConfirmListener {
                    val intent = Intent(this@StartDriverActivity, ChoseAddressActivity::class.java)
                    intent.putExtra("title", "修改目的地")
                    startActivityForResult(intent, 100)
                },
                ConfirmDialog.CancelListener {
                    val intent = Intent(this@StartDriverActivity, ChoseAddressActivity::class.java)
                    intent.putExtra("title", "修改目的地")
                    startActivityForResult(intent, 100)
                })
        }

    }

    private fun initRouteView(savedInstanceState: Bundle?) {
        // The MapView must receive onCreate before its map is read.
        route_mapView.onCreate(savedInstanceState)
        aMap = route_mapView.map
        routeSearch = RouteSearch(this)
        routeSearch.setRouteSearchListener(this) //注册监听
        addStartEndMarkers()
        // Strategy 0; the result arrives asynchronously in onDriveRouteSearched.
        planDriveRoute(0)
    }

    /**
     * 方法必须重写
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, rCode: Int) {
        // Clears every overlay before drawing, so repeated searches after a destination change
        // don't stack routes. A failed or empty search leaves the map cleared and the time text
        // unchanged.
        aMap.clear()// 清理地图上的所有覆盖物
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.paths != null) {
                if (result.paths.size > 0) {
                    driveRouteResult = result
                    // Only the first path is drawn and measured.
                    val drivePath = driveRouteResult.paths[0] ?: return
                    val drivingRouteOverlay =
                        RouteOverlay(
                            applicationContext,
                            aMap,
                            drivePath,
                            driveRouteResult.startPos,
                            driveRouteResult.targetPos,
                            null,
                        )
                    drivingRouteOverlay.setNodeIconVisible(false)
                    drivingRouteOverlay.setColorfulLine(true)
                    drivingRouteOverlay.removeFromMap()
                    drivingRouteOverlay.addToMap()
                    drivingRouteOverlay.zoomToSpan()

                    // Distance and duration are truncated to Int before formatting as duration
                    // followed by distance in brackets.
                    val dis = drivePath.distance.toInt()
                    val dur = drivePath.duration.toInt()
                    val des =
                        DistanceTimeFormatter.formatDuration(dur) + "(" + DistanceTimeFormatter.formatDistance(dis) + ")"

                    tv_luchengAndTime.text = des
                }
            }
        }
    }

    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {

    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

    }

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

    }

    /**
     * 根据起终点计算驾车路线
     */
    fun planDriveRoute(drivingMode: Int) {
        // Uses the current startPoint and endPoint, so showDestination must update endPoint before
        // calling this.
        val fromAndTo = RouteSearch.FromAndTo(startPoint, endPoint)
        val query = RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null, null, "")
        routeSearch.calculateDriveRouteAsyn(query)
    }

    /**
     * Adds markers to the route map; calling it again after a destination change adds new markers
     * alongside the old ones.
     */
    private fun addStartEndMarkers() {
        aMap.addMarker(
            MarkerOptions()
                .position(DistanceTimeFormatter.toLatLng(startPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)))
        aMap.addMarker(
            MarkerOptions()
                .position(DistanceTimeFormatter.toLatLng(endPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)))
    }

    private fun initListeners() {
        ll_xgmdd.setOnClickListener {
            val intent = Intent(this@StartDriverActivity, ChoseAddressActivity::class.java)
            intent.putExtra("title", "修改目的地")
            startActivityForResult(intent, 100)
        }
        ll_DaohangTTs.setOnClickListener {
            // Toggles the voice state and swaps the icon and label; closing also stops VoicePlayer
            // before silencing navigation speech.
            if (IsDaoHangVoice) {
                //关闭
                IsDaoHangVoice = false
                VoicePlayer.getInstance()?.stop()
                iv_DaohangTTs.setImageResource(R.mipmap.icon_voice_open)
                tv_DaohangTTs.text = "导航播报"
                showMessage("已关闭导航声音")
                naviInstance.stopSpeak()
            } else {
                IsDaoHangVoice = true
                //打开
                iv_DaohangTTs.setImageResource(R.mipmap.icon_voice_close)
                tv_DaohangTTs.text = "导航静音"
                showMessage("已开启导航声音")
                naviInstance.startSpeak()
            }
        }
        titleBar?.getbt_right()?.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("确定要取消订单吗？")
            builder.setCancelable(true)
            builder.setPositiveButton(
                "确定",
                DialogInterface.OnClickListener { dialog, which ->
                    presenter.cancelOrder(orderResp)
                })
            builder.setNegativeButton("取消", DialogInterface.OnClickListener { _, _ -> })
            val dialog: AlertDialog = builder.create()
            dialog.show()

        }

        // Releasing the slider only asks for confirmation; saveOrderMoney is sent after
        // confirming, and the screen moves on in onTripEnd.
        sdh_slideview.setOnReleasedListener(object : RightSlideViewDraagHelper.OnReleasedListener {
            override fun onReleased() {
                DialogManager.showLoadingDialog(
                    this@StartDriverActivity,
                    "确认代驾服务结束?",
                    ConfirmDialog.ConfirmListener {
                        presenter.saveOrderMoney(orderResp)
                    })
            }
        })

        ll_waitCar.setOnClickListener {
            DialogManager.showLoadingDialog(this@StartDriverActivity, "确认开启中途等候?",
                ConfirmDialog.ConfirmListener {
                    presenter.startHalfwayWait(orderResp)
                })
        }

        // The wait timer drives the wait fee: each reset adds one charge from prefs to
        // drivingcost, and each tick stores the elapsed seconds in stoptime.
        waitDialog.getTimeView().setTimeViewListener(object : TimeRunTextView.TimeRunListener {
            override fun onStart() {

            }

            override fun onStop() {

            }

            @SuppressLint("SetTextI18n")
            override fun onReset() {
                // Type "A" and unknown types add the stored cost as is. Type "B" with a multiplier
                // scales it: cost "2" with multiplier "1.5" adds 3.0.
                if (feeType == "A") {
                    orderResp.drivingcost = AmountCalculator.addAmounts(orderResp.drivingcost, AppPrefs2.getCost())
                } else if (feeType == "B") {
                    // 如果是波动计费,需要乘倍率
                    if (!StringUtils.isEmpty(feeMultiplier)) {
                        orderResp.drivingcost = AmountCalculator.addAmounts(orderResp.drivingcost, (ConvertUtils.parseDoubleOrZero(AppPrefs2.getCost()) * ConvertUtils.parseDoubleOrZero(feeMultiplier)).toString())
                    } else {
                        orderResp.drivingcost = AmountCalculator.addAmounts(orderResp.drivingcost, AppPrefs2.getCost())
                    }
                } else {
                    orderResp.drivingcost = AmountCalculator.addAmounts(orderResp.drivingcost, AppPrefs2.getCost())
                }
                waitDialog.getCostView().text = "${orderResp.drivingcost} 元"
            }

            override fun onTick(second: Long) {
                // Saved so refreshWaitDialog can resume the counter from this second.
                orderResp.stoptime = "$second"
            }

        })

        waitDialog.getCallButton().setOnClickListener {
            if (StringUtils.isEmpty(AppPrefs2.getCustomerXuniNum())) {
                val toast = Toast.makeText(this@StartDriverActivity, "虚拟号为空", Toast.LENGTH_SHORT)
                toast.show()
            } else {
                PhoneDialer.callPhone(this@StartDriverActivity, AppPrefs2.getCustomerXuniNum())
            }
        }

        waitDialog.getEndButton().setOnClickListener {
            presenter.endHalfwayWait(orderResp)
        }

        // Any dismissal stops the wait counter, so no further fee resets happen while the dialog
        // is hidden.
        waitDialog.setOnDismissListener {
            waitDialog.getTimeView().resetTimers()
        }

        bt_beginStartDriver.setOnClickListener {
            // Step 0 asks about photos: confirming sets step 1 and opens the upload screen, so the
            // next tap starts the order; declining starts the order at once.
            when (carPhotoStep) {
                0 -> {
                    DialogManager.showConfirmDialog(this@StartDriverActivity, "是否上传车辆照片?",
                        ConfirmDialog.ConfirmListener {
                            carPhotoStep = 1
                            startActivity<PostCarImgActivity>("orderid" to orderResp.id)
                        },
                        ConfirmDialog.CancelListener {
                            presenter.startOrder(orderResp)
                        })
                }

                1 -> {
                    presenter.startOrder(orderResp)
                }

            }
        }

        tv_mdd.setOnClickListener {
            val intent = Intent(this@StartDriverActivity, ChoseAddressActivity::class.java)
            intent.putExtra("title", "修改目的地")
            startActivityForResult(
                intent,
                100
            )
        }

        ll_postCarImage.setOnClickListener {
            startActivity<PostCarImgActivity>("orderid" to orderResp.id)
        }

        ll_elietianqi.setOnClickListener {
            // Shows the weather surcharge from the stored params; feeType values other than "A"
            // and "B" show nothing.
            when (feeType) {
                "A" -> {
                    val toast = Toast.makeText(
                        this, "当前为恶劣天气，起步价加价" + AppPrefs2.getElieTianqiData()?.paraname31 + "元",
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                }

                "B" -> {
                    val toast = Toast.makeText(
                        this, "当前为恶劣天气，起步价" + AppPrefs2.getElieTianqiData()?.paraname31
                                + "倍,里程费" + AppPrefs2.getElieTianqiData()?.paraname31 + "倍，中途等候费"
                                + AppPrefs2.getElieTianqiData()?.paraname31 + "倍", Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
            }
        }

    }

    /**
     * Arrives after the order starts and switches the screen from route preview to navigation.
     * Params are stored even when paraname10 isn't "A", so a resumed order can read them in
     * loadOrderData.
     */
    override fun onAdminParams(data: AdminParamsResp?) {
        if (data != null) {
            if (data.paraname10 == "A") {
                applyAdminParams(data)
            }
            AppPrefs2.setElieTianqiData(data)
        }
        titleBar?.getbt_right()?.visibility = View.GONE
        ll_xgmdd.visibility = View.VISIBLE
        ll_postCarImage.visibility = View.VISIBLE
        ll_DaohangTTs.visibility = View.VISIBLE
        ll_waitCar.visibility = View.VISIBLE
        cardView.visibility = View.VISIBLE
        route_mapView.visibility = View.GONE
        AnimationUtil.playAnimation(rl_startDriver)
        navi_sdk_autonavi_port_leftwidget.visibility = View.VISIBLE
        // Tracking, navigation and the recording service start together here; the recording
        // service is stopped on each of the three exits.
        presenter.initTrackClient()
        naviInstance.startNavi(1)
        startService(Intent(this, RecordingService::class.java))
    }

    /**
     * 恶劣天气加价:A 为加价,B 为按倍率计算
     */
    @SuppressLint("SetTextI18n")
    fun applyAdminParams(resp: AdminParamsResp) {
        // A null value becomes empty text, which parses to 0.0 in the pricing below.
        feeMultiplier = resp.paraname31 ?: ""
        feeType = resp.paraname51 ?: ""
        // "A" adds the amount to the base price: 30 + 5 gives "35.0". "B" multiplies both base
        // price and addfees: 30 × 1.5 gives "45.0". Any other type leaves prices unchanged but
        // still shows the weather row.
        when (feeType) {
            "A" -> {
                feeRule.mileagecost = (ConvertUtils.parseDoubleOrZero(feeRule.mileagecost)
                        + ConvertUtils.parseDoubleOrZero(feeMultiplier)).toString()
            }

            "B" -> {
                feeRule.mileagecost = (ConvertUtils.parseDoubleOrZero(feeRule.mileagecost)
                        * ConvertUtils.parseDoubleOrZero(feeMultiplier)).toString()
                feeRule.addfees = (ConvertUtils.parseDoubleOrZero(feeRule.addfees)
                        * ConvertUtils.parseDoubleOrZero(feeMultiplier)).toString()
            }
        }
        ll_elietianqi.visibility = View.VISIBLE
        tv_driver_money.text = "￥${feeRule.mileagecost}"
    }

    /**
     * The base back key is consumed, so this callback, onTripEnd and onCancelOrderSuccess are the
     * paths that finish the screen.
     */
    override fun onExit() {
        stopRecordingService()
        finish()
    }

    fun stopRecordingService() {
        val intent = Intent(this, RecordingService::class.java)
        stopService(intent)
    }

    override fun onTripEnd() {
        stopRecordingService()
        showMessage("行程结束啦，请您带好随身物品")
        startActivity<QueDingMoneyActivity>("orderid" to orderResp.id)
        finish()
    }

    override fun onCancelOrderSuccess() {
        stopRecordingService()
        val toast = Toast.makeText(this, "取消订单成功", Toast.LENGTH_SHORT)
        toast.show()
        finish()
    }

    @SuppressLint("SetTextI18n")
    fun updateMileageTypeA(result: DistanceResponse) {
        // 新里程小于已记录的里程时不处理
        if (ConvertUtils.formatOneDecimal(result.distance / 1000) < actualMileage)
            return
        actualMileage = ConvertUtils.formatOneDecimal(result.distance / 1000)
        orderResp.actualMileage = "$actualMileage"
        tv_xsjl.text = "已行驶${actualMileage}公里"
        /**
         * 实际里程减去起步里程:未超出起步里程只算起步价,
         * 超出后在起步价基础上计算超出部分的里程费
         */
        var mile = actualMileage - ConvertUtils.parseDoubleOrZero(feeRule.mileage)
        // Below the rule's base mileage the price is the base price plus any remote fee already
        // stored on the order.
        if (actualMileage < ConvertUtils.parseDoubleOrZero(feeRule.mileage)) {
            // 只计算起步价
            orderResp.mileageCost =
                (ConvertUtils.parseDoubleOrZero(feeRule.mileagecost) + ConvertUtils.parseDoubleOrZero(
                    orderResp.remotefeeFence
                )).toString()
            // 界面更新
            tv_driver_money.text = "￥${orderResp.mileageCost}"
        } else if (actualMileage >= ConvertUtils.parseDoubleOrZero(feeRule.mileage)) {
            // 判断有没有电子驿栏
            if (orderResp.electronicFence == "A" && AppPrefs2.getPointsItems() != null) {
                // 电子驿栏按当前所处阶段计费
                when (fenceStep) {
                    1 -> {
                        //如果是起点阶段,正常记录,但是要记录起点的时候的里程,计算总里程的时候,需要减去这一份.
                        baseMileage = mile
                        // 电子驿栏起步时的里程费
                        val over = Math.ceil(baseMileage)
                        var guoluyidi = over * ConvertUtils.parseDoubleOrZero(feeRule.addfees)
                        // 计算总里程费
                        orderResp.mileageCost =
                            (guoluyidi + ConvertUtils.parseDoubleOrZero(feeRule.mileagecost) + ConvertUtils.parseDoubleOrZero(
                                orderResp.remotefeeFence
                            )).toString()
                    }

                    2 -> {
                        // 如果是到达下一个点的阶段,里程需要进行减法计算,然后走电子驿栏加价的逻辑
                        orderResp.addmileageFence = "${(actualMileage - ConvertUtils.parseDoubleOrZero(feeRule.mileage)) - baseMileage}"
                        orderResp.addfeesFence = (Math.ceil(ConvertUtils.parseDoubleOrZero(orderResp.addmileageFence))
                                * ConvertUtils.parseDoubleOrZero(feeRule.addfeesFence)).toString()
                        // 电子驿栏的费用
                        var guoluyidi =
                            Math.ceil(baseMileage) * ConvertUtils.parseDoubleOrZero(feeRule.addfees) +
                                Math.ceil(ConvertUtils.parseDoubleOrZero(orderResp.addmileageFence)) *
                                ConvertUtils.parseDoubleOrZero(feeRule.addfeesFence)
                        orderResp.mileageCost =
                            (guoluyidi + ConvertUtils.parseDoubleOrZero(feeRule.mileagecost) + ConvertUtils.parseDoubleOrZero(
                                orderResp.remotefeeFence
                            )).toString()
                    }
                }
            } else {
                // 计算超出起步里程部分的里程费
                var over = 0.0
                // 加价里程不足1公里时按每公里单价计算
                if (ConvertUtils.formatOneDecimal(
                        ConvertUtils.parseDoubleOrZero(feeRule.addmileage)
                    ) < 1.0
                ) {
                    over =
                        ConvertUtils.parseDoubleOrZero(feeRule.addfees) / ConvertUtils.parseDoubleOrZero(feeRule.addmileage)
                } else {
                    //正常公里数计算费用的逻辑
                    over = Math.ceil(
                        mile / ConvertUtils.parseDoubleOrZero(feeRule.addmileage)
                    )
                    mile = ConvertUtils.parseDoubleOrZero(feeRule.addfees)
                }
                // 计算当前里程费用
                var luCheng =
                    over * mile
                /**
                 *  远驾费:当前实际走的公里数 > 远驾涉及的公里数
                 */
                if (actualMileage > ConvertUtils.parseDoubleOrZero(feeRule.returnKm)) {
                    val remotefeeFlag = feeRule.remotefeeFlag
                    when (remotefeeFlag) {
                        "A" -> {
                            orderResp.remotefeeFence = feeRule.returnFee
                        }

                        "B" -> {
                            orderResp.remotefeeFence =
                                ((ConvertUtils.parseDoubleOrZero(feeRule.mileagecost) + luCheng)
                                        * (ConvertUtils.parseDoubleOrZero(feeRule.remotefeePre) / 100)).toString()
                        }
                    }
                }
                // 计算总里程费
                orderResp.mileageCost =
                    (ConvertUtils.parseDoubleOrZero(feeRule.mileagecost) + luCheng + ConvertUtils.parseDoubleOrZero(
                        orderResp.remotefeeFence
                    )).toString()
            }
            // 界面更新
            tv_driver_money.text = "￥${orderResp.mileageCost}"
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateMileageTypeB(result: DistanceResponse) {
        // 新里程小于已记录的里程时不处理
        if (ConvertUtils.formatOneDecimal(result.distance / 1000) < actualMileage) return
        actualMileage = ConvertUtils.formatOneDecimal(result.distance / 1000)
        orderResp.actualMileage = "$actualMileage"
        tv_xsjl.text = "已行驶${actualMileage}公里"
        // 处理里程费
        // 判断有没有电子驿栏
        if (orderResp.electronicFence == "A" && AppPrefs2.getPointsItems() != null) {
            // Type B charges by time. Stage 1 freezes the mileage and hours reached so far, which
            // stage 2 then measures from.
            when (fenceStep) {
                1 -> {
                    // 起点阶段记录围栏内的里程和行驶时间
                    orderResp.mileagewithinfence = "$actualMileage"
                    orderResp.drivingtimeinfence = "$drivingHours"
                    // 日志输出
                    Log.e("StartDriverActivity", orderResp.toJson())
                    // Under one hour only the base price applies. At 2.3 h, ceil(1.3) = 2 extra
                    // hours are charged at perhourFee.
                    if (drivingHours < 1) {
                        // 不足一小时按起步价结算
                        orderResp.mileageCost = ConvertUtils.parseDoubleOrZero(feeRule.mileagecost).toString()
                    } else {
                        // 超过一小时的部分按时租费计算
                        var s = Math.ceil(drivingHours - 1)
                        orderResp.mileageCost =
                            (ConvertUtils.parseDoubleOrZero(feeRule.mileagecost)
                                    + s * ConvertUtils.parseDoubleOrZero(feeRule.perhourFee)).toString()
                    }
                }

                2 -> {
                    // Kilometres past the mileage frozen in stage 1, rounded up: 8.0 frozen and
                    // 11.2 now give 4.0.
                    orderResp.addmileageFence = "${Math.ceil((actualMileage - ConvertUtils.parseDoubleOrZero(orderResp.mileagewithinfence)))}"
                    // 如果drivingtimeinfence小于1,则只计算公里费,否则计算公里费和时租费
                    if (ConvertUtils.parseDoubleOrZero(orderResp.drivingtimeinfence) < 1) {
                        orderResp.mileageCost =
                            (ConvertUtils.parseDoubleOrZero(feeRule.mileagecost)
                                    + ConvertUtils.parseDoubleOrZero(orderResp.remotefeeFence)
                                    + ConvertUtils.parseDoubleOrZero(orderResp.addmileageFence)
                                    * ConvertUtils.parseDoubleOrZero(feeRule.addfeesFence)).toString()
                    } else {
                        orderResp.addfeesFence = feeRule.addfeesFence
                        val s = Math.ceil((ConvertUtils.parseDoubleOrZero(orderResp.drivingtimeinfence) - 1))
                        orderResp.mileageCost =
                            (ConvertUtils.parseDoubleOrZero(feeRule.mileagecost)
                                    + s * ConvertUtils.parseDoubleOrZero(feeRule.perhourFee)
                                    + ConvertUtils.parseDoubleOrZero(orderResp.remotefeeFence)
                                    + ConvertUtils.parseDoubleOrZero(orderResp.addmileageFence)
                                    * ConvertUtils.parseDoubleOrZero(feeRule.addfeesFence)).toString()
                    }
                }
            }
        } else {
            //普通逻辑走正常计费
            orderResp.mileagewithinfence = "$actualMileage"
            orderResp.drivingtimeinfence = "$drivingHours"
            if (drivingHours < 1) {
                orderResp.mileageCost = ConvertUtils.parseDoubleOrZero(feeRule.mileagecost).toString()
            } else {
                var s = Math.ceil(drivingHours - 1)
                orderResp.mileageCost =
                    (ConvertUtils.parseDoubleOrZero(feeRule.mileagecost) + s *
                            ConvertUtils.parseDoubleOrZero(feeRule.perhourFee)).toString()
            }
        }
        tv_driver_money.text = "￥${orderResp.mileageCost} "
    }

    override fun onReportMileage(result: DistanceResponse) {
        // Types other than "A" and "B" leave the cost unchanged, but it is still posted.
        when (orderResp.typedriving) {
            "A" -> updateMileageTypeA(result)
            "B" -> updateMileageTypeB(result)
        }
        presenter.postMoney(orderResp.id, remainKm, actualMileage.toString(),orderResp.mileageCost)
    }

    override fun onIdle() {

    }

    override fun onWaitStart() {
        // Heartbeat is keyed to the service start time.
        presenter.startHeartbeat(startTimeMillis)
    }

    /**
     * Only a change to exactly 2 copies the rule's remotefeeFence onto the order; other values
     * besides 1 move to stage 2 without it.
     */
    override fun onFenceModeChanged(type: Int) {
        when (type) {
            2 -> {
                fenceStep = 2
                orderResp.remotefeeFence = feeRule.remotefeeFence
            }

            1 -> fenceStep = 1
            else -> fenceStep = 2
        }
    }

    private fun initNaviView(savedInstanceState: Bundle?) {
        mAMapNaviView = findViewById(R.id.navi_view)
        mAMapNaviView.onCreate(savedInstanceState)

        val aMap = mAMapNaviView.map
        // 隐藏缩放按钮
        val uiSettings = aMap.uiSettings
        uiSettings.isZoomControlsEnabled = false

        // The car marker controller is created only after the map loads, so onLocationChange must
        // check it for null first.
        mAMapNaviView.map.setOnMapLoadedListener {
            mAMapNaviView.map.setPointToCenter(mAMapNaviView.width / 2, mAMapNaviView.height / 2)
            mAMapNaviView.map.moveCamera(CameraUpdateFactory.zoomTo(16f))
            carMarkerController = CarMarkerController(this, mAMapNaviView)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun refreshWaitDialog() {
        waitDialog.show()
        // Resumes from the seconds last saved in stoptime, 0 if unparsable, and shows the
        // accumulated drivingcost.
        waitDialog.getTimeView().startCountUp(ConvertUtils.parseLongOrZero(orderResp.stoptime))
        waitDialog.getCostView().text = "${orderResp.drivingcost} 元"
    }

    override fun dismissWaitDialog() {
        waitDialog.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the address chooser opened with code 100 and returning 2000 is handled; the extra
        // and its point are unwrapped with !!.
        if (resultCode == 2000 && requestCode == 100) {
            if (data != null) {
                val pointDataString = data.getStringExtra("pointData")!!
                val pointDataBean = CommonConfig.fromJson(pointDataString, XgmddData::class.java)
                // The screen updates before the presenter is asked to change the destination, with
                // latitude, longitude and name as text.
                showDestination(pointDataBean)
                presenter.changeDestination(orderResp.id, pointDataBean.point!!.latitude.toString(), pointDataBean.point!!.longitude.toString(), pointDataBean.name ?: "")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDestination(pointData: XgmddData) {
        tv_mdd.text = "${pointData.name}(点击可修改)"

        // Route search, markers and navigation are all redone for the new end point; the start
        // points stay as set in loadOrderData.
        endPoint = LatLonPoint(pointData.point!!.latitude, pointData.point!!.longitude)
        addStartEndMarkers()
        planDriveRoute(0)

        endNaviPoint = NaviLatLng(pointData.point!!.latitude, pointData.point!!.longitude)
        calculateNaviRoute(startNaviPoint, endNaviPoint)
        refreshNavi()
    }

    override fun onCalculateRouteSuccess(ints: IntArray?) {
        super.onCalculateRouteSuccess(ints)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes back so the driver cannot leave an order in service with the key.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onLocationChange(p0: AMapNaviLocation?) {
        if (carMarkerController != null && p0 != null) {
            // Moves the car marker with the reported coordinate and bearing.
            carMarkerController!!.update(mAMapNaviView.map, LatLng(p0.coord.latitude, p0.coord.longitude), p0.bearing)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onNaviInfoUpdate(p0: NaviInfo?) {
        super.onNaviInfoUpdate(p0)
        // The bitmap icon is preferred; without it the view falls back to the icon type.
        if (p0!!.iconBitmap != null) {
            icon_next_turn_tip.setImageBitmap(p0.iconBitmap)
        } else {
            icon_next_turn_tip.iconType = p0.iconType
        }
        text_next_road_name.text = p0.nextRoadName
        text_next_road_distance.text = DistanceFormatter.format(p0.curStepRetainDistance)
        tv_sy_juli.text = "剩余" + DistanceFormatter.format(p0.pathRetainDistance)
        // Feeds remainKm for mileage reports: 12345 m becomes about 12.3. Minutes use integer
        // division, so 130 s shows 2.
        remainKm = ConvertUtils.formatOneDecimal(p0.pathRetainDistance.toDouble() / 1000).toString()
        tv_sy_time.text = "剩余" + p0.pathRetainTime / 60 + "分钟"
    }

    /**
     * 订单开启电子驿栏时添加地理围栏
     */
    private fun showElectronicFence() {
        // Geofences are added only when the order's fence flag is "A" and fence points are saved.
        if (orderResp.electronicFence == "A"
            && AppPrefs2.getPointsItems() != null
        ) {
            presenter.addGeoFences(this, AppPrefs2.getPointsItems()!!)
        }
    }
}
