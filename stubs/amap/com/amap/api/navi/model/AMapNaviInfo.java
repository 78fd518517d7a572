// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): old-style guidance information (never reported here).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
