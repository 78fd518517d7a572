// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a bus route answer (never made here).
package com.amap.api.services.route;

public class BusRouteResult extends RouteResult {
    BusRouteResult() {
        super(null, null);
    }
}
