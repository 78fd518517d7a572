// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): adds a track to a terminal.
package com.amap.api.track.query.model;

public class AddTrackRequest {
    private final long sid, tid;

    public AddTrackRequest(long sid, long tid) {
        this.sid = sid;
        this.tid = tid;
    }

    public long getSid() { return sid; }

    public long getTid() { return tid; }
}
