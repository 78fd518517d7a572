// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a change of the camera, applied by the map.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, float width, float height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
