// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): an area kept by the map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;
import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final AMap map;
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor, fillColor;
    private boolean removed;

    /** Made by {@link AMap#addPolygon}. */
    public Polygon(AMap map, PolygonOptions o) {
        this.map = map;
        points = new ArrayList<LatLng>(o.getPoints());
        strokeWidth = o.getStrokeWidth();
        strokeColor = o.getStrokeColor();
        fillColor = o.getFillColor();
    }

    public List<LatLng> getPoints() { return points; }

    public float getStrokeWidth() { return strokeWidth; }

    public int getStrokeColor() { return strokeColor; }

    public int getFillColor() { return fillColor; }

    public boolean isRemoved() { return removed; }

    public void remove() { removed = true; map.runOnDrawFrame(); }
}
