// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the answer to a distance query: metres.
package com.amap.api.track.query.model;

public class DistanceResponse extends BaseResponse {
    private final double distance;

    public DistanceResponse(int errorCode, String errorMsg, double distance) {
        super(errorCode, errorMsg);
        this.distance = distance;
    }

    public double getDistance() { return distance; }
}
