// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): one straight leg of a walk route.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import java.util.List;

public class WalkStep extends RouteStep {
    WalkStep(String instruction, String orientation, float distance, float speed, List<LatLonPoint> polyline) {
        super(instruction, orientation, distance, speed, polyline);
    }
}
