/*
 * Shows a map around the device's position and marks nearby people returned by the server; tapping
 * one of their markers opens a contact dialog with a call button. onCreate builds the dialog, the
 * map and an optional stored area polygon. Enabling my-location makes the map call activate, whose
 * location client feeds onLocationChanged; that draws a screen-pinned count marker and then stops
 * locating. Each time the camera stops, onCameraChangeFinish starts both a reverse geocode and a
 * nearby-team request for the new centre. The request callback stores nearbyCount and replaces the
 * people markers, and the geocode callback redraws the count marker with whatever count is stored
 * at that moment.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.huayanglaobindriver.R
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.NearbyTeamListResp
import com.elvevik.data.procotol.NearbyTeamResp
import com.elvevik.util.AppPrefs2
import com.elvevik.util.PhoneDialer
import com.elvevik.utils.ConvertUtils
import com.elvevik.utils.ViewUtils
import com.elvevik.widgets.MarkerInfoDialog
import kotlinx.android.synthetic.main.activity_fujinzhanyou.*

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 附近战友
 */
class FujinZhanyouActivity :
        BaseUiActivity(),
        AMap.OnMarkerClickListener,
        AMap.OnMapLoadedListener,
        AMap.OnMapClickListener,
        LocationSource,
        AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener,
        AMap.OnCameraChangeListener {
    
    private var aMap: AMap? = null
    private var currentLatLng: LatLng? = null // 地图中心的经纬度
    private var myLocation: AMapLocation? = null//定位结果
    private var onLocationChangedListener: LocationSource.OnLocationChangedListener? = null
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    private var markerOptions: MarkerOptions? = null
    /**
     * The single count marker pinned to a screen position; showTuodongMarker removes it before
     * adding a new one, so at most one exists at a time.
     */
    private var tuodongMarker: Marker? = null
    private var markers: ArrayList<Marker>? = null
    private lateinit var tuodongView: View
    lateinit var tv_tuodong_content: TextView
    private lateinit var geocoderSearch: GeocodeSearch
    /**
     * Last formatted address from a successful reverse geocode, which is also passed on to
     * showTuodongMarker.
     */
    private var address: String = ""
    private lateinit var fujinzhanyouDialog: MarkerInfoDialog
    /**
     * Count text from the latest nearby-team response. It is empty until the first response
     * arrives, so the label then reads with no number, and it becomes "0" when the response is
     * null or its code is not 200.
     */
    private var nearbyCount: String = ""
    
    /**
     * Must run before any marker can be clicked, because onMarkerClick uses this lateinit dialog;
     * onCreate calls it before initMap registers the click listener.
     */
    fun initDialog() {
        fujinzhanyouDialog = MarkerInfoDialog(this)
    }
    
    // 地图指针点击事件
    override fun onMarkerClick(marker: Marker?): Boolean {
        // A null marker skips the dialog, and the method still returns true.
        marker?.run {
            // The snippet holds the JSON written by addNearbyMarkers, so only those markers
            // produce a dialog here; the drag marker has none.
            val fromJson = CommonConfig.fromJson(marker.snippet ?: return true, NearbyTeamListResp::class.java)
            // The dialog is reused, so each click overwrites its fields and replaces the call
            // listener, which makes the button dial the tel of the marker tapped last.
            fujinzhanyouDialog.run {
                getNameView().setText(fromJson.name)
                getJialingView().setText(fromJson.age)
                getPhoneView().setText(fromJson.tel)
                ViewUtils.loadImage(getAvatarView(), fromJson.url)
                getCallLayout().setOnClickListener {
                    PhoneDialer.callPhone(this@FujinZhanyouActivity, fromJson.tel)
                }
            }
            fujinzhanyouDialog.show()
        }
        // Returning true marks the click as consumed, so the map does not run its own default
        // marker-click handling.
        return true
    }
    
    /**
     * 请求附近战友列表
     */
    fun getNearbyTeam(lat: String, lng: String) {
        // The request runs on the io scheduler while onNext is delivered on the main thread, which
        // is where addNearbyMarkers touches the map.
        ApiClient.instanceLazy.createService(DriverApi::class.java)
                .getNearbyTeam(AppPrefs2.instance.getDriverId(), lat, lng)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<BaseResp<NearbyTeamResp>>() {
                    override fun onCompleted() {
                    }
                    
                    override fun onError(e: Throwable?) {
                    }
                    
                    override fun onNext(t: BaseResp<NearbyTeamResp>?) {
                        // Example: a response with code 200 and a null num gives "0"; a response
                        // with code 500 also gives "0".
                        nearbyCount = if (t != null && t.code == 200) t.data.num ?: "0" else "0"
                        val listi = t?.data?.listi
                        addNearbyMarkers(listi)
                    }
                })
    }
    
    /**
     * 显示屏幕上所有附近战友的marker
     */
    @SuppressLint("SetTextI18n")
    private fun addNearbyMarkers(listBean: List<NearbyTeamListResp>?) {
        // Clearing first makes each response replace the earlier people markers instead of adding
        // to them.
        clearMarkers()
        markers?.clear()
        listBean?.run {
            for (i in this.indices) {
                // The layout is inflated without attaching it to mapView; it only serves as the
                // source for the marker's bitmap icon.
                val fujinzhanyouView = LayoutInflater.from(this@FujinZhanyouActivity)
                        .inflate(R.layout.layout_location_fujinzhanyou_img, mapView, false)
                markerOptions = MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromView(fujinzhanyouView))
                        .position(LatLng(ConvertUtils.parseDoubleOrZero(this[i].otherServiceX), ConvertUtils.parseDoubleOrZero(this[i].otherServiceY)))
                        .title("")
                        .snippet(this[i].toJson())
                        .draggable(false)
                val addMarker = aMap!!.addMarker(markerOptions)
                // Tags become "clearmarkString0", "clearmarkString1" and so on; clearMarkers
                // removes markers by checking for a String tag.
                addMarker.`object` = "clearmarkString$i"
                markers?.add(addMarker)
            }
        }
        mapView.invalidate() //刷新地图
    }
    
    /**
     * 清除当前地图上的List<Marker>
     */
    private fun clearMarkers() {
        // Only markers carrying a String object are removed. The count marker is never given one
        // in this class, so it survives a refresh.
        for (marker in aMap!!.mapScreenMarkers) {
            if (marker.`object` is String) {
                marker.remove()
            }
        }
        mapView.invalidate() //刷新地图
    }
    
    /**
     * 响应地图逆地理编码
     */
    private fun regeocode(latlng: LatLng) {
        // point parameter: the LatLonPoint associated with the nearest address being retrieved
        val latLonPoint = LatLonPoint(latlng.latitude, latlng.longitude)
        // 500 is the search radius around the point, and GeocodeSearch.AMAP states the coordinate
        // system. The result arrives asynchronously in onRegeocodeSearched through the listener
        // that initMap registers.
        val query = RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP)
        geocoderSearch.getFromLocationAsyn(query)  //逆地理编码查询
    }
    
    /**
     * 初始化AMap对象
     */
    private fun initMap(savedInstanceState: Bundle?) {
        // MapView needs onCreate before its map is read on the next lines, and it gets the saved
        // state so the map can restore itself.
        mapView.onCreate(savedInstanceState)
        geocoderSearch = GeocodeSearch(this)
        aMap = mapView.map
        aMap?.setOnMapLoadedListener(this)
        aMap?.setOnMarkerClickListener(this)
        aMap?.setOnMapClickListener(this)
        
        // Registering this activity as the location source is what makes the map call activate and
        // deactivate once my-location is enabled.
        aMap?.setLocationSource(this)
        aMap?.setOnCameraChangeListener(this)
        geocoderSearch.setOnGeocodeSearchListener(this)
        
        //设置自定义小蓝点
        val myLocationStyle = MyLocationStyle()
        //设置小蓝点的图标
        val locationSource = LayoutInflater.from(this).inflate(R.layout.layout_location_me_icon, mapView, false)
        // 定位的小图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(locationSource))
        // 精度范围圆形填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        // 精度范围圆形边框宽度
        myLocationStyle.strokeWidth(0f)
        // An anchor of (0.5, 0.7) places the icon so that the point 50% across and 70% down it
        // sits on the located position.
        val anchorX = 0.5f//横向偏移量
        val anchorY = 0.7f//竖向偏移量
        myLocationStyle.anchor(anchorX, anchorY)
        // The fully transparent fill and the zero stroke width leave the accuracy circle
        // invisible.
        aMap?.myLocationStyle = myLocationStyle
        // 设置地图的缩放级别
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(17.5f))
        aMap?.addCircle(CircleOptions().radius(20.0))
        val uiSettings = aMap!!.uiSettings//初始化UI设置对象
        uiSettings.isMyLocationButtonEnabled = true//设置默认定位按钮是否显示
        // Enabling my-location last means the style and source set above are already in place when
        // the map calls activate.
        aMap?.isMyLocationEnabled = true //最后需要调用显示可见
    }
    
    /**
     * 绘制区域图像
     */
    private fun initPolygon() {
        // A null or empty list draws nothing. Otherwise the stored points, in their order, form
        // one polygon with a 15-pixel border and a fill of alpha 1 out of 255, which is almost
        // transparent.
        val pointsItems = AppPrefs2.instance.getPointsItems()
        if (pointsItems != null && pointsItems.size > 0) {
            val list = mutableListOf<LatLng>()
            for (i in pointsItems.indices) {
                list.add(LatLng(pointsItems[i].lat, pointsItems[i].lon))
            }
            aMap!!.addPolygon(
                    PolygonOptions()
                            .addAll(list)
                            .strokeWidth(15f)
                            .strokeColor(resources.getColor(R.color.fx_bg))
                            .fillColor(Color.argb(1, 1, 1, 1)))
        }
    }
    
    /**
     * 显示
     */
    @SuppressLint("SetTextI18n")
    fun showTuodongMarker(latLng: LatLng, currentCity: String, address: String) {
        tuodongMarker?.remove() //先移除上次的marker,再重新添加
        // The marker is pinned to screen pixels rather than map coordinates. Example: on a
        // 1080x1920 display this gives x = 535 and y = 800, a little above the centre.
        val width = windowManager.defaultDisplay.width / 2 - 5
        val height = windowManager.defaultDisplay.height / 2 - 160
        markerOptions = MarkerOptions()
        markerOptions!!.draggable(true)
        tuodongView = LayoutInflater.from(this).inflate(R.layout.layout_location_tuodong_icon, mapView, false)
        tv_tuodong_content = tuodongView.findViewById<View>(R.id.tv_tuodong_content) as TextView
        // The label reads nearbyCount as it stands at call time, so it shows the last stored
        // response, not the request that the current camera move has just started.
        tv_tuodong_content.text = "附近有${nearbyCount}名老兵"
        markerOptions!!.icon(BitmapDescriptorFactory.fromView(tuodongView))
                .anchor(0.5f, 0.7f)
        tuodongMarker = aMap?.addMarker(markerOptions)
        tuodongMarker?.position = latLng
        // The pixel position overrides the LatLng set just before, so the marker stays fixed on
        // screen while the map pans beneath it.
        tuodongMarker?.setPositionByPixels(width, height)
        mapView.invalidate()
    }
    
    /**
     * 激活定位
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        onLocationChangedListener = listener
        // Each activation builds a new client, and deactivate and onDestroy stop and release it.
        locationClient = AMapLocationClient(applicationContext)
        //设置定位监听
        locationClient!!.setLocationListener(this)
        locationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式
        locationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置是否需要显示地址信息
        locationOption?.setNeedAddress(true)
        locationOption?.isOnceLocation = false//设置是否单次定位
        
        // 设置是否开启WIFI扫描
        locationOption?.isWifiActiveScan = true
        // 设置是否允许模拟位置
        locationOption?.isMockEnable = false
        // Continuous mode would repeat every 10 * 1000 = 10000 ms, but onLocationChanged stops the
        // client after its first fix with errorCode 0.
        locationOption?.interval = (10 * 1000).toLong()
        locationClient!!.setLocationOption(locationOption)// 给定位客户端对象设置定位参数
        locationClient!!.startLocation()
    }
    
    /**
     * 停止定位
     */
    override fun deactivate() {
        // Dropping the listener makes any later callback in onLocationChanged take the failure
        // branch.
        onLocationChangedListener = null
        if (locationClient != null) {
            locationClient?.stopLocation()
            locationClient?.onDestroy()
        }
    }
    
    /**
     * 定位成功后回调
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        myLocation = aMapLocation
        // A null listener or a null location shows the failure toast, while a non-zero errorCode
        // does nothing. Only errorCode 0 is treated as a fix.
        if (onLocationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.errorCode == 0) {
                // Handing the fix to the map's listener moves the styled my-location icon.
                onLocationChangedListener!!.onLocationChanged(myLocation)
                val latLng = LatLng(aMapLocation.latitude, aMapLocation.longitude)
                val currentCity: String = aMapLocation.city
                val address: String = aMapLocation.address
                showTuodongMarker(latLng, currentCity, address)
                locationClient?.stopLocation()
            }
        } else {
            Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show()
        }
    }
    
    override fun onCameraChange(position: CameraPosition?) {
        Log.e("onRegeocodeSearched", "onCameraChange")
    }
    
    /**
     * 地图移动结束
     */
    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        // The target is the map centre once movement ends; the force-unwraps below assume the
        // camera callback always supplies a position.
        currentLatLng = cameraPosition?.target
        val latitude = currentLatLng!!.latitude
        val longitude = currentLatLng!!.longitude
        Log.e("latitude", "" + latitude.toString())
        Log.e("longitude", "" + longitude.toString())
        // Both requests run in parallel for the same centre, and their callbacks can arrive in
        // either order.
        regeocode(currentLatLng!!)
        getNearbyTeam(latitude.toString(), longitude.toString())
    }
    
    override fun onMapClick(latLng: LatLng?) {
    }
    
    override fun onMapLoaded() {
    }
    
    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
    }
    
    /**
     * 逆地理编码回调
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // Only a successful code with a non-null formatAddress redraws the marker; any other
        // result leaves the existing marker as it is.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result?.regeocodeAddress != null
                    && result.regeocodeAddress.formatAddress != null) {
                address = result.regeocodeAddress.formatAddress
                Log.e("onRegeocodeSearched", "逆地理编码回调得到的地址" + address)
                // 定位可能尚未返回结果
                showTuodongMarker(currentLatLng!!, myLocation?.city ?: "", address)
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before initMap, because mapView comes from this layout.
        setContentView(R.layout.activity_fujinzhanyou)
        titleBar?.setTitle(getString(R.string.string_fujinzhanyou))
        initDialog()
        
        initMap(savedInstanceState)
        // initPolygon force-unwraps aMap, so it has to follow initMap.
        initPolygon()
    }
    
    override fun onResume() {
        super.onResume()
        // MapView has to receive the activity's lifecycle calls; onPause and onDestroy below are
        // forwarded the same way.
        mapView.onResume()
    }
    
    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This saved state is what initMap later hands to mapView.onCreate when the activity is
        // recreated.
        mapView.onSaveInstanceState(outState)
    }
    
    
    override fun onDestroy() {
        super.onDestroy()
        // This repeats the cleanup in deactivate for the case where the client is still active
        // when the activity is destroyed.
        if (locationClient != null) {
            locationClient!!.stopLocation()
            locationClient!!.onDestroy()
        }
        mapView.onDestroy()
    }
}
