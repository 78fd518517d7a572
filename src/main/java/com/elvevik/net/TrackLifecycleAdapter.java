package com.elvevik.net;

/** 轨迹回调的空实现。 */
public class TrackLifecycleAdapter implements com.amap.api.track.OnTrackLifecycleListener {
}
