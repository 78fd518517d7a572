// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): Web Mercator between coordinates and world pixels (256-pixel tiles) at a zoom level.
package com.autonavi.amap.mapcore;

public final class VirtualEarthProjection {
    public static final int TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private VirtualEarthProjection() {
    }

    public static IPoint latLongToPixels(double latitude, double longitude, int levelOfDetail) {
        double size = (double) (TILE_SIZE << levelOfDetail);
        double s = Math.sin(Math.toRadians(clip(latitude, -MAX_LATITUDE, MAX_LATITUDE)));
        double x = (longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
        return new IPoint((int) clip(x + 0.5, 0, size - 1), (int) clip(y + 0.5, 0, size - 1));
    }

    /** Returns x = longitude, y = latitude. */
    public static DPoint pixelsToLatLong(long pixelX, long pixelY, int levelOfDetail) {
        double size = (double) (TILE_SIZE << levelOfDetail);
        double x = clip(pixelX, 0, size - 1) / size - 0.5;
        double y = 0.5 - clip(pixelY, 0, size - 1) / size;
        return new DPoint(360 * x, 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI);
    }

    private static double clip(double v, double min, double max) {
        return Math.min(Math.max(v, min), max);
    }
}
