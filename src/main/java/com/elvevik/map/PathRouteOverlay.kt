/*
 * Draws a walking or riding route on an AMap. The points are built once, and addToMap adds an
 * 18-pixel polyline with start and end markers and keeps them. removeFromMap takes them off again,
 * and zoomToSpan fits the camera to the same points. The two subclasses only flatten their path's
 * step polylines and pick a line colour.
 */
package com.elvevik.map

import android.content.Context
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RidePath
import com.amap.api.services.route.WalkPath
import com.huayanglaobindriver.R

/**
 * 步行/骑行路线覆盖物: the path's step points as one line between the start and end markers.
 */
open class PathRouteOverlay(
    private val aMap: AMap,
    stepPoints: List<LatLonPoint>,
    private val startPos: LatLonPoint,
    private val targetPos: LatLonPoint,
    private val color: Int,
) {
    /**
     * Start and target are placed around the steps, so a path with no steps still gives a
     * two-point straight line from start to target.
     */
    private val points: List<LatLng> = (listOf(startPos) + stepPoints + targetPos).map { LatLng(it.latitude, it.longitude) }
    private var polyline: Polyline? = null
    private val markers = mutableListOf<Marker>()

    fun addToMap() {
        polyline = aMap.addPolyline(PolylineOptions().addAll(points).width(18f).color(color))
        markers.add(aMap.addMarker(MarkerOptions().position(points.first()).icon(BitmapDescriptorFactory.fromResource(R.drawable.start))))
        markers.add(aMap.addMarker(MarkerOptions().position(points.last()).icon(BitmapDescriptorFactory.fromResource(R.drawable.end))))
    }

    fun removeFromMap() {
        polyline?.remove()
        markers.forEach { it.remove() }
        markers.clear()
    }

    fun zoomToSpan() {
        val builder = LatLngBounds.Builder()
        points.forEach { builder.include(it) }
        // The 50 is the padding in pixels kept between the fitted bounds and the map edge.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50))
    }
}

/**
 * Null step lists and null step polylines count as empty. Walking uses the colour RouteOverlay
 * gives a colourful line, and riding uses its plain colour.
 */
class WalkRouteOverlay(context: Context, aMap: AMap, path: WalkPath, startPos: LatLonPoint, targetPos: LatLonPoint) :
    PathRouteOverlay(aMap, path.steps.orEmpty().flatMap { it.polyline.orEmpty() }, startPos, targetPos, Color.parseColor("#1BA35A"))

class RideRouteOverlay(context: Context, aMap: AMap, path: RidePath, startPos: LatLonPoint, targetPos: LatLonPoint) :
    PathRouteOverlay(aMap, path.steps.orEmpty().flatMap { it.polyline.orEmpty() }, startPos, targetPos, Color.parseColor("#2B6DE5"))
