// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a marker kept by the map; the map draws it and hit-tests taps on it.
package com.amap.api.maps.model;

import android.graphics.Point;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;
import com.autonavi.amap.mapcore.DPoint;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.VirtualEarthProjection;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private Point pixel;
    private final String title, snippet;
    private Object object;
    private BitmapDescriptor icon;
    private float anchorU, anchorV, rotateAngle;
    private boolean flat, visible = true, removed, infoWindowShown;
    private Animation animation;

    /** Made by {@link AMap#addMarker}. */
    public Marker(AMap map, MarkerOptions o) {
        this.map = map;
        position = o.getPosition();
        title = o.getTitle();
        snippet = o.getSnippet();
        icon = o.getIcon() != null ? o.getIcon() : BitmapDescriptorFactory.defaultMarker();
        anchorU = o.getAnchorU();
        anchorV = o.getAnchorV();
        flat = o.isFlat();
    }

    /** The set position, or the place under the pinned screen pixel. */
    public LatLng getPosition() {
        return pixel != null ? map.getProjection().fromScreenLocation(pixel) : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pixel = null;
        map.runOnDrawFrame();
    }

    /** Pins the marker to a screen pixel: it stays there while the map moves. */
    public void setPositionByPixels(int x, int y) {
        pixel = new Point(x, y);
        map.runOnDrawFrame();
    }

    /** The position as pixels of the level-20 world map. */
    public IPoint getGeoPoint() {
        LatLng p = getPosition();
        return p == null ? null : VirtualEarthProjection.latLongToPixels(p.latitude, p.longitude, 20);
    }

    public void setGeoPoint(IPoint point) {
        DPoint d = VirtualEarthProjection.pixelsToLatLong(point.x, point.y, 20);
        setPosition(new LatLng(d.y, d.x));
    }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public Object getObject() { return object; }

    public void setObject(Object object) { this.object = object; }

    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) {
        if (icon != null) this.icon = icon;
        map.runOnDrawFrame();
    }

    public float getAnchorU() { return anchorU; }

    public float getAnchorV() { return anchorV; }

    public float getRotateAngle() { return rotateAngle; }

    public void setRotateAngle(float angle) { rotateAngle = angle; map.runOnDrawFrame(); }

    public boolean isFlat() { return flat; }

    public void setFlat(boolean flat) { this.flat = flat; }

    public boolean isVisible() { return visible && !removed; }

    public void setVisible(boolean visible) { this.visible = visible; map.runOnDrawFrame(); }

    public void setAnimation(Animation animation) { this.animation = animation; }

    /** Animations are not played; the marker shows at its end state. */
    public boolean startAnimation() { return animation != null; }

    public void showInfoWindow() {
        if (removed) return;
        infoWindowShown = true;
        map.runOnDrawFrame();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        map.runOnDrawFrame();
    }

    public boolean isInfoWindowShown() { return infoWindowShown && !removed; }

    public boolean isRemoved() { return removed; }

    public void remove() {
        removed = true;
        map.runOnDrawFrame();
    }
}
