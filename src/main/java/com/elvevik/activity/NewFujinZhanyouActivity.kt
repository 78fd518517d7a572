/*
 * Shows nearby drivers on an AMap map. onCreate sets the layout and title bar, asks
 * SessionPresenter to load nearby drivers, and then sets up the map with a location marker in
 * follow mode. Results come back through the NearbyView callback showStatistics, which writes the
 * two counts into text views and rebuilds the driver markers from the response list. Each marker
 * carries its entry as JSON in its snippet. Tapping a marker installs an info window with name,
 * phone, call and close controls, and the MapView gets the activity's lifecycle calls through
 * getCachedView.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.animation.ScaleAnimation
import com.huayanglaobindriver.R
import com.elvevik.R.id
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.DituListResp
import com.elvevik.data.procotol.DituResp
import com.elvevik.user.presenter.NearbyView
import com.elvevik.user.presenter.SessionPresenter
import com.elvevik.util.PhoneDialer
import java.util.ArrayList
import java.util.HashMap

class NewFujinZhanyouActivity : BaseMvpActivity<SessionPresenter>(), NearbyView,
    AMap.OnMarkerClickListener {
    /**
     * Null until initMap runs; the methods that use aMap!! expect initMap to have run first.
     */
    private var aMap: AMap? = null
    /**
     * Replaced for each driver in addDriverMarkers, so it only ever holds the options of the last
     * marker built.
     */
    private var markerOptions: MarkerOptions? = null
    private var markers: ArrayList<Marker>? = null
    /**
     * Views keyed by resource id; the map is created on the first getCachedView call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Removes the driver markers (tagged with a String object) from the visible map
    private fun clearMarkers() {
        val mapScreenMarkers: List<Marker?> = aMap!!.getMapScreenMarkers()
        var i = 0
        val size = mapScreenMarkers.size
        while (i < size) {
            val marker: Marker? = mapScreenMarkers.get(i)
            // Only markers whose object is a String are removed. addDriverMarkers tags each of its
            // markers with a String such as clearmarkString0, and markers without a String object
            // stay on the map.
            if (marker!!.getObject() as? String != null) {
                marker.remove()
            }
            i++
        }
        (getCachedView(id.mapView) as MapView).invalidate()
    }

    private fun initMap(bundle: Bundle?) {
        (getCachedView(id.mapView) as MapView).onCreate(bundle)
        aMap = (getCachedView(id.mapView) as MapView).getMap()
        aMap?.setOnMarkerClickListener(this)
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationIcon(
            BitmapDescriptorFactory.fromView(
                LayoutInflater.from(this).inflate(
                    R.layout.layout_location_me_icon, getCachedView(id.mapView) as MapView,
                    false
                )
            )
        )
        // 600000 ms is one location update every 10 minutes.
        myLocationStyle.interval(600000)
        // A fully transparent fill together with the zero-width stroke below hides the accuracy
        // circle around the location icon.
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.strokeWidth(0.0f)
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW)
        aMap!!.setMyLocationStyle(myLocationStyle)
        aMap!!.setMyLocationEnabled(true)
        // Zoom level 17.5 is applied once, when the map is set up.
        aMap?.moveCamera(
            CameraUpdateFactory.zoomTo(17.5f)
        )
    }

    private fun initTitleBar() {
        getTitleBar()?.setTitle(getString(R.string.string_fujinzhanyou))
        getTitleBar()?.getbt_right()?.setText("刷新")
        getTitleBar()?.getbt_right()?.setVisibility(View.VISIBLE)
        // A refresh sends a new request, and its result reaches the map through the same
        // showStatistics path as the first load.
        getTitleBar()?.getbt_right()?.setOnClickListener(View.OnClickListener {
            presenter.loadNearbyDrivers()
        })

    }

    @SuppressLint("SetTextI18n")
    fun addDriverMarkers(dituResp: DituResp) {
        // Driver markers are cleared first so that a refresh replaces the markers instead of
        // adding duplicates.
        clearMarkers()
        markers?.clear()
        // A null or empty list leaves the map with no driver markers, but the map is still
        // invalidated below.
        if (dituResp.list != null && dituResp.list!!.size > 0) {
            for (i in dituResp.list!!.indices) {
                val inflate = LayoutInflater.from(this).inflate(
                    R.layout.layout_location_all_siji,
                    getCachedView(id.mapView) as MapView, false
                )
                val tv_allsiji =
                    inflate.findViewById<View>(R.id.tv_allsiji) as TextView
                val type: String? = dituResp.list?.get(i)!!.type
                // Type "A" gets the fuwuzhong_bg background and "B" gets kongxianzhong_bg. Any
                // other value leaves the text and background as the layout defines them.
                when (type) {
                    "A" -> {
                        tv_allsiji.text =
                            dituResp.list?.get(i)!!.name.toString()
                        tv_allsiji.background = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.fuwuzhong_bg,
                            null
                        )
                    }
                    "B" -> {
                        tv_allsiji.text =
                            dituResp.list?.get(i)!!.name.toString()
                        tv_allsiji.background = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.kongxianzhong_bg,
                            null
                        )
                    }
                }
                // x is used as latitude and y as longitude, and a null x or y throws at !!. The
                // snippet holds the entry as JSON, which onMarkerClick decodes again.
                markerOptions = MarkerOptions().icon(BitmapDescriptorFactory.fromView(inflate))
                    .position(
                        LatLng(
                            dituResp.list?.get(i)!!.x!!.toDouble(),
                            dituResp.list?.get(i)!!.y!!.toDouble()
                        )
                    ).title("").snippet(dituResp.list?.get(i)!!.toJson()).draggable(true)
                val addMarker: Marker = aMap!!.addMarker(markerOptions)
                // For example, i = 3 gives the object clearmarkString3, and the String type of
                // this object is what clearMarkers matches on.
                addMarker.`object` = "clearmarkString$i"
                markers?.add(addMarker)
                // The scale goes from 0 to 1 on both axes over 1000 ms, so each marker grows from
                // nothing to full size.
                val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f)
                scaleAnimation.setDuration(1000)
                addMarker.setAnimation(scaleAnimation)
                addMarker.startAnimation()
            }
        }
        (getCachedView(id.mapView) as MapView).invalidate()
    }

    @SuppressLint("SetTextI18n")
    override fun showStatistics(dituRespBaseResp: BaseResp<DituResp>) {
        // Any code other than 200 leaves the counts and markers as they were.
        if (dituRespBaseResp.code == 200) {
            (getCachedView(id.tv_fuwuzhong) as TextView).text = "服务中(" + dituRespBaseResp.data.workingnum + ")"
            (getCachedView(id.tv_kongxianzhong) as TextView).text =
                "空闲中(" + dituRespBaseResp.data.freenum.toString() + ")"
            addDriverMarkers(dituRespBaseResp.data)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newfujinzhanyou)
        initTitleBar()
        // The presenter is created and given this view before the load request, so the result has
        // a view to reach.
        presenter = SessionPresenter()
        presenter.view = this
        presenter.loadNearbyDrivers()
        // The map is set up after the load request has been sent.
        initMap(savedInstanceState)
    }

    override fun onDestroy() {
        (getCachedView(id.mapView) as MapView).onDestroy()
        super.onDestroy()
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        marker?.let { clickedMarker ->
            aMap?.setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
                override fun getInfoContents(marker: Marker): View? {
                    // Returning null here leaves all the content to getInfoWindow, which supplies
                    // the whole window view.
                    return null
                }

                override fun getInfoWindow(marker: Marker): View? {
                    val snippet: String = clickedMarker.snippet
                    // Decodes the JSON written into the snippet by addDriverMarkers.
                    val dituListResp = CommonConfig.fromJson(snippet, DituListResp::class.java)
                    val inflate = LayoutInflater.from(this@NewFujinZhanyouActivity)
                        .inflate(R.layout.layout_marker_infowindow, null)
                    val tv_window_name = inflate.findViewById<View>(R.id.tv_window_name) as TextView
                    tv_window_name.text = dituListResp.name
                    val tv_window_phone = inflate.findViewById<View>(R.id.tv_window_phone) as TextView
                    tv_window_phone.text = dituListResp.phone
                    val tv_window_phone_call =
                        inflate.findViewById<View>(R.id.tv_window_phone_call) as TextView
                    val tv_infowindow_close =
                        inflate.findViewById<View>(R.id.tv_infowindow_close) as TextView
                    // The close button hides the info window of this marker only.
                    tv_infowindow_close.setOnClickListener {
                        clickedMarker.hideInfoWindow()
                    }
                    tv_window_phone_call.setOnClickListener {
                        PhoneDialer.callPhone(
                            this@NewFujinZhanyouActivity,
                            dituListResp.phone
                        )
                    }

                    return inflate
                }
            })
            // Returning false does not consume the click, so the map's default marker-click
            // handling still runs.
            return false
        }
        // A null marker installs no adapter and also returns false.
        return false
    }


    override fun onResume() {
        super.onResume()
        (getCachedView(id.mapView) as MapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        (getCachedView(id.mapView) as MapView).onPause()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        (getCachedView(id.mapView) as MapView).onSaveInstanceState(bundle)
    }

    // Looks a view up once by id and keeps it for later calls
    fun getCachedView(i: Int): View? {
        // The cache is created lazily, so the first lookup allocates it.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!!.get(i)
        // A null result is stored as well, so an id that is not found goes back to findViewById on
        // every call.
        if (view == null) {
            view = findViewById(i)
            viewCache!!.put(i, view)
        }
        return view
    }
}
