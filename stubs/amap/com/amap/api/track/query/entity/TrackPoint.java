// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): an end of a history track.
package com.amap.api.track.query.entity;

public class TrackPoint {
    private final Point location;

    public TrackPoint(Point location) {
        this.location = location;
    }

    public Point getLocation() { return location; }
}
