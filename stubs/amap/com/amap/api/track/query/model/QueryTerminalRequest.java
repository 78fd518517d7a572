// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): asks for a terminal by name.
package com.amap.api.track.query.model;

public class QueryTerminalRequest {
    private final long sid;
    private final String terminal;

    public QueryTerminalRequest(long sid, String terminal) {
        this.sid = sid;
        this.terminal = terminal;
    }

    public long getSid() { return sid; }

    public String getTerminal() { return terminal; }
}
