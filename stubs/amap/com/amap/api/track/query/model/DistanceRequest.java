// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): asks how far a terminal went in a time span (trid -1: all its tracks).
package com.amap.api.track.query.model;

public class DistanceRequest {
    private final long sid, tid, startTime, endTime, trid;

    public DistanceRequest(long sid, long tid, long startTime, long endTime, long trid) {
        this.sid = sid;
        this.tid = tid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.trid = trid;
    }

    public long getSid() { return sid; }

    public long getTid() { return tid; }

    public long getStartTime() { return startTime; }

    public long getEndTime() { return endTime; }

    public long getTrid() { return trid; }
}
