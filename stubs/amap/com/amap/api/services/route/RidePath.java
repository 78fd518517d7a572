// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a ride route made of straight steps.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import java.util.List;

public class RidePath extends Path {
    private final List<RideStep> steps;

    RidePath(float distance, float speed, List<LatLonPoint> polyline, List<RideStep> steps) {
        super(distance, speed, polyline);
        this.steps = steps;
    }

    public List<RideStep> getSteps() { return steps; }
}
