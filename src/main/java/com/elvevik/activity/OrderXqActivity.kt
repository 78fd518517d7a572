/*
 * Shows one order's details and the GPS track recorded for it on an AMap map, and lets the driver
 * record a cash payment. onCreate decodes the order from a JSON intent extra, and initData turns
 * its service-start and travel-end times into milliseconds. showOrderDetails fills the fee labels,
 * and queryTrack fetches one page of history points that drawRoute draws. The map view gets each
 * lifecycle callback forwarded to it. Confirming cash payment calls finishOrder, which posts the
 * order id and closes the screen when the server answers code 200.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.track.AMapTrackClient
import com.amap.api.track.query.entity.Point
import com.amap.api.track.query.entity.TrackPoint
import com.amap.api.track.query.model.HistoryTrackRequest
import com.amap.api.track.query.model.HistoryTrackResponse
import com.amap.api.track.query.model.QueryTerminalRequest
import com.amap.api.track.query.model.QueryTerminalResponse
import com.elvevik.R
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.common.BaseApplication
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.PostOrderIdReq
import com.elvevik.net.TrackEventAdapter
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DateUtils
import com.elvevik.util.DialogManager
import com.elvevik.util.NetworkChecker
import com.elvevik.util.PhoneDialer
import com.elvevik.utils.ConvertUtils
import com.elvevik.utils.OrderTextUtils
import com.elvevik.widgets.ConfirmDialog
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlin.math.ceil

class OrderXqActivity : BaseUiActivity() {

    /**
     * Set once in onCreate from the intent extra; every other method reads it, so none of them may
     * run before that line.
     */
    private lateinit var orderResp: OrderResp
    private lateinit var aMapTrackClient: AMapTrackClient
    /**
     * Millisecond bounds of the track query, written by initData; they stay 0 until it runs.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * What drawRoute put on the map; it removes the earlier page's lines and markers first.
     */
    private val polylines = mutableListOf<Polyline>()
    /**
     * Start and end markers from the latest drawRoute call; there are at most two, because
     * drawRoute clears the list before adding.
     */
    private val markers = mutableListOf<Marker>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_order_xq)
        titleBar?.setTitle("订单详情")

        // If the extra is absent, getStringExtra gives null and toString() turns it into the text
        // "null", which is what fromJson then receives.
        orderResp = CommonConfig.fromJson(intent.getStringExtra("orderResp").toString(), OrderResp::class.java)

        // The map view needs onCreate with the saved state before its map is used; the other
        // lifecycle overrides below forward to it in the same way.
        findViewById<TextureMapView>(R.id.activity_track_search_map).onCreate(savedInstanceState)
        // initData must run before queryTrack, because the track request reads startTime and
        // endTime, which would otherwise still be 0.
        initData()
        showOrderDetails()
        queryTrack(1)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        // 电话
        findViewById<ImageView>(R.id.iv_orderxq_call).setOnClickListener {
            PhoneDialer.callPhone(this@OrderXqActivity, orderResp.customerTel)
        }

        // 轨迹筛选
        findViewById<Button>(R.id.bt_one).setOnClickListener { queryTrack(1) }
        findViewById<Button>(R.id.bt_two).setOnClickListener { queryTrack(2) }
        findViewById<Button>(R.id.bt_three).setOnClickListener { queryTrack(3) }

        // 已现金收款
        findViewById<Button>(R.id.bt_shoukuan).setOnClickListener {
            // Only onConfirm is handled, so dismissing the dialog leaves the order untouched.
            DialogManager.instance.showLoadingDialog(this@OrderXqActivity, "是否已经现金收款?", object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    finishOrder()
                }
            })
        }
    }

    /**
     * Runs two nested async calls: it first looks up the terminal for the driver id under service
     * 199035, then queries that terminal's history track for the given page. The nesting
     * guarantees the terminal id is known before the second request is built. When the terminal
     * lookup is not successful, no message is shown.
     */
    private fun queryTrack(page: Int) {
        val carname = AppPrefs2.instance.driverId
        // Fetched again on every call, so the field holds the client used by the latest query.
        aMapTrackClient = BaseApplication.getTrackClient()
        // 199035 为轨迹服务 ID
        aMapTrackClient.queryTerminal(QueryTerminalRequest(199035L, carname), object : TrackEventAdapter() {
            override fun onQueryTerminalCallback(response: QueryTerminalResponse) {
                if (response.isSuccess) {
                    if (response.isTerminalExist) {
                        val terminalId = response.tid
                        // The time window comes from initData, and the page comes from whichever
                        // button or onCreate called this method.
                        val mHistoryTrackRequest = HistoryTrackRequest(199035L, terminalId, startTime,
                                endTime, 1, 1, 5000, 0, page, 100, "")
                        aMapTrackClient.queryHistoryTrack(mHistoryTrackRequest, object : TrackEventAdapter() {
                            override fun onHistoryTrackCallback(response: HistoryTrackResponse) {
                                if (response.isSuccess) {
                                    val historyTrack = response.historyTrack
                                    // A null track or zero points gives only a toast, and whatever
                                    // route an earlier page drew stays on the map.
                                    if (historyTrack == null || historyTrack.count == 0) {
                                        Toast.makeText(this@OrderXqActivity, "未获取到轨迹点", Toast.LENGTH_SHORT).show()
                                    } else {
                                        val list = historyTrack.points
                                        drawRoute(list, historyTrack.startPoint, historyTrack.endPoint)
                                    }
                                } else {
                                    Toast.makeText(this@OrderXqActivity, "查询历史轨迹点失败" + response.errorMsg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                    } else {
                        Toast.makeText(this@OrderXqActivity, "Terminal不存在", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun showOrderDetails() {
        findViewById<TextView>(R.id.tv_orderxq_ddbh).text = "订单编号:" + orderResp.orderCode
        findViewById<TextView>(R.id.tv_orderxq_ckxm).text = "乘客姓名:" + orderResp.customerName
        findViewById<TextView>(R.id.tv_orderxq_khlx).text = "支付方式:" + OrderTextUtils.getPayTypeName(orderResp.payment)
        findViewById<TextView>(R.id.tv_orderxq_allmoney).text = "总金额 "+orderResp.totalAmount  + "元"
        // The total waiting fee adds the before-driving and mid-trip costs; for example, 3.5 and 2
        // give 5.5, shown as "5.5 元".
        val waitCostText = ConvertUtils.parseDoubleOrZero(orderResp.waitingCost) + ConvertUtils.parseDoubleOrZero(orderResp.drivingcost)
        findViewById<TextView>(R.id.tv_yuanchengfei_money).text = ConvertUtils.parseDoubleOrZero(orderResp.remotefeeFence).toString() + "元"
        findViewById<TextView>(R.id.tv_orderxq_allwaitmoney).text = "$waitCostText 元"
        findViewById<TextView>(R.id.tv_beginWaitTime).text = "开车前等候（" + orderResp.beforetime + "秒)"
        findViewById<TextView>(R.id.tv_beginWaitMoney).text = orderResp.waitingCost.toString() + "元"
        findViewById<TextView>(R.id.tv_ZhongtuWait_time).text = "中途等候（" + orderResp.stoptime + "秒)"
        findViewById<TextView>(R.id.tv_ZhongtuWait_money).text = orderResp.drivingcost.toString() + "元"
        findViewById<TextView>(R.id.tv_orderxq_ohtherMoney).text = orderResp.otherCost.toString() + "元"
        findViewById<TextView>(R.id.tv_orderxq_youhuiquan).text = orderResp.discountCost.toString() + "元"

        // "A" fills the mileage-based labels and "B" the hourly ones; any other value leaves these
        // labels as the layout defines them.
        when (orderResp.typedriving) {
            "A" -> {
                findViewById<TextView>(R.id.tv_all_licheng).text = "里程费（共" + orderResp.actualMileage + "公里）"
                findViewById<TextView>(R.id.tv_all_lichengmoney).text = orderResp.mileageCost.toString() + "元"
                findViewById<TextView>(R.id.tv_qibu_licheng).text = "起步价（" + orderResp.basicmileage + "公里内）"
                findViewById<TextView>(R.id.tv_qibu_licheng_money).text = orderResp.startingprice.toString() + "元"
                findViewById<TextView>(R.id.tv_weilanlicheng).text = "超出围栏里程（共" + ConvertUtils.parseDoubleOrZero(orderResp.addmileageFence) + "公里)"
                findViewById<TextView>(R.id.tv_weilanlicheng_money).text = "" + ConvertUtils.parseDoubleOrZero(orderResp.addfeesFence) + "元"
            }
            "B" -> {
                findViewById<TextView>(R.id.tv_all_licheng).text = "计时费(共" + ConvertUtils.parseDoubleOrZero(orderResp.drivingtimeinfence) + "小时)"
                findViewById<TextView>(R.id.tv_all_lichengmoney).text = orderResp.mileageCost.toString() + "元"
                findViewById<TextView>(R.id.tv_qibu_licheng).text = "起步价（1小时内）"
                findViewById<TextView>(R.id.tv_qibu_licheng_money).text = orderResp.startingprice.toString() + "元"

                val totalMileage = ConvertUtils.parseDoubleOrZero(orderResp.actualMileage)
                val withinMileage = ConvertUtils.parseDoubleOrZero(orderResp.mileagewithinfence)
                // The out-of-fence distance is the total minus the within-fence distance. It is
                // rounded up before being multiplied by the per-unit fee, but the label shows the
                // unrounded value. For example, 12.3 minus 10 is about 2.3; ceil gives 3, and with
                // a fee of 5 the money shown is 15.0.
                val tempWeilanLicheng = totalMileage - withinMileage
                val weilanLicheng = ceil(tempWeilanLicheng)
                val tempWeilanMoney = weilanLicheng * ConvertUtils.parseDoubleOrZero(orderResp.addfeesFence)

                findViewById<TextView>(R.id.tv_weilanlicheng).text = "超出围栏里程（共$tempWeilanLicheng 公里)"
                findViewById<TextView>(R.id.tv_weilanlicheng_money).text = "$tempWeilanMoney 元"
            }
        }
    }

    /**
     * Converts the two order times into query bounds and decides whether the cash button is shown.
     */
    private fun initData() {
        startTime = DateUtils.instance.parseToMillis(orderResp.servicestarttime)
        endTime = DateUtils.instance.parseToMillis(orderResp.travelendtime)

        Log.e("hahahaha", "begin" + startTime + " Over" + endTime + " driverId" + AppPrefs2.instance.driverId)

        // Only status "C" reveals the cash button; for other statuses it keeps the layout's
        // visibility.
        if (orderResp.orderStatus == "C") {
            findViewById<Button>(R.id.bt_shoukuan).visibility = View.VISIBLE
        }
    }

    /**
     * Removes the previous page's overlays, then adds a green start marker and a blue end marker
     * when each has a location. It joins all points, in list order, into one blue polyline and
     * moves the camera to fit them.
     */
    private fun drawRoute(trackPoints: List<Point>, start: TrackPoint?, end: TrackPoint?) {
        polylines.forEach { it.remove() }
        polylines.clear()
        markers.forEach { it.remove() }
        markers.clear()
        // The bounds include only the track points, not the markers, so a start or end point
        // outside the line can fall off-screen.
        val boundsBuilder = LatLngBounds.Builder()
        val polylineOptions = PolylineOptions()
        polylineOptions.color(Color.BLUE).width(20f)

        start?.let { startPoint ->
            startPoint.location?.let { point ->
                val startLatLng = LatLng(point.lat, point.lng)
                val startMarker = MarkerOptions()
                        .position(startLatLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                markers.add(findViewById<TextureMapView>(R.id.activity_track_search_map).map.addMarker(startMarker))
            }
        }

        end?.let { endPoint ->
            endPoint.location?.let { point ->
                val endLatLng = LatLng(point.lat, point.lng)
                val endMarker = MarkerOptions()
                        .position(endLatLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                markers.add(findViewById<TextureMapView>(R.id.activity_track_search_map).map.addMarker(endMarker))
            }
        }

        for (trackPoint in trackPoints) {
            val latitude = trackPoint.lat
            val longitude = trackPoint.lng
            val latLng = LatLng(latitude, longitude)
            polylineOptions.add(latLng)
            boundsBuilder.include(latLng)
        }

        val polyline = findViewById<TextureMapView>(R.id.activity_track_search_map).map.addPolyline(polylineOptions)
        polylines.add(polyline)
        // The value 30 is the padding in pixels kept between the fitted bounds and the map edge.
        findViewById<TextureMapView>(R.id.activity_track_search_map).map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 30))
    }

    /**
     * This and the three overrides below forward the activity lifecycle to the TextureMapView,
     * which the map SDK requires to manage its rendering and state.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<TextureMapView>(R.id.activity_track_search_map).onDestroy()
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextureMapView>(R.id.activity_track_search_map).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<TextureMapView>(R.id.activity_track_search_map).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<TextureMapView>(R.id.activity_track_search_map).onSaveInstanceState(outState)
    }

    /**
     * Posts the order id as paid in cash. With no network it returns at once, without a message or
     * the loading dialog.
     */
    private fun finishOrder() {
        if (!NetworkChecker.isNetworkAvailable(this@OrderXqActivity)) {
            return
        }
        showLoadingDialog(" 请稍后")
        val req = PostOrderIdReq()
        req.orderid = orderResp.id

        ApiClient.instance.create(DriverApi::class.java).payByCash(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<BaseNoDataResp>() {
                    // A network or parsing failure shows a generic server error and clears the
                    // loading dialog, and the screen stays open.
                    override fun onError(e: Throwable) {
                        Toast.makeText(this@OrderXqActivity, "服务器错误", Toast.LENGTH_SHORT).show()
                        dismissLoading()
                    }

                    override fun onCompleted() {
                    }

                    // Any non-200 code shows the server's message and keeps the screen open, so
                    // the driver can try again.
                    override fun onNext(baseResponse: BaseNoDataResp) {
                        dismissLoading()
                        when (baseResponse.code) {
                            200 -> finish()
                            else -> Toast.makeText(this@OrderXqActivity, baseResponse.msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }
}
