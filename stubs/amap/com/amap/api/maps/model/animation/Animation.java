// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a marker animation (kept, not played).
package com.amap.api.maps.model.animation;

public abstract class Animation {
    private long duration = 500;

    public void setDuration(long ms) { duration = ms; }

    public long getDuration() { return duration; }
}
