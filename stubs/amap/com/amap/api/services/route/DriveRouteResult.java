// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the answer to a drive route request: one path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import java.util.Collections;
import java.util.List;

public class DriveRouteResult extends RouteResult {
    private final List<DrivePath> paths;

    DriveRouteResult(List<LatLonPoint> points, DrivePath path) {
        super(points.get(0), points.get(points.size() - 1));
        paths = Collections.singletonList(path);
    }

    public List<DrivePath> getPaths() { return paths; }
}
