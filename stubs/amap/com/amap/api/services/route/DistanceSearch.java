// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): distances from origins to a destination along straight lines.
// Durations come from a set speed per type (driving 10 m/s, walking 1.25 m/s; none for straight distance).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.List;

public class DistanceSearch {
    public static final int TYPE_DISTANCE = 0, TYPE_DRIVING_DISTANCE = 1, TYPE_WALK_DISTANCE = 3;

    public interface OnDistanceSearchListener {
        void onDistanceSearched(DistanceResult result, int errorCode);
    }

    public static class DistanceQuery {
        private List<LatLonPoint> origins = new ArrayList<LatLonPoint>();
        private LatLonPoint destination;
        private int type = TYPE_DRIVING_DISTANCE;

        public List<LatLonPoint> getOrigins() { return origins; }

        public void setOrigins(List<LatLonPoint> origins) { this.origins = origins; }

        public LatLonPoint getDestination() { return destination; }

        public void setDestination(LatLonPoint destination) { this.destination = destination; }

        public int getType() { return type; }

        public void setType(int type) { this.type = type; }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnDistanceSearchListener listener;

    public DistanceSearch(Context context) {
    }

    public void setDistanceSearchListener(OnDistanceSearchListener listener) {
        this.listener = listener;
    }

    public DistanceResult calculateRouteDistance(DistanceQuery q) throws AMapException {
        if (q == null || q.getDestination() == null || q.getOrigins() == null || q.getOrigins().isEmpty()) {
            throw new AMapException("无效的参数", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        // Driving and walking distances here are straight lines as well, unlike AMap's service,
        // which measures them along roads.
        float speed = q.getType() == TYPE_WALK_DISTANCE ? RouteSearch.WALK_SPEED : q.getType() == TYPE_DRIVING_DISTANCE ? RouteSearch.DRIVE_SPEED : 0;
        List<DistanceItem> items = new ArrayList<DistanceItem>();
        for (int i = 0; i < q.getOrigins().size(); i++) {
            float d = RouteSearch.distance(q.getOrigins().get(i), q.getDestination());
            items.add(new DistanceItem(d, speed == 0 ? 0 : Math.round(d / speed)));
        }
        return new DistanceResult(q, items);
    }

    public void calculateRouteDistanceAsyn(final DistanceQuery q) {
        main.post(() -> {
            if (listener == null) return;
            try {
                listener.onDistanceSearched(calculateRouteDistance(q), AMapException.CODE_AMAP_SUCCESS);
            } catch (AMapException e) {
                listener.onDistanceSearched(null, e.getErrorCode());
            }
        });
    }
}
