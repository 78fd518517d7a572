// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): how the map shows the device's place.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    public static final int LOCATION_TYPE_SHOW = 0, LOCATION_TYPE_LOCATE = 1, LOCATION_TYPE_FOLLOW = 2,
            LOCATION_TYPE_MAP_ROTATE = 3, LOCATION_TYPE_LOCATION_ROTATE = 4;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f, anchorV = 0.5f;
    private int type = LOCATION_TYPE_LOCATION_ROTATE;
    private long interval = 2000;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public MyLocationStyle anchor(float u, float v) { anchorU = u; anchorV = v; return this; }

    /** The accuracy circle is not drawn here. */
    public MyLocationStyle radiusFillColor(int color) { return this; }

    public MyLocationStyle strokeWidth(float width) { return this; }

    /** One of the LOCATION_TYPE_ values: whether and how the camera follows the fixes. */
    public MyLocationStyle myLocationType(int type) { this.type = type; return this; }

    /** How often the map's own location source reports, in ms. */
    public MyLocationStyle interval(long ms) { interval = ms; return this; }

    public BitmapDescriptor getMyLocationIcon() { return icon; }

    public float getAnchorU() { return anchorU; }

    public float getAnchorV() { return anchorV; }

    public int getMyLocationType() { return type; }

    public long getInterval() { return interval; }
}
