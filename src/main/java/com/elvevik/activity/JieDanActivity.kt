/*
 * Shows an accepted order on a map and lets the driver act on it. initArgs parses the order JSON
 * from the intent and fills the text views. initMap places markers at the driver's stored location
 * and the order's appointment coordinates, then starts an asynchronous walk or ride route search.
 * The route callbacks draw the first returned path and show its duration and distance. Cancel and
 * start actions go to OrderPresenter, which reports back through onCancelSuccess or
 * navigateToWaitCustomer; both finish the screen, and the back key is swallowed.
 */
package com.elvevik.activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.RouteSearch.FromAndTo
import com.amap.api.services.route.RouteSearch.RideRouteQuery
import com.amap.api.services.route.RouteSearch.WalkRouteQuery
import com.amap.api.services.route.WalkRouteResult
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.base.ui.TitleBar
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.OrderResp
import com.elvevik.map.RideRouteOverlay
import com.elvevik.map.WalkRouteOverlay
import com.elvevik.presenter.order.OrderPresenter
import com.elvevik.presenter.order.OrderView
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DistanceTimeFormatter
import com.elvevik.util.PhoneDialer
import com.elvevik.util.StringUtils
import com.elvevik.utils.OrderTextUtils
import kotlinx.android.synthetic.main.activity_jiedan.*
import org.jetbrains.anko.startActivity

/**
 * Acts as OrderView for presenter results and as the route search listener, so every route result
 * arrives in the walk or ride callbacks below.
 */
