// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the outcome of a route calculation.
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;
    private final int[] routeId;

    public AMapCalcRouteResult(int errorCode, int[] routeId) {
        this.errorCode = errorCode;
        this.routeId = routeId;
    }

    /** 0 on success; 3 bad start, 6 bad end, 19 bad way point. */
    public int getErrorCode() { return errorCode; }

    public int[] getRouteid() { return routeId; }
}
