// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): navigation.
// A route runs straight from the start through the way points to the end (drive 10 m/s, ride 4 m/s,
// walk 1.25 m/s). Navigating follows the location client's fixes: each fix is reported with the
// distance and time left; within 20 m of the end it reports arrival and stops.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMapNavi {
    private static final float DRIVE_SPEED = 10f, RIDE_SPEED = 4f, WALK_SPEED = 1.25f, ARRIVE_RADIUS = 20f;
    private static AMapNavi instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private AMapNaviPath path;
    private float speed = DRIVE_SPEED;
    private int next, routeId;
    private AMapLocationClient locationClient;

    private AMapNavi(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi(context);
        return instance;
    }

    /** The listener hears onInitNaviSuccess next on the main thread. */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        main.post(() -> {
            if (listeners.contains(listener)) listener.onInitNaviSuccess();
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    // There is no speech here: the voice switches change nothing.
    public void setUseInnerVoice(boolean use) {
    }

    public void startSpeak() {
    }

    public void stopSpeak() {
    }

    /**
     * The strategy argument is ignored and the route runs straight through the points, whereas the
     * SDK uses the strategy to choose among road routes.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        List<NaviLatLng> points = new ArrayList<NaviLatLng>();
        points.add(from == null || from.isEmpty() ? null : from.get(0));
        if (wayPoints != null) points.addAll(wayPoints);
        points.add(to == null || to.isEmpty() ? null : to.get(0));
        return calculate(DRIVE_SPEED, points);
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        return calculate(WALK_SPEED, Arrays.asList(from, to));
    }

    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        return calculate(RIDE_SPEED, Arrays.asList(from, to));
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    /** Starts following the location client's fixes along the calculated route; false without one. */
    public boolean startNavi(final int naviType) {
        if (path == null) return false;
        stopNavi();
        next = 1;
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationOption(new AMapLocationClientOption().setNeedAddress(false).setInterval(1000));
        locationClient.setLocationListener(this::onFix);
        locationClient.startLocation();
        main.post(() -> {
            for (AMapNaviListener l : copy()) l.onStartNavi(naviType);
        });
        return true;
    }

    public void stopNavi() {
        if (locationClient != null) locationClient.onDestroy();
        locationClient = null;
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        path = null;
        synchronized (AMapNavi.class) {
            if (instance == this) instance = null;
        }
    }

    private boolean calculate(float speed, List<NaviLatLng> points) {
        final int error = invalid(points.get(0)) ? 3 : invalid(points.get(points.size() - 1)) ? 6 : points.contains(null) ? 19 : 0;
        final int id = ++routeId;
        if (error == 0) {
            float length = 0;
            for (int i = 1; i < points.size(); i++) length += distance(points.get(i - 1), points.get(i));
            path = new AMapNaviPath(new ArrayList<NaviLatLng>(points), Math.round(length), Math.round(length / speed));
            this.speed = speed;
            next = 1;
        }
        main.post(() -> {
            for (AMapNaviListener l : copy()) {
                if (error == 0) {
                    l.onCalculateRouteSuccess(new int[]{id});
                    l.onCalculateRouteSuccess(new AMapCalcRouteResult(0, new int[]{id}));
                } else {
                    l.onCalculateRouteFailure(error);
                    l.onCalculateRouteFailure(new AMapCalcRouteResult(error, null));
                }
            }
        });
        return error == 0;
    }

    private void onFix(AMapLocation fix) {
        if (fix.getErrorCode() != 0 || path == null) return;
        NaviLatLng at = new NaviLatLng(fix.getLatitude(), fix.getLongitude());
        AMapNaviLocation location = new AMapNaviLocation(at, fix.getBearing(), fix.getSpeed() * 3.6f, fix.getTime());
        for (AMapNaviListener l : copy()) l.onLocationChange(location);
        List<NaviLatLng> points = path.getCoordList();
        int last = points.size() - 1;
        while (next < last && distance(at, points.get(next)) < ARRIVE_RADIUS) {
            for (AMapNaviListener l : copy()) l.onArrivedWayPoint(next - 1);
            next++;
        }
        float step = distance(at, points.get(next)), left = step;
        for (int i = next + 1; i <= last; i++) left += distance(points.get(i - 1), points.get(i));
        // The next road name is a fixed label for the destination or a way point, not the real
        // road name the SDK reports.
        NaviInfo info = new NaviInfo(Math.round(left), Math.round(left / speed), Math.round(step),
                next == last && step < 50 ? 15 : 9, next == last ? "目的地" : "途经点");
        for (AMapNaviListener l : copy()) l.onNaviInfoUpdate(info);
        if (next == last && step < ARRIVE_RADIUS) {
            stopNavi();
            for (AMapNaviListener l : copy()) l.onArriveDestination();
        }
    }

    private List<AMapNaviListener> copy() {
        return new ArrayList<AMapNaviListener>(listeners);
    }

    private static boolean invalid(NaviLatLng p) {
        return p == null || Math.abs(p.getLatitude()) > 90 || Math.abs(p.getLongitude()) > 180 || p.getLatitude() == 0 && p.getLongitude() == 0;
    }

    private static float distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
    }
}
