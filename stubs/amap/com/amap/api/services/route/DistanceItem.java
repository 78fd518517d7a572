// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the distance from one origin to the destination.
package com.amap.api.services.route;

public class DistanceItem {
    private final float distance, duration;

    DistanceItem(float distance, float duration) {
        this.distance = distance;
        this.duration = duration;
    }

    /** Metres. */
    public float getDistance() { return distance; }

    /** Seconds. */
    public float getDuration() { return duration; }
}
