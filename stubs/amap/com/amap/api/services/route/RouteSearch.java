// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): route planning along straight lines.
// A route runs straight from the start through any passed-by points to the end; each leg is a step.
// Its duration comes from a set speed (drive 10 m/s, ride 4 m/s, walk 1.25 m/s). Answers come on the main thread.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

public class RouteSearch {
    static final float DRIVE_SPEED = 10f, RIDE_SPEED = 4f, WALK_SPEED = 1.25f;
    private static final String[] ORIENTATIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() { return from; }

        public LatLonPoint getTo() { return to; }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final List<LatLonPoint> passedByPoints;

        /**
         * The avoid polygons and avoid road are dropped in this stub, unlike AMap, whose drive
         * planning routes around them.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints, List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
        }

        public FromAndTo getFromAndTo() { return fromAndTo; }

        public int getMode() { return mode; }

        public List<LatLonPoint> getPassedByPoints() { return passedByPoints; }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() { return fromAndTo; }

        public int getMode() { return mode; }
    }

    public static class RideRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() { return fromAndTo; }

        public int getMode() { return mode; }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public DriveRouteResult calculateDriveRoute(DriveRouteQuery q) throws AMapException {
        List<LatLonPoint> points = points(q == null ? null : q.getFromAndTo(), q == null ? null : q.getPassedByPoints());
        List<DriveStep> steps = new ArrayList<DriveStep>();
        for (List<LatLonPoint> leg : legs(points)) steps.add(new DriveStep(instruction(leg), orientation(leg), length(leg), DRIVE_SPEED, leg));
        return new DriveRouteResult(points, new DrivePath(length(points), DRIVE_SPEED, points, steps, q.getMode()));
    }

    public WalkRouteResult calculateWalkRoute(WalkRouteQuery q) throws AMapException {
        List<LatLonPoint> points = points(q == null ? null : q.getFromAndTo(), null);
        List<WalkStep> steps = new ArrayList<WalkStep>();
        for (List<LatLonPoint> leg : legs(points)) steps.add(new WalkStep(instruction(leg), orientation(leg), length(leg), WALK_SPEED, leg));
        return new WalkRouteResult(points, new WalkPath(length(points), WALK_SPEED, points, steps));
    }

    public RideRouteResult calculateRideRoute(RideRouteQuery q) throws AMapException {
        List<LatLonPoint> points = points(q == null ? null : q.getFromAndTo(), null);
        List<RideStep> steps = new ArrayList<RideStep>();
        for (List<LatLonPoint> leg : legs(points)) steps.add(new RideStep(instruction(leg), orientation(leg), length(leg), RIDE_SPEED, leg));
        return new RideRouteResult(points, new RidePath(length(points), RIDE_SPEED, points, steps));
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery q) {
        // AMap runs the search off the main thread and only hands the result back on it, while
        // this stub runs the whole search on the main thread.
        answer(() -> calculateDriveRoute(q), (r, code) -> listener.onDriveRouteSearched(r, code));
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery q) {
        answer(() -> calculateWalkRoute(q), (r, code) -> listener.onWalkRouteSearched(r, code));
    }

    public void calculateRideRouteAsyn(RideRouteQuery q) {
        answer(() -> calculateRideRoute(q), (r, code) -> listener.onRideRouteSearched(r, code));
    }

    private interface Search<R> {
        R run() throws AMapException;
    }

    /** Runs the search on the main thread and hands its result (or null) and code to the listener. */
    private <R> void answer(Search<R> search, BiConsumer<R, Integer> deliver) {
        main.post(() -> {
            if (listener == null) return;
            try {
                deliver.accept(search.run(), AMapException.CODE_AMAP_SUCCESS);
            } catch (AMapException e) {
                deliver.accept(null, e.getErrorCode());
            }
        });
    }

    private static List<List<LatLonPoint>> legs(List<LatLonPoint> points) {
        List<List<LatLonPoint>> legs = new ArrayList<List<LatLonPoint>>();
        for (int i = 1; i < points.size(); i++) legs.add(points.subList(i - 1, i + 1));
        return legs;
    }

    private static List<LatLonPoint> points(FromAndTo ft, List<LatLonPoint> via) throws AMapException {
        if (ft == null || ft.getFrom() == null || ft.getTo() == null) {
            throw new AMapException("无效的参数", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        List<LatLonPoint> points = new ArrayList<LatLonPoint>(Arrays.asList(ft.getFrom()));
        if (via != null) points.addAll(via);
        points.add(ft.getTo());
        return points;
    }

    /** Metres along the points (straight legs). */
    static float length(List<LatLonPoint> points) {
        float d = 0;
        for (int i = 1; i < points.size(); i++) d += distance(points.get(i - 1), points.get(i));
        return d;
    }

    static float distance(LatLonPoint a, LatLonPoint b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
    }

    private static String orientation(List<LatLonPoint> leg) {
        double dy = leg.get(1).getLatitude() - leg.get(0).getLatitude();
        double dx = (leg.get(1).getLongitude() - leg.get(0).getLongitude()) * Math.cos(Math.toRadians(leg.get(0).getLatitude()));
        double bearing = (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
        return ORIENTATIONS[(int) Math.round(bearing / 45) % 8];
    }

    private static String instruction(List<LatLonPoint> leg) {
        return "向" + orientation(leg) + "行驶" + Math.round(length(leg)) + "米";
    }
}
