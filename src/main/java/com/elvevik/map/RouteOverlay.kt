/*
 * Draws a driving route on an AMap in the same way as PathRouteOverlay, with two switches that are
 * read only when addToMap runs: whether through points get markers, and which of two colours the
 * line takes. Everything added goes into the two lists, so removeFromMap can take all of it off.
 * zoomToSpan fits the camera to the same points the line is drawn from.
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
import com.amap.api.services.route.DrivePath
import com.huayanglaobindriver.R

/**
 * 驾车路线覆盖物: the path's steps as one line, with start and end markers (and the through points
 * when node icons are shown).
 */
class RouteOverlay(
    private val context: Context,
    private val aMap: AMap,
    private val drivePath: DrivePath,
    private val startPos: LatLonPoint,
    private val targetPos: LatLonPoint,
    private val throughPoints: List<LatLonPoint>?,
) {
    /**
     * Changing either switch after addToMap does not redraw anything; the new value applies from
     * the next addToMap.
     */
    private var nodeIconVisible = true
    private var colorfulLine = false
    private val markers = mutableListOf<Marker>()
    private val polylines = mutableListOf<Polyline>()

    fun setNodeIconVisible(visible: Boolean) {
        nodeIconVisible = visible
    }

    /** A colourful line is drawn green, a plain one blue. */
    fun setColorfulLine(colorful: Boolean) {
        colorfulLine = colorful
    }

    /**
     * The list is rebuilt on every call from start, each step's polyline and target, skipping null
     * steps and null step polylines.
     */
    private fun points(): List<LatLng> {
        val list = mutableListOf(toLatLng(startPos))
        drivePath.steps?.forEach { step -> step.polyline?.forEach { list.add(toLatLng(it)) } }
        list.add(toLatLng(targetPos))
        return list
    }

    fun addToMap() {
        polylines.add(aMap.addPolyline(PolylineOptions().addAll(points()).width(18f)
            .color(if (colorfulLine) Color.parseColor("#1BA35A") else Color.parseColor("#2B6DE5"))))
        markers.add(aMap.addMarker(MarkerOptions().position(toLatLng(startPos)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start))))
        markers.add(aMap.addMarker(MarkerOptions().position(toLatLng(targetPos)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end))))
        if (nodeIconVisible) {
            // Through points get markers with the default icon, and a null list adds none.
            throughPoints?.forEach { markers.add(aMap.addMarker(MarkerOptions().position(toLatLng(it)))) }
        }
    }

    fun removeFromMap() {
        // Each list is cleared after its items are removed, so a second call finds nothing to
        // remove.
        polylines.forEach { it.remove() }
        markers.forEach { it.remove() }
        polylines.clear()
        markers.clear()
    }

    fun zoomToSpan() {
        val builder = LatLngBounds.Builder()
        // Only the line's points go into the bounds; through-point markers are not included unless
        // they lie on the line.
        points().forEach { builder.include(it) }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50))
    }

    private fun toLatLng(point: LatLonPoint) = LatLng(point.latitude, point.longitude)
}
