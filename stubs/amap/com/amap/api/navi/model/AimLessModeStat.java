// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): cruising statistics (never reported here).
package com.amap.api.navi.model;

public class AimLessModeStat {
}
