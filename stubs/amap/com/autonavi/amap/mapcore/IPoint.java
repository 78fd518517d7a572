// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): an integer point in world pixels.
package com.autonavi.amap.mapcore;

import android.graphics.Point;

public class IPoint extends Point {
    public IPoint() {
    }

    public IPoint(int x, int y) {
        super(x, y);
    }

    public static IPoint obtain() {
        return new IPoint();
    }

    public static IPoint obtain(int x, int y) {
        return new IPoint(x, y);
    }

    /**
     * A no-op here, and obtain always allocates, whereas the SDK hands points out of a pool and
     * takes them back.
     */
    public void recycle() {
    }
}
