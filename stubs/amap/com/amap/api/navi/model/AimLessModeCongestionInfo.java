// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): congestion while cruising (never reported here).
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
