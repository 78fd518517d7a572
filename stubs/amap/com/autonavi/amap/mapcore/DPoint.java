// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a point in doubles (x = longitude, y = latitude when it holds a coordinate).
package com.autonavi.amap.mapcore;

public class DPoint {
    public double x;
    public double y;

    public DPoint() {
    }

    public DPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
