// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): asks for the points a terminal gathered in a time span, a page at a time.
package com.amap.api.track.query.model;

public class HistoryTrackRequest {
    private final long sid, tid, startTime, endTime;
    private final int page, pageSize;

    /** Correction, recoup, gap, order and track name are taken and not used: points come as gathered, oldest first. */
    public HistoryTrackRequest(long sid, long tid, long startTime, long endTime, int correction, int recoup, int gap,
                               int order, int page, int pageSize, String trname) {
        this.sid = sid;
        this.tid = tid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.page = page;
        this.pageSize = pageSize;
    }

    public long getSid() { return sid; }

    public long getTid() { return tid; }

    public long getStartTime() { return startTime; }

    public long getEndTime() { return endTime; }

    /** From 1. */
    public int getPage() { return page; }

    public int getPageSize() { return pageSize; }
}
