// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): which service and terminal a track service runs for.
package com.amap.api.track;

import android.app.Notification;

public class TrackParam {
    private final long sid, tid;
    private long trackId;
    private Notification notification;

    public TrackParam(long sid, long tid) {
        this.sid = sid;
        this.tid = tid;
    }

    public long getSid() { return sid; }

    public long getTid() { return tid; }

    public long getTrackId() { return trackId; }

    public void setTrackId(long trackId) { this.trackId = trackId; }

    public Notification getNotification() { return notification; }

    /** Shown while the service runs. */
    public void setNotification(Notification notification) { this.notification = notification; }
}
