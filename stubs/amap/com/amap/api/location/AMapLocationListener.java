// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): receives location fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
