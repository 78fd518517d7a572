// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): one input tip: a named place.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private final String name, district, address, adcode;
    private final LatLonPoint point;

    Tip(String name, String district, String address, String adcode, LatLonPoint point) {
        this.name = name;
        this.district = district;
        this.address = address;
        this.adcode = adcode;
        this.point = point;
    }

    public String getName() { return name; }

    /** Province, city and district, e.g. 湖南省长沙市岳麓区. */
    public String getDistrict() { return district; }

    public String getAddress() { return address; }

    public String getAdcode() { return adcode; }

    public LatLonPoint getPoint() { return point; }

    @Override public String toString() {
        return "name:" + name + " district:" + district + " adcode:" + adcode;
    }
}
