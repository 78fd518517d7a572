// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): one gathered location.
package com.amap.api.track.query.entity;

public class Point {
    private final double lat, lng;
    private final long time;

    public Point(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }

    public double getLat() { return lat; }

    public double getLng() { return lng; }

    /** Milliseconds since the epoch. */
    public long getTime() { return time; }
}
