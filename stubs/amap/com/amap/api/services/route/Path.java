// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a planned route: length, duration and line.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import java.util.List;

public class Path {
    private final float distance;
    private final long duration;
    private final List<LatLonPoint> polyline;

    Path(float distance, float speed, List<LatLonPoint> polyline) {
        this.distance = distance;
        this.duration = Math.round(distance / speed);
        this.polyline = polyline;
    }

    /** Metres. */
    public float getDistance() { return distance; }

    /** Seconds. */
    public long getDuration() { return duration; }

    public List<LatLonPoint> getPolyline() { return polyline; }
}
