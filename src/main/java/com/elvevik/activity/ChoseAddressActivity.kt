/*
 * Lets the user pick a place, either by typing a search or by panning the map, and returns the
 * picked point to the caller. The map uses this activity as its location source, so turning on
 * my-location starts a location client. The first good fix fills the input box and places a marker
 * fixed on screen. Any text in the box sends a city-limited tips query, and its results fill both
 * the list and pois. A row tap moves the camera without a reverse geocode, while panning
 * reverse-geocodes the new center and writes the address back into the box, which starts a new
 * tips query. The confirm button returns the picked entry as JSON with result code 2000.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.SimpleAdapter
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
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.XgmddData
import com.elvevik.mvp.presenter.AddressPresenter
import com.elvevik.util.AppStore
import com.elvevik.util.StringUtils
import com.elvevik.base.AddressMvpView
import com.elvevik.widgets.AddressPickerDialog
import kotlinx.android.synthetic.main.activity_chose_address.*

class ChoseAddressActivity : BaseMvpActivity<AddressPresenter>(), AddressMvpView, TextWatcher, Inputtips.InputtipsListener, AMap.OnCameraChangeListener, AMapLocationListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener {

    // Set in initMap, and later code reaches it with !!, so initMap must run before any listener
    // that uses it fires.
    private var map: AMap? = null
    private var location: AMapLocation? = null
    // Handed over by the map in activate and cleared in deactivate; onLocationChanged forwards
    // fixes only while it is set.
    private var locationListener: LocationSource.OnLocationChangedListener? = null
    // Created in activate; deactivate and onDestroy both stop and destroy it.
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    // Each showCenterMarker call adds a new marker and stores it here.
    private var marker: Marker? = null//定义地图中心固定位置的标签

    private lateinit var geocoderSearch: GeocodeSearch//逆地理编码查询监听器，根据经纬度转化为地址
    // Written only by onCameraChangeFinish, just before the one reverseGeocode call, so
    // onRegeocodeSearched can read it with !!.
    private var centerLatLng: LatLng?=null//记录地图中心点
    private lateinit var tuodongView: View//地图中心拖动时的图标


    private var markerOptions: MarkerOptions?=null//定义地图中心固定位置的标签

    /**
     * 逆地理编码查询
     */
    private fun reverseGeocode(latLng: LatLng) {
        // Sends a query with a 500 radius in AMap coordinates; the answer comes back later in
        // onRegeocodeSearched, not as a return value.
        val findFromLocationPoint = LatLonPoint(latLng.latitude, latLng.longitude)
        val query = RegeocodeQuery(findFromLocationPoint, 500f,
                GeocodeSearch.AMAP)
        geocoderSearch.getFromLocationAsyn(query)
    }

    private fun initMap(savedInstanceState: Bundle?) {
        // The MapView must get the activity lifecycle calls, here and in onPause, onResume,
        // onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState)// 此方法必须重写
        map = mapView.map
        // With this as location source, enabling my-location below makes the map call activate,
        // which starts the location client.
        map?.setLocationSource(this)//在定位到当前位置，前后都用
        map?.setOnCameraChangeListener(this)


        /*
         * 设置逆地理编码查询监听
         */
        geocoderSearch = GeocodeSearch(this)
        geocoderSearch.setOnGeocodeSearchListener(this)

        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(LayoutInflater.from(this).inflate(R.layout.layout_location_me_icon, mapView, false)))
        // 600000 ms is ten minutes between blue-dot updates; the alpha-0 fill and zero stroke draw
        // no accuracy circle.
        myLocationStyle.interval(600000)
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.strokeWidth(0f)
        // FOLLOW moves the camera to each fix, and each camera move ends in onCameraChangeFinish.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW)
        map!!.setMyLocationStyle(myLocationStyle)
        map!!.isMyLocationEnabled = true

        // With cameraUpdateMode still 1, this zoom also ends in a reverse geocode of the center.
        map?.moveCamera(CameraUpdateFactory.zoomTo(17.5f))
    }

    private var cityName = ""
    private var pageTitle = ""
    private fun initViews() {
        // Falls back to a fixed city name when the stored city is empty; cityName limits every
        // tips query.
        cityName = if(StringUtils.isEmpty(AppStore.getCity())) "长沙市" else AppStore.getCity()
        tv_adress.setText(cityName)
        input_chuangdan_edittext.addTextChangedListener(this)//edittext监听
        //给ListView 绑定item监听事件
        recycler_mdd.setOnItemClickListener(object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent:AdapterView<*>?, view: View?, position:Int, id:Long) {
                // List rows and pois are filled together, so the row position indexes pois
                // directly.
                selectedIndex = position
                // Mode 0 makes the next onCameraChangeFinish skip the reverse geocode and keep
                // this selection.
                cameraUpdateMode = 0
                map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(pois[position].point!!.latitude, pois[position].point!!.longitude), 17.5f))
            }
        })
        tv_adress_xuzne.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Picking a city only changes cityName and the label; the list and selection stay
                // until the next text change.
                val mAddressPickerDialog= AddressPickerDialog(this@ChoseAddressActivity, 1)
                mAddressPickerDialog.showAtLocation(tv_adress, Gravity.BOTTOM, 0, 50)
                mAddressPickerDialog.setOnAddressSelectedListener(object: AddressPickerDialog.OnAddressSelectedListener{
                    override fun onAddressSelected(province: String?, provinceCode: String?, city: String?, cityCode: String?, county: String?, countyCode: String?) {
                        // city!! throws if the dialog reports a null city.
                        cityName = city!!
                        tv_adress.setText(city)
                    }
                })
            }
        })

        getTitleBar()?.getbt_right()?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (selectedIndex == -1) {
                    val toast = Toast.makeText(this@ChoseAddressActivity, "请选择地址", Toast.LENGTH_SHORT)
                    toast.show()
                } else {
                    val intent=Intent()
                    // selectedIndex is -1 after any drag, reverse geocode or new tips list, so
                    // only a pick in the shown list reaches this branch.
                    intent.putExtra("pointData",pois[selectedIndex].toJson())
                    // The caller receives code 2000 with the "pointData" extra.
                    setResult(2000,intent)
                    finish()
                }
            }
        })

    }

    /*
     * 加载地址选中地图中的标签*/

    @SuppressLint("SetTextI18n")
    fun showCenterMarker(latLng:LatLng,address:String) {
        // setText fires onTextChanged, so each marker placement also starts a tips query that
        // replaces the list and clears selectedIndex.
        input_chuangdan_edittext.setText(address)
        // Half the screen width and a 6.5th of its height: a 1080x1920 screen gives x 540 and,
        // after toInt drops the fraction of 295.38, y 295.
        val width=windowManager.defaultDisplay.width/2
        val height=windowManager.defaultDisplay.height/6.5

        markerOptions= MarkerOptions()
        markerOptions!!.draggable(true)
        // The icon view is inflated again on every call.
        tuodongView = LayoutInflater.from(this).inflate(R.layout.layout_location_tuodong_icon, mapView, false)
        markerOptions!!.icon(BitmapDescriptorFactory.fromView (tuodongView)).anchor(0.5f, 0.7f)
        marker= map?.addMarker(markerOptions)
        marker?.setPosition(latLng)
        // Pins the marker to that screen point, so it stays in place while the map pans beneath
        // it.
        this.marker?.setPositionByPixels(width.toInt(),height.toInt())
    }

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chose_address)
        // toString turns a missing extra into the text "null", which then becomes the title.
        pageTitle=intent.getStringExtra("title").toString()
        getTitleBar()?.setTitle(pageTitle)
        getTitleBar()?.getbt_right()?.text = "确定"
        getTitleBar()?.getbt_right()?.setTextColor(resources.getColor(R.color.fx_bg))
        getTitleBar()?.getbt_right()?.visibility = View.VISIBLE
        presenter=AddressPresenter()
        presenter.setView(this)
        // initMap runs first because the listeners set in initViews use map.
        initMap(savedInstanceState)
        initViews()
    }

    protected override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    protected override fun onResume() {
        super.onResume()
        mapView.onResume()//此方法必须重写
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Stops updates before the map itself is destroyed.
        if (locationClient != null) {
            locationClient!!.stopLocation()
            locationClient!!.onDestroy()
        }
        mapView.onDestroy()//此方法必须重写
    }

    /**
     * 方法必须重写
     */
    //定位
    override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener?) {
        this.locationListener = onLocationChangedListener
        // A new client on each activate; the 10000 ms interval keeps fixes coming, but
        // onLocationChanged stops the client after the first fix with errorCode 0.
        locationClient = AMapLocationClient(applicationContext)
        locationClient!!.setLocationListener(this)
        locationOption = AMapLocationClientOption()
// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
// 设置是否返回地址信息
        locationOption?.setNeedAddress(true)
// 设置是否只定位一次
        locationOption?.setOnceLocation(false)
// 设置是否强制刷新WIFI
        locationOption?.setWifiActiveScan(true)
// 设置是否允许模拟位置
        locationOption?.setMockEnable(false)
// 设置定位间隔,单位毫秒
        locationOption?.setInterval(10000)
// 给定位客户端对象设置定位参数
        locationClient!!.setLocationOption(locationOption)
// 启动定位
        locationClient!!.startLocation()
    }

    override fun deactivate() {
        locationListener = null
        if (locationClient != null) {
            locationClient!!.stopLocation()
            locationClient!!.onDestroy()
        }

    }

    /**
     *  输入listview适配器
     */
    private var pois: ArrayList<XgmddData> = ArrayList()

    private lateinit var pendingPoint: XgmddData
    // -1 means nothing picked; only a row click sets it to an index.
    private var selectedIndex = -1

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //在这个方法中进行输入的文字变化的逻辑
        val newText = s.toString().trim()
        Log.d("onTextChanged", newText)
        val inputquery = InputtipsQuery(newText, cityName)
        inputquery.cityLimit = true
        val inputTips = Inputtips(this, inputquery)
        inputTips.setInputtipsListener(this)
        inputTips.requestInputtipsAsyn()

    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onGetInputtips(list: List<Tip>?, rCode: Int) {
        // 1000 is the success code of the AMap search services. Any other code shows the prompt
        // toast and keeps the old list; a success without a list keeps it too.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // 正确返回
            val from = arrayOf("name", "address")
            val to = intArrayOf(R.id.poi_field_id, R.id.poi_value_id)
            val fromData = ArrayList<Map<String, String>>()
            var map: MutableMap<String, String>
            if (list != null) {
                // A new list drops the pick made in the old one.
                pois.clear()
                selectedIndex = -1
                val size = list.size
                for (i in 0 until size) {
                    // Tips without a point go into neither fromData nor pois, which keeps rows and
                    // pois aligned by index.
                    if (list[i] != null) {
                        map = HashMap()
                        if (list[i].point != null) {
                            map["name"] = list[i].name
                            map["address"] = list[i].district
                            map["point"] = list[i].point.toString()
                            fromData.add(map)
                            // A new object for each tip, so entries in pois share no state.
                            pendingPoint = XgmddData()
                            pendingPoint.point = list[i].point
                            pendingPoint.name = list[i].name
                            pendingPoint.address = list[i].district
                            pois.add(pendingPoint)
                        }

                    }
                }
                // The "name" and "address" keys fill the two row views; "point" is not in from, so
                // it is not shown.
                val adapter = SimpleAdapter(applicationContext, fromData, R.layout.layout_xgmdd_item, from, to)
                Log.e("onTextChanged", pois.toString())
                //把我们转换好的数组设置上去
                recycler_mdd.adapter = adapter

                adapter.notifyDataSetChanged()
            }
        } else {
            val toast = Toast.makeText(this, "请输入地点", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    // 1 means the next camera move should be reverse-geocoded; a row tap sets 0 for one move.
    private var cameraUpdateMode = 1

    override fun onCameraChange(cameraPosition: CameraPosition?) {
    }

    override fun onCameraChangeFinish(position: CameraPosition?) {
        // Any move in mode 1, from panning, following a fix or zooming, drops the picked row.
        if (cameraUpdateMode == 1) {
            selectedIndex = -1
            centerLatLng = position?.target//保存地图中心点
            val latitude = centerLatLng!!.latitude
            val longitude = centerLatLng!!.longitude
            Log.e("latitude", latitude.toString() + "")
            Log.e("longitude", longitude.toString() + "")
            reverseGeocode(centerLatLng!!)
        }

        // Reset after every finish, so a row tap skips only the one move it causes.
        cameraUpdateMode = 1
    }


    /**
     * 必须重写，定位监听
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        location = aMapLocation
        // The toast shows only when the listener is cleared or the fix is null; a fix with a
        // non-zero errorCode takes neither branch.
        if (this.locationListener != null && aMapLocation != null) {
            if (aMapLocation.errorCode == 0) {
                locationListener!!.onLocationChanged(location)// 显示系统小蓝点
                val location = LatLng(aMapLocation.latitude, aMapLocation.longitude)
                showCenterMarker(location,aMapLocation.address)

                // Stopped after the first good fix, so the marker is placed from location once;
                // later addresses come from panning.
                locationClient?.stopLocation()
            }
        } else {
            val toast = Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT)
            toast.show()
        }
    }


    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.regeocodeAddress != null && result.regeocodeAddress.formatAddress != null) {//逆地理编码成功
                // Drops the province, city and district that formatAddress starts with. The result
                // goes back into the input box through showCenterMarker.
                val address = result.regeocodeAddress
                // For province "A", city "B", district "C" and formatAddress "ABCRoad 5" this
                // gives "Road 5"; if formatAddress does not start with that exact text it is kept
                // whole, and a null part counts as empty.
                val addressName = address.formatAddress.removePrefix(address.province.orEmpty() + address.city.orEmpty() + address.district.orEmpty())

                showCenterMarker(centerLatLng!!,addressName)
            }
        }
    }

    // Forward geocoding is never requested, so this callback does nothing.
    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {// 地理编码查询回调
    }
}
