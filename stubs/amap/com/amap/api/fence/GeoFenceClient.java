// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): fences tested against the location client's fixes.
// On each fix every fence is tested (polygon: ray casting; round: distance to the centre). When the
// status towards a fence is first known, and whenever it changes, and the activate action covers it
// (GEOFENCE_IN / GEOFENCE_OUT), the PendingIntent from createPendingIntent is sent with the SDK's extras.
package com.amap.api.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoFenceClient {
    /**
     * GEOFENCE_STAYED can be set, but this stub never fires it, because check only tests the
     * GEOFENCE_IN and GEOFENCE_OUT bits; the AMap SDK also reports staying inside a fence.
     */
    public static final int GEOFENCE_IN = 1, GEOFENCE_OUT = 2, GEOFENCE_STAYED = 4;
    private static int count;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = new ArrayList<GeoFence>();
    private GeoFenceListener listener;
    private PendingIntent pendingIntent;
    private int activateAction = GEOFENCE_IN;
    private AMapLocationClient locationClient;

    public GeoFenceClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public PendingIntent createPendingIntent(String action) {
        int mutable = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | mutable);
        return pendingIntent;
    }

    /** A sum of GEOFENCE_IN, GEOFENCE_OUT and GEOFENCE_STAYED. */
    public void setActivateAction(int action) {
        activateAction = action;
    }

    /** A polygon fence (at least three points). */
    public void addGeoFence(List<DPoint> points, String customId) {
        add(points == null || points.size() < 3 ? null
                : new GeoFence(String.valueOf(++count), customId, GeoFence.TYPE_POLYGON, new ArrayList<DPoint>(points), null, 0), customId);
    }

    /** A round fence: centre and radius in metres. */
    public void addGeoFence(DPoint center, float radius, String customId) {
        add(center == null || radius <= 0 ? null
                : new GeoFence(String.valueOf(++count), customId, GeoFence.TYPE_ROUND, null, center, radius), customId);
    }

    public void removeGeoFence() {
        fences.clear();
        if (locationClient != null) locationClient.onDestroy();
        locationClient = null;
    }

    private void add(final GeoFence fence, final String customId) {
        if (fence != null) fences.add(fence);
        main.post(() -> {
            if (listener != null) {
                listener.onGeoFenceCreateFinished(fence == null ? Collections.<GeoFence>emptyList() : Collections.singletonList(fence),
                        fence == null ? GeoFence.ERROR_CODE_INVALID_PARAMETER : GeoFence.ADDGEOFENCE_SUCCESS, customId);
            }
        });
        if (fence != null && locationClient == null) {
            locationClient = new AMapLocationClient(context);
            locationClient.setLocationOption(new AMapLocationClientOption().setNeedAddress(false).setInterval(2000));
            locationClient.setLocationListener(this::check);
            locationClient.startLocation();
        }
    }

    private void check(AMapLocation location) {
        if (location.getErrorCode() != 0) return;
        LatLng at = new LatLng(location.getLatitude(), location.getLongitude());
        for (GeoFence f : new ArrayList<GeoFence>(fences)) {
            int status = inside(f, at) ? GeoFence.STATUS_IN : GeoFence.STATUS_OUT;
            if (status == f.status) continue;
            f.status = status;
            if ((activateAction & (status == GeoFence.STATUS_IN ? GEOFENCE_IN : GEOFENCE_OUT)) == 0 || pendingIntent == null) continue;
            Intent extras = new Intent().putExtra(GeoFence.BUNDLE_KEY_FENCESTATUS, status).putExtra(GeoFence.BUNDLE_KEY_CUSTOMID, f.customId)
                    .putExtra(GeoFence.BUNDLE_KEY_FENCEID, f.fenceId);
            try {
                pendingIntent.send(context, 0, extras);
            } catch (PendingIntent.CanceledException ignored) {
                pendingIntent = null;
            }
        }
    }

    private static boolean inside(GeoFence f, LatLng p) {
        if (f.type == GeoFence.TYPE_ROUND) {
            return AMapUtils.calculateLineDistance(p, new LatLng(f.center.getLatitude(), f.center.getLongitude())) <= f.radius;
        }
        boolean in = false;
        for (int i = 0, j = f.points.size() - 1; i < f.points.size(); j = i++) {
            DPoint a = f.points.get(i), b = f.points.get(j);
            if ((a.getLatitude() > p.latitude) != (b.getLatitude() > p.latitude) && p.longitude
                    < (b.getLongitude() - a.getLongitude()) * (p.latitude - a.getLatitude()) / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
                in = !in;
            }
        }
        return in;
    }
}
