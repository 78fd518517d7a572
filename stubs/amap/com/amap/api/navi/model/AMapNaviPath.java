// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a calculated route: straight legs through its points.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coordList;
    private final int allLength, allTime;

    public AMapNaviPath(List<NaviLatLng> coordList, int allLength, int allTime) {
        this.coordList = coordList;
        this.allLength = allLength;
        this.allTime = allTime;
    }

    public List<NaviLatLng> getCoordList() { return coordList; }

    /** Metres. */
    public int getAllLength() { return allLength; }

    /** Seconds. */
    public int getAllTime() { return allTime; }
}
