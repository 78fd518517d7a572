// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): told when fences have been added.
package com.amap.api.fence;

import java.util.List;

public interface GeoFenceListener {
    void onGeoFenceCreateFinished(List<GeoFence> fences, int errorCode, String customId);
}
