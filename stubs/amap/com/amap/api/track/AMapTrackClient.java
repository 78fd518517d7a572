// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the track service.
// Terminals, tracks and gathered points live in memory for the process. While gathering, each good
// fix of a location client (at the gather interval) becomes a point of the running terminal and
// track; distances are summed (haversine) over the points in the asked time span. Answers come on
// the main thread.
package com.amap.api.track;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.track.query.entity.HistoryTrack;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.entity.TrackPoint;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.DistanceRequest;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.ParamErrorResponse;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMapTrackClient {
    private static final int NOTIFICATION_ID = 0x7A4C;
    private static final int OK = ErrorCode.Response.SUCCESS;
    /** "sid/name" to terminal id. */
    private static final Map<String, Long> TERMINALS = new HashMap<String, Long>();
    /**
     * This is lost when the process ends, unlike AMap's track service, which keeps terminals and
     * points on its servers for later queries.
     */
    private static final List<Gathered> POINTS = new ArrayList<Gathered>();
    private static long lastId;

    private static final class Gathered {
        final long sid, tid, trid;
        final Point point;

        Gathered(long sid, long tid, long trid, Point point) {
            this.sid = sid;
            this.tid = tid;
            this.trid = trid;
            this.point = point;
        }
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int gatherInterval = 5;
    private long trackId;
    private TrackParam running;
    private AMapLocationClient gatherer;

    public AMapTrackClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Seconds between gathered points; points are kept at once, so the upload interval changes nothing. */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = Math.max(1, gatherInterval);
    }

    // Kept for the calls; they change nothing here.
    public void setCacheSize(int size) {
    }

    public void setLocationMode(int mode) {
    }

    /** The track that gathered points belong to (0: none). */
    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void startTrack(TrackParam param, final OnTrackLifecycleListener listener) {
        final int status = running != null ? ErrorCode.TrackListen.START_TRACK_ALREADY_STARTED : ErrorCode.TrackListen.START_TRACK_SUCEE;
        if (running == null) {
            running = param;
            if (param.getTrackId() > 0) trackId = param.getTrackId();
            Notification n = param.getNotification();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (n != null && nm != null) nm.notify(NOTIFICATION_ID, n);
        }
        main.post(() -> listener.onStartTrackCallback(status, status == ErrorCode.TrackListen.START_TRACK_SUCEE ? "启动服务成功" : "服务已经启动"));
    }

    public void stopTrack(TrackParam param, final OnTrackLifecycleListener listener) {
        final boolean wasRunning = running != null;
        stopGathering();
        running = null;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancel(NOTIFICATION_ID);
        main.post(() -> listener.onStopTrackCallback(wasRunning ? ErrorCode.TrackListen.STOP_TRACK_SUCCE
                : ErrorCode.TrackListen.STOP_TRACK_TRACK_NOT_STARTED, wasRunning ? "停止服务成功" : "服务未启动"));
    }

    public void startGather(final OnTrackLifecycleListener listener) {
        final int status = running == null ? ErrorCode.TrackListen.START_GATHER_TRACK_NOT_STARTED
                : gatherer != null ? ErrorCode.TrackListen.START_GATHER_ALREADY_STARTED : ErrorCode.TrackListen.START_GATHER_SUCEE;
        if (status == ErrorCode.TrackListen.START_GATHER_SUCEE) {
            final TrackParam param = running;
            gatherer = new AMapLocationClient(context);
            gatherer.setLocationOption(new AMapLocationClientOption().setNeedAddress(false).setInterval(gatherInterval * 1000L));
            gatherer.setLocationListener(fix -> gathered(param, fix));
            gatherer.startLocation();
        }
        main.post(() -> listener.onStartGatherCallback(status, status == ErrorCode.TrackListen.START_GATHER_SUCEE ? "定位采集开启成功"
                : status == ErrorCode.TrackListen.START_GATHER_ALREADY_STARTED ? "定位采集已经开启" : "服务未启动"));
    }

    public void stopGather(final OnTrackLifecycleListener listener) {
        final int status = running == null ? ErrorCode.TrackListen.STOP_GATHER_TRACK_NOT_STARTED
                : gatherer == null ? ErrorCode.TrackListen.STOP_GATHER_GATHER_NOT_STARTED : ErrorCode.TrackListen.STOP_GATHER_SUCCE;
        stopGathering();
        main.post(() -> listener.onStopGatherCallback(status, status == ErrorCode.TrackListen.STOP_GATHER_SUCCE ? "定位采集停止成功" : "定位采集未开启"));
    }

    public void queryTerminal(QueryTerminalRequest request, OnTrackListener listener) {
        if (invalid(request.getSid(), named(request.getTerminal()), listener)) return;
        Long tid = TERMINALS.get(request.getSid() + "/" + request.getTerminal());
        main.post(() -> listener.onQueryTerminalCallback(new QueryTerminalResponse(OK, message(OK), tid == null ? 0 : tid)));
    }

    public void addTerminal(AddTerminalRequest request, OnTrackListener listener) {
        if (invalid(request.getSid(), named(request.getName()), listener)) return;
        String key = request.getSid() + "/" + request.getName();
        int code = TERMINALS.containsKey(key) ? ErrorCode.Response.TERMINAL_ALREADY_EXIST : OK;
        long tid = code == OK ? ++lastId : 0;
        if (code == OK) TERMINALS.put(key, tid);
        main.post(() -> listener.onCreateTerminalCallback(new AddTerminalResponse(code, message(code), tid)));
    }

    public void addTrack(AddTrackRequest request, OnTrackListener listener) {
        if (invalid(request.getSid(), true, listener)) return;
        int code = code(request.getTid());
        long trid = code == OK ? ++lastId : 0;
        main.post(() -> listener.onAddTrackCallback(new AddTrackResponse(code, message(code), trid)));
    }

    /** Metres between successive points of the terminal (and track, unless trid is -1) in the time span. */
    public void queryDistance(DistanceRequest request, OnTrackListener listener) {
        if (invalid(request.getSid(), true, listener)) return;
        int code = code(request.getTid());
        double distance = length(points(request.getSid(), request.getTid(), request.getTrid(), request.getStartTime(), request.getEndTime()));
        main.post(() -> listener.onDistanceCallback(new DistanceResponse(code, message(code), distance)));
    }

    /** The terminal's points in the time span, oldest first, one page of them. */
    public void queryHistoryTrack(HistoryTrackRequest request, OnTrackListener listener) {
        if (invalid(request.getSid(), true, listener)) return;
        int code = code(request.getTid());
        List<Point> all = points(request.getSid(), request.getTid(), -1, request.getStartTime(), request.getEndTime());
        int size = Math.max(1, request.getPageSize()), from = Math.min(all.size(), Math.max(0, request.getPage() - 1) * size);
        HistoryTrack track = new HistoryTrack(all.size(), length(all), new ArrayList<Point>(all.subList(from, Math.min(from + size, all.size()))),
                all.isEmpty() ? null : new TrackPoint(all.get(0)), all.isEmpty() ? null : new TrackPoint(all.get(all.size() - 1)));
        main.post(() -> listener.onHistoryTrackCallback(new HistoryTrackResponse(code, message(code), code == OK ? track : null)));
    }

    private static int code(long tid) {
        return TERMINALS.containsValue(tid) ? OK : ErrorCode.Response.TERMINAL_NOT_EXIST;
    }

    private static String message(int code) {
        return code == OK ? "成功" : code == ErrorCode.Response.TERMINAL_NOT_EXIST ? "终端不存在" : "终端已存在";
    }

    private static boolean named(String name) {
        return name != null && !name.trim().isEmpty();
    }

    private boolean invalid(long sid, boolean named, OnTrackListener listener) {
        if (sid > 0 && named) return false;
        main.post(() -> listener.onParamErrorCallback(new ParamErrorResponse("参数错误")));
        return true;
    }

    private void gathered(TrackParam param, AMapLocation fix) {
        if (fix.getErrorCode() != 0) return;
        POINTS.add(new Gathered(param.getSid(), param.getTid(), trackId, new Point(fix.getLatitude(), fix.getLongitude(), System.currentTimeMillis())));
    }

    private void stopGathering() {
        if (gatherer != null) gatherer.onDestroy();
        gatherer = null;
    }

    private static List<Point> points(long sid, long tid, long trid, long start, long end) {
        List<Point> list = new ArrayList<Point>();
        for (Gathered g : POINTS) {
            if (g.sid == sid && g.tid == tid && (trid == -1 || g.trid == trid) && g.point.getTime() >= start && g.point.getTime() <= end) {
                list.add(g.point);
            }
        }
        return list;
    }

    private static double length(List<Point> points) {
        double d = 0;
        for (int i = 1; i < points.size(); i++) {
            d += AMapUtils.calculateLineDistance(new LatLng(points.get(i - 1).getLat(), points.get(i - 1).getLng()),
                    new LatLng(points.get(i).getLat(), points.get(i).getLng()));
        }
        return d;
    }
}
