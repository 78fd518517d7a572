// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a reverse geocoding request (the nearest place answers, whatever the radius).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    /**
     * Ignores latLonType; GPS points stay unconverted.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() { return point; }
}
