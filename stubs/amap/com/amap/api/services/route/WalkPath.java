// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a walk route made of straight steps.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import java.util.List;

public class WalkPath extends Path {
    private final List<WalkStep> steps;

    WalkPath(float distance, float speed, List<LatLonPoint> polyline, List<WalkStep> steps) {
        super(distance, speed, polyline);
        this.steps = steps;
    }

    public List<WalkStep> getSteps() { return steps; }
}
