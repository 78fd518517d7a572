// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a drive route made of straight steps.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import java.util.List;

public class DrivePath extends Path {
    private final List<DriveStep> steps;
    private final int strategy;

    DrivePath(float distance, float speed, List<LatLonPoint> polyline, List<DriveStep> steps, int strategy) {
        super(distance, speed, polyline);
        this.steps = steps;
        this.strategy = strategy;
    }

    public List<DriveStep> getSteps() { return steps; }

    public int getStrategy() { return strategy; }
}
