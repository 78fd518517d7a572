// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): what the drive, walk and ride steps share.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import java.util.List;

abstract class RouteStep {
    private final String instruction, orientation;
    private final float distance, duration;
    private final List<LatLonPoint> polyline;

    RouteStep(String instruction, String orientation, float distance, float speed, List<LatLonPoint> polyline) {
        this.instruction = instruction;
        this.orientation = orientation;
        this.distance = distance;
        this.duration = distance / speed;
        this.polyline = polyline;
    }

    public String getInstruction() { return instruction; }

    public String getOrientation() { return orientation; }

    /**
     * This is always empty in this stub, while AMap's steps give the name of the road the step
     * follows.
     */
    public String getRoad() { return ""; }

    public float getDistance() { return distance; }

    public float getDuration() { return duration; }

    public List<LatLonPoint> getPolyline() { return polyline; }
}
