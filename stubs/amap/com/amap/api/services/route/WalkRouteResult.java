// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the answer to a walk route request: one path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import java.util.Collections;
import java.util.List;

public class WalkRouteResult extends RouteResult {
    private final List<WalkPath> paths;

    WalkRouteResult(List<LatLonPoint> points, WalkPath path) {
        super(points.get(0), points.get(points.size() - 1));
        paths = Collections.singletonList(path);
    }

    public List<WalkPath> getPaths() { return paths; }
}
