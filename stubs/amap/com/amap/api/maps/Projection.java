// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): Web Mercator between coordinates and screen pixels for the current camera (bearing and tilt ignored).
package com.amap.api.maps;

import android.graphics.Point;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final double zoom, originX, originY;

    Projection(CameraPosition camera, float centerX, float centerY) {
        zoom = camera.zoom;
        double[] t = world(camera.target, zoom);
        originX = t[0] - centerX;
        originY = t[1] - centerY;
    }

    public Point toScreenLocation(LatLng p) {
        double[] w = world(p, zoom);
        return new Point((int) Math.round(w[0] - originX), (int) Math.round(w[1] - originY));
    }

    public LatLng fromScreenLocation(Point p) {
        return latLng(p.x + originX, p.y + originY, zoom);
    }

    static double[] world(LatLng p, double zoom) {
        double size = 256 * Math.pow(2, zoom);
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, p.latitude))));
        return new double[]{(p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size};
    }

    static LatLng latLng(double x, double y, double zoom) {
        double size = 256 * Math.pow(2, zoom);
        double lat = 90 - 360 * Math.atan(Math.exp(-(0.5 - y / size) * 2 * Math.PI)) / Math.PI;
        return new LatLng(lat, x / size * 360 - 180);
    }
}
