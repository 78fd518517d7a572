// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the answer to adding a terminal: its id.
package com.amap.api.track.query.model;

public class AddTerminalResponse extends BaseResponse {
    private final long tid;

    public AddTerminalResponse(int errorCode, String errorMsg, long tid) {
        super(errorCode, errorMsg);
        this.tid = tid;
    }

    public long getTid() { return tid; }
}
