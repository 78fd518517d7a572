// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): adds a terminal by name.
package com.amap.api.track.query.model;

public class AddTerminalRequest {
    private final String name;
    private final long sid;

    public AddTerminalRequest(String name, long sid) {
        this.name = name;
        this.sid = sid;
    }

    public String getName() { return name; }

    public long getSid() { return sid; }
}
