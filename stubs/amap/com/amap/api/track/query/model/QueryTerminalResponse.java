// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the answer to a terminal query.
package com.amap.api.track.query.model;

public class QueryTerminalResponse extends BaseResponse {
    private final long tid;

    public QueryTerminalResponse(int errorCode, String errorMsg, long tid) {
        super(errorCode, errorMsg);
        this.tid = tid;
    }

    public boolean isTerminalExist() { return tid > 0; }

    /** 0 if there is no such terminal. */
    public long getTid() { return tid; }
}
