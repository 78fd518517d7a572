/*
 * Opens a walking or riding navigation screen from the phone's saved position to the stored
 * order's point. The route type comes from the launching intent, the start from AppPrefs2 latitude
 * and longitude, and the end from the order's apX and apY. onCreate sets both points before it
 * wires up the AMap navi view. Once the navigation engine reports it is ready, the matching route
 * is requested. When a route is calculated, navigation starts straight away.
 */
package com.elvevik.activity

import android.os.Bundle
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.model.NaviLatLng
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseMapActivity
import com.elvevik.data.procotol.OrderResp
import com.elvevik.util.AppPrefs2

class WalkOrRideRouteActivity : BaseMapActivity() {

    /**
     * lateinit, so it must be set in initRoutePoints before onInitNaviSuccess asks for a route.
     */
    private lateinit var mEndPoint: NaviLatLng

    private lateinit var mStartPoint: NaviLatLng

    // 3 步行, 4 骑行
    private var routeType = 3

    private lateinit var orderResp: OrderResp;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walkroute)
        getTitleBar()?.setTitle("导航中")
        initRoutePoints()
        initNaviView(savedInstanceState)
    }

    private fun initRoutePoints() {
        // Defaults to 3 (walking) when the extra is absent; any value other than 3 or 4 means
        // onInitNaviSuccess requests no route.
        routeType = intent.getIntExtra(
            "ROUTE_TYPE_WALKOrRIDE",
            3
        )
        orderResp = AppPrefs2.order
        val startLatitude = AppPrefs2.latitude
        val startLongitude = AppPrefs2.longitude
        mStartPoint = NaviLatLng(startLatitude, startLongitude)
        // apX is used as the latitude and apY as the longitude.
        var endLatitude = orderResp.apX
        var endLongitude = orderResp.apY
        mEndPoint = NaviLatLng(endLatitude.toDouble(), endLongitude.toDouble())
    }

    private fun initNaviView(bundle: Bundle?) {
        val naviView: AMapNaviView = findViewById(R.id.navi_view)
        setNaviView(naviView)
        // The saved-state bundle is forwarded so the map view follows the activity lifecycle.
        getNaviView().onCreate(bundle)
        getNaviView().setAMapNaviViewListener(this)
        // Only walking changes the navi mode; riding keeps the view's default.
        if (routeType == 3) {
            getNaviView().setNaviMode(1)
        }
    }

    /**
     * Routes are requested here, not in onCreate, because the navigation engine must be ready
     * first.
     */
    override fun onInitNaviSuccess() {
        super.onInitNaviSuccess()
        if (routeType == 3) {
            getAMapNavi().calculateWalkRoute(mStartPoint, mEndPoint);
        } else if (routeType == 4) {
            getAMapNavi().calculateRideRoute(mStartPoint, mEndPoint); //骑行路径规划
        }
    }

    /**
     * Navigation starts as soon as any route succeeds; routeIds is not inspected.
     */
    override fun onCalculateRouteSuccess(routeIds: IntArray?) {
        super.onCalculateRouteSuccess(routeIds)
        getAMapNavi().startNavi(1);
    }

    override fun isRegisterEvents(): Boolean {
        return true
    }

}
