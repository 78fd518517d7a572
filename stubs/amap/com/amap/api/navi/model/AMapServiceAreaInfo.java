// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a service area ahead (never reported here).
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