class JieDanActivity : BaseMvpActivity<OrderPresenter>(), OrderView, RouteSearch.OnRouteSearchListener {
    /**
     * Decides which query searchRoute sends and is forwarded to the navigation screen. It defaults
     * to ride, so the first search made by initMap is a ride route.
     */
    private var routeType: Int = ROUTE_TYPE_RIDE
    /**
     * Only STATE_COLLAPSED and STATE_EXPANDED are ever assigned, and the panel starts collapsed.
     */
    private var panelState: Int = STATE_COLLAPSED
    private lateinit var orderResp: OrderResp
    private lateinit var aMap: AMap
    private lateinit var startPoint: LatLonPoint
    private lateinit var endPoint: LatLonPoint
    /**
     * These two are assigned only inside the route callbacks, and only when the search returns at
     * least one path.
     */
    private lateinit var walkRouteResult: WalkRouteResult
    private lateinit var rideRouteResult: RideRouteResult
    private lateinit var routeSearch: RouteSearch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jiedan)
        presenter = OrderPresenter()
        // initArgs must run before initMap, because initMap reads orderResp, startPoint and
        // endPoint, which are lateinit and throw if read before assignment.
        presenter.setView(this)
        //初始化参数
        initArgs()
        //初始化UI
        initMap(savedInstanceState)
        //设置监听
        bindClickListeners()
    }

    private fun initMap(savedInstanceState: Bundle?) {
        tv_jiedan_adress.text = orderResp.appointmentPlace
        // The MapView must receive onCreate with the saved state before its map is read on the
        // next line.
        jiedan_mapview.onCreate(savedInstanceState)
        aMap = jiedan_mapview.map
        routeSearch = RouteSearch(this)
        routeSearch.setRouteSearchListener(this)

        // 添加起点和终点标记
        aMap.addMarker(MarkerOptions().position(DistanceTimeFormatter.toLatLng(startPoint)))
            .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.start))

        // These start and end markers do not last: aMap.clear() runs at the top of each route
        // callback and removes them when any result arrives.
        aMap.addMarker(MarkerOptions().position(DistanceTimeFormatter.toLatLng(endPoint)))
            .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.end))

        // The 0 is the query mode handed to the AMap query. Walk versus ride is chosen by the
        // routeType field.
        searchRoute(0)
    }

    private fun bindClickListeners() {
        tv_zhuanpai.setOnClickListener {
            // A "B" value does nothing. "A", any other value and a null value all open the driver
            // list with the order JSON.
            val mode =   AppPrefs2.getAdminParams()?.paraname60
            when(mode){
                "B"->{
                }
                "A"->{
                    startActivity<ZhuanPaiDriverListActivity>("orderresp" to  orderResp.toJson())
                }
                else->{
                    startActivity<ZhuanPaiDriverListActivity>("orderresp" to  orderResp.toJson())
                }
            }
        }

        tv_quxiao.setOnClickListener {
            // Cancelling only happens after confirmation. A successful cancel comes back through
            // onCancelSuccess, which closes this screen.
            val builder =  AlertDialog.Builder(this)
            builder.setMessage("确定要取消订单吗？")
            builder.setCancelable(true)

            builder.setPositiveButton(
                "确定"
            ) { dialog, id ->
                presenter.cancelOrder(orderResp)
            }

            builder.setNegativeButton(
                "取消"
            ) { _, _ -> }

            val alert11 = builder.create();
            alert11.show();

        }
        bt_daoda.setOnClickListener {
            // The presenter answers through navigateToWaitCustomer, which moves to the waiting
            // screen and finishes this one.
            presenter.startOrder(orderResp)
        }
        bt_daohang.setOnClickListener {
            // Passes the current routeType, 3 for walking or 4 for riding.
            startActivity<WalkOrRideRouteActivity>("ROUTE_TYPE_WALKOrRIDE" to routeType)
        }
        rl_buxing.setOnClickListener {
            // Highlights the walk tab, clears the ride tab and sets the mode. It then searches
            // again, and the callback wipes the map and draws the new route.
            rl_buxing.background = ContextCompat.getDrawable(this, R.drawable.button_chongzhi)
            rl_qixing.background = null
            routeType = ROUTE_TYPE_WALK
            searchRoute(0)
        }

        rl_qixing.setOnClickListener {
            rl_buxing.background = null
            rl_qixing.background = ContextCompat.getDrawable(this, R.drawable.button_chongzhi)
            routeType = ROUTE_TYPE_RIDE
            searchRoute(0)
        }
        iv_call.setOnClickListener {
            // With no virtual number stored, the user gets a toast and no call is placed.
            if(StringUtils.isEmpty(AppPrefs2.getCustomerXuniNum())){

                Toast.makeText(this, "虚拟号为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            PhoneDialer.callPhone(
                this,
                AppPrefs2.getCustomerXuniNum()
            )
        }
        tv_zhankaiOrshouqi.setOnClickListener {
            // The else branch cannot be reached, because panelState only ever holds the two
            // constants.
            when (panelState) {
                STATE_COLLAPSED -> {
                    panelState = STATE_EXPANDED
                    tv_zhankaiOrshouqi.text = "收起"
                    ll_zhankai_view.visibility = View.VISIBLE
                }
                STATE_EXPANDED -> {
                    panelState = STATE_COLLAPSED
                    tv_zhankaiOrshouqi.text = "展开"
                    ll_zhankai_view.visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }


    override fun navigateToWaitCustomer() {
        // Sends the same order JSON under the "order" key, which is the key initArgs reads.
        startActivity<WaitCustomerActivity>("order" to orderResp.toJson())
        finish()
    }

    override fun onCancelSuccess() {
        Toast.makeText(this, "取消订单成功", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * 初始化参数
     */
    private fun initArgs() {
        // If the extra is missing, the null becomes the text "null" through toString before it is
        // parsed.
        orderResp = CommonConfig.fromJson(intent.getStringExtra("order").toString(), OrderResp::class.java)
        // The route starts at the location saved in preferences, not at a live position fix.
        startPoint = LatLonPoint(AppPrefs2.getLatitude(), AppPrefs2.getLongitude())
        // LatLonPoint takes latitude first, so apX is treated as latitude and apY as longitude.
        val apx = orderResp.apX.toDouble()
        val apy = orderResp.apY.toDouble()
        endPoint = LatLonPoint(apx, apy)

        // The passenger number is shown only in masked form. Calls go through the stored virtual
        // number instead.
        tv_chengke_phone.text = StringUtils.maskPhone(orderResp.customerTel)
        tv_date.text = orderResp.displaytime
        tv_qidian.text = orderResp.appointmentPlace
        tv_zhongdian.text = orderResp.destination
        tv_chengke_name.text = orderResp.customerName
        tv_kflx.text = OrderTextUtils.getPayTypeName(orderResp.payment)
        tv_ygfy.text = orderResp.estimatedcost
        tv_ddly.text = OrderTextUtils.getOrderSourceName(orderResp.orderSource)
        tv_ddbh.text = orderResp.orderCode
        tv_ddbz.text = orderResp.remark
    }

    override fun onResume() {
        // Each lifecycle event is forwarded to the MapView before the superclass handles it.
        jiedan_mapview.onResume()
        super.onResume()
    }

    override fun onPause() {
        jiedan_mapview.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        jiedan_mapview.onDestroy()
        super.onDestroy()
    }

    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {
    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
        // Clearing happens before errorCode is checked. A failed search therefore leaves an empty
        // map while tv_juli keeps its previous text.
        aMap.clear()
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.paths != null) {
                if (result.paths.size > 0) {
                    walkRouteResult = result
                    // Only the first path is drawn, even when several paths are returned.
                    val walkPath = walkRouteResult.paths[0]
                    if (walkPath == null) {
                        return
                    }
                    val walkRouteOverlay = WalkRouteOverlay(
                        this, aMap, walkPath,
                        walkRouteResult.startPos,
                        walkRouteResult.targetPos
                    )
                    // Removing the overlay first keeps it from drawing twice if it was already
                    // added.
                    walkRouteOverlay.removeFromMap()
                    walkRouteOverlay.addToMap()
                    walkRouteOverlay.zoomToSpan()

                    // toInt truncates the values, so a distance of 1234.7 becomes 1234. The label
                    // has the form duration(distance), with both parts built by
                    // DistanceTimeFormatter.
                    val dis = walkPath.distance.toInt()
                    val dur = walkPath.duration.toInt()
                    val des = DistanceTimeFormatter.formatDuration(dur) + "(" + DistanceTimeFormatter.formatDistance(dis) + ")"
                    tv_juli.text = des
                } else if (result.paths == null) {

                }

            }
        }

    }

    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
        // Follows the same steps as the walk callback, but with a ride path and RideRouteOverlay.
        aMap.clear()
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.paths != null) {
                if (result.paths.size > 0) {
                    rideRouteResult = result
                    val ridePath = rideRouteResult.paths[0]
                    if (ridePath == null) {
                        return
                    }
                    val rideRouteOverlay = RideRouteOverlay(
                        this, aMap, ridePath,
                        this.rideRouteResult.startPos,
                        this.rideRouteResult.targetPos
                    )
                    rideRouteOverlay.removeFromMap()
                    rideRouteOverlay.addToMap()
                    rideRouteOverlay.zoomToSpan()

                    val dis = ridePath.distance.toInt()
                    val dur = ridePath.duration.toInt()
                    val des = DistanceTimeFormatter.formatDuration(dur) + "(" + DistanceTimeFormatter.formatDistance(dis) + ")"
                    tv_juli.text = des

                } else if (result.paths == null) {

                }

            }
        }

    }

    /**
     * The parameter shadows the field. this.routeType chooses a walk or ride query, while the
     * parameter becomes the query's mode. If the field holds any other value, no query is sent and
     * the callbacks never fire.
     */
    fun searchRoute(routeType: Int) {
        val fromAndTo = FromAndTo(startPoint, endPoint)
        if (this.routeType == ROUTE_TYPE_WALK) {// 步行规划
            val query = WalkRouteQuery(fromAndTo, routeType)
            // The call returns immediately, and the result is delivered to onWalkRouteSearched on
            // this listener.
            routeSearch.calculateWalkRouteAsyn(query)// 异步路径规划步行模式查询
        } else if (this.routeType == ROUTE_TYPE_RIDE) {// 骑车规划
            val query = RideRouteQuery(fromAndTo, routeType)
            routeSearch.calculateRideRouteAsyn(query)// 异步路径规划骑行模式查询

        }
    }

    override fun isRegisterEvents(): Boolean {
        // Tells the base activity to register this screen for events.
        return true
    }

    override fun createTitleBar(): TitleBar? {
        // A null title bar means the base activity shows no title bar on this screen.
        return null
    }

    override fun onClose() {
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Swallowing back means the screen closes only through finish in onClose, onCancelSuccess
        // or navigateToWaitCustomer.
        when (keyCode) {
            // 屏蔽返回键
            KeyEvent.KEYCODE_BACK ->
                return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * These numbers serve only as local identifiers. Route types and panel states are compared
         * only with each other.
         */
        private const val ROUTE_TYPE_WALK = 3
        private const val ROUTE_TYPE_RIDE = 4
        private const val STATE_COLLAPSED = 1
        private const val STATE_EXPANDED = 2
    }

}
