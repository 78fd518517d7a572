// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a line kept by the map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;
import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final AMap map;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private boolean removed;

    /** Made by {@link AMap#addPolyline}. */
    public Polyline(AMap map, PolylineOptions o) {
        this.map = map;
        points = new ArrayList<LatLng>(o.getPoints());
        width = o.getWidth();
        color = o.getColor();
    }

    public List<LatLng> getPoints() { return points; }

    public float getWidth() { return width; }

    public int getColor() { return color; }

    public boolean isRemoved() { return removed; }

    public void remove() { removed = true; map.runOnDrawFrame(); }
}
