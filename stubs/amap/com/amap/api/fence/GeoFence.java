// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a polygon or round fence and the device's status towards it.
package com.amap.api.fence;

import com.amap.api.location.DPoint;
import java.util.List;

public class GeoFence {
    public static final int TYPE_ROUND = 0, TYPE_POLYGON = 1;
    public static final int STATUS_UNKNOWN = 0, STATUS_IN = 1, STATUS_OUT = 2;
    public static final int ADDGEOFENCE_SUCCESS = 0, ERROR_CODE_INVALID_PARAMETER = 1;
    public static final String BUNDLE_KEY_FENCESTATUS = "event", BUNDLE_KEY_CUSTOMID = "customId",
            BUNDLE_KEY_FENCEID = "fenceid";

    final String fenceId, customId;
    final int type;
    final List<DPoint> points;
    final DPoint center;
    final float radius;
    int status = STATUS_UNKNOWN;

    GeoFence(String fenceId, String customId, int type, List<DPoint> points, DPoint center, float radius) {
        this.fenceId = fenceId;
        this.customId = customId;
        this.type = type;
        this.points = points;
        this.center = center;
        this.radius = radius;
    }

    public String getFenceId() { return fenceId; }

    public String getCustomId() { return customId; }

    public int getStatus() { return status; }
}
