// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): makes camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition p) {
        return new CameraUpdate((c, w, h) -> p.target != null ? p : new CameraPosition(c.target, p.zoom, p.tilt, p.bearing));
    }

    /** Centres the box and takes the largest zoom at which it fits inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((c, w, h) -> {
            double[] sw = Projection.world(bounds.southwest, 0), ne = Projection.world(bounds.northeast, 0);
            double dx = Math.abs(ne[0] - sw[0]), dy = Math.abs(sw[1] - ne[1]);
            double fit = Math.min(dx == 0 ? 1e9 : Math.max(1, w - 2 * padding) / dx, dy == 0 ? 1e9 : Math.max(1, h - 2 * padding) / dy);
            LatLng centre = Projection.latLng((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0);
            return new CameraPosition(centre, (float) (Math.log(fit) / Math.log(2)), 0, 0);
        });
    }
}
