// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a circle kept by the map; radius in metres.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {
    private final AMap map;
    private final CircleOptions options;
    private final LatLng center;
    private final double radius;
    private boolean removed;

    /** Made by {@link AMap#addCircle}. */
    public Circle(AMap map, CircleOptions o) {
        this.map = map;
        options = o;
        center = o.getCenter();
        radius = o.getRadius();
    }

    public LatLng getCenter() { return center; }

    public double getRadius() { return radius; }

    public float getStrokeWidth() { return options.getStrokeWidth(); }

    public int getStrokeColor() { return options.getStrokeColor(); }

    public int getFillColor() { return options.getFillColor(); }

    public boolean isRemoved() { return removed; }

    public void remove() { removed = true; map.runOnDrawFrame(); }
}
