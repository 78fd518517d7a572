// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the answer to a ride route request: one path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import java.util.Collections;
import java.util.List;

public class RideRouteResult extends RouteResult {
    private final List<RidePath> paths;

    RideRouteResult(List<LatLonPoint> points, RidePath path) {
        super(points.get(0), points.get(points.size() - 1));
        paths = Collections.singletonList(path);
    }

    public List<RidePath> getPaths() { return paths; }
}
