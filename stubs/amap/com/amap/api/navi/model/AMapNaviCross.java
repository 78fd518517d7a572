// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a junction picture (never reported here).
package com.amap.api.navi.model;

public class AMapNaviCross {
}
