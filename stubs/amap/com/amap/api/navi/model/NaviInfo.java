// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): guidance during navigation: what is left of the route and the next step.
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class NaviInfo {
    private final int pathRetainDistance, pathRetainTime, curStepRetainDistance, iconType;
    private final String nextRoadName;

    public NaviInfo(int pathRetainDistance, int pathRetainTime, int curStepRetainDistance, int iconType, String nextRoadName) {
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.curStepRetainDistance = curStepRetainDistance;
        this.iconType = iconType;
        this.nextRoadName = nextRoadName;
    }

    /** Metres left on the route. */
    public int getPathRetainDistance() { return pathRetainDistance; }

    /** Seconds left on the route. */
    public int getPathRetainTime() { return pathRetainTime; }

    /** Metres to the next route point. */
    public int getCurStepRetainDistance() { return curStepRetainDistance; }

    /** 9 straight on, 15 arriving. */
    public int getIconType() { return iconType; }

    /** No turn pictures here: always null. */
    public Bitmap getIconBitmap() { return null; }

    public String getNextRoadName() { return nextRoadName; }
}
