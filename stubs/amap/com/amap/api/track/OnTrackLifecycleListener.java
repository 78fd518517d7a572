// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the track service's lifecycle callbacks (each does nothing unless overridden).
package com.amap.api.track;

public interface OnTrackLifecycleListener {
    default void onBindServiceCallback(int status, String msg) {
    }

    default void onStartGatherCallback(int status, String msg) {
    }

    default void onStartTrackCallback(int status, String msg) {
    }

    default void onStopGatherCallback(int status, String msg) {
    }

    default void onStopTrackCallback(int status, String msg) {
    }
}
