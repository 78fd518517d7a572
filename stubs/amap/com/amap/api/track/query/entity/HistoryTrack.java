// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the points gathered for a terminal in a time span.
package com.amap.api.track.query.entity;

import java.util.ArrayList;

public class HistoryTrack {
    private final int count;
    private final double distance;
    private final ArrayList<Point> points;
    private final TrackPoint startPoint, endPoint;

    public HistoryTrack(int count, double distance, ArrayList<Point> points, TrackPoint startPoint, TrackPoint endPoint) {
        this.count = count;
        this.distance = distance;
        this.points = points;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /** All points in the span (the list holds one page). */
    public int getCount() { return count; }

    /** Metres over all points in the span. */
    public double getDistance() { return distance; }

    public ArrayList<Point> getPoints() { return points; }

    public TrackPoint getStartPoint() { return startPoint; }

    public TrackPoint getEndPoint() { return endPoint; }
}
