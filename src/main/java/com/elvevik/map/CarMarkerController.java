/*
 * Keeps a car marker and a direction marker on an AMap map in step with position updates. When the
 * new point is more than 150 m from the car, update moves both markers there at once; otherwise it
 * sets up a two-step move. A single-thread daemon executor plays that move out, one step per 50 ms
 * tick. prepareSmoothMove writes the step fields on the caller's thread, and stepAnimation reads
 * them on the executor thread. clear removes the markers and stops the executor; after that,
 * update does nothing because the car icon is gone.
 */
package com.elvevik.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.autonavi.amap.mapcore.IPoint;
import com.huayanglaobindriver.R;
import com.elvevik.util.DistanceFormatter;
import com.elvevik.util.NamedThreadFactory;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 车辆标记插值动画控制器
 */
public class CarMarkerController {
    protected AMapNaviView mapView;
    protected Marker carMarker;
    protected Marker directionMarker;
    /**
     * The number of ticks a smooth move is split into; with 2 steps and a 50 ms period, a move
     * lasts 100 ms.
     */
    protected int steps = 2;
    /**
     * The change in pixel x for each step (stepY holds the same for y), computed as (target -
     * start) / steps; a 100-pixel move gives 50 per step.
     */
    protected double stepX;
    protected double stepY;
    protected float stepAngle;
    /**
     * Counts executor ticks since the last prepareSmoothMove; once it passes steps, further ticks
     * change nothing.
     */
    protected int stepIndex;
    /**
     * When true, each applied position also moves the camera to the car at zoom 16 with no tilt.
     */
    protected boolean followCamera = true;
    protected IPoint startPoint = null;
    /**
     * The start angle of the current move, in the same frame as displayAngle.
     */
    protected float heading = 0.0f;
    /**
     * Set by prepareSmoothMove and cleared only when the executor is stopped; stepAnimation does
     * nothing while it is false.
     */
    protected boolean animating = false;
    /**
     * The camera uses this as its bearing, while the marker itself is turned to 360 minus this
     * value.
     */
    protected float displayAngle = 0.0f;
    protected BitmapDescriptor carIcon = null;
    protected BitmapDescriptor directionIcon = null;
    protected AMap aMap = null;
    /**
     * Read only when the direction marker is first created, so changing it later does not affect
     * an existing marker.
     */
    protected boolean navMarkerVisible = true;
    /**
     * displayAngle is reduced modulo this value, and Java's % keeps the sign, so -20 stays -20.
     */
    protected int angleModulus = 1800;
    /**
     * Created lazily by startAnimation and set back to null when stopped, so a non-null value
     * means ticks are running.
     */
    private ScheduledExecutorService scheduledExecutor;

    public CarMarkerController(Context context, AMapNaviView naviView) {
        mapView = naviView;
        Resources resources = context.getResources();
        directionIcon = BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(resources, R.drawable.navi_direction)
        );
        carIcon = BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(resources, R.drawable.icon_car)
        );
    }

    /**
     * Setting carIcon to null makes every later update return early, so a cleared controller stays
     * cleared.
     */
    public void clear() {
        if (carMarker != null) {
            carMarker.remove();
            carMarker = null;
        }
        if (directionMarker != null) {
            directionMarker.remove();
            directionMarker = null;
        }
        carIcon = null;
        if (scheduledExecutor != null && !scheduledExecutor.isShutdown()) {
            scheduledExecutor.shutdown();
            animating = false;
            scheduledExecutor = null;
        }
    }

    /**
     * The call is ignored unless the map, the point and the car icon are all non-null. The map is
     * stored for the animation ticks and for setFollowCamera.
     */
    public void update(AMap aMap, LatLng latLng, float rotateAngle) {
        if (aMap == null) return;
        if (latLng == null) return;
        if (carIcon == null) return;
        this.aMap = aMap;
        try {
            if (carMarker == null) {
                carMarker = aMap.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .setFlat(true)
                        .icon(carIcon)
                        .position(latLng));
            }
            if (directionMarker == null) {
                directionMarker = aMap.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .setFlat(true)
                        .icon(directionIcon)
                        .position(latLng));
                if (navMarkerVisible) {
                    directionMarker.setVisible(true);
                } else {
                    directionMarker.setVisible(false);
                }
            }
            carMarker.setVisible(true);
            // Puts the target in the IPoint coordinates that the marker's geo point uses, so it
            // can be interpolated against getGeoPoint.
            IPoint ePoint = DistanceFormatter.latLongToPixels(latLng.latitude, latLng.longitude, 20);
            // calculateLineDistance returns metres, so a point 200 m away moves at once and one 40
            // m away animates. On the first call the marker was just placed at latLng, so the
            // distance is 0 and the animated path is taken.
            if (carMarker != null && AMapUtils.calculateLineDistance(latLng, carMarker.getPosition()) > 150) {
                // Stops any running ticks before the jump, so a pending step cannot pull the
                // marker back toward the old target.
                if (scheduledExecutor != null) {
                    if (!scheduledExecutor.isShutdown()) {
                        scheduledExecutor.shutdown();
                    }
                    animating = false;
                    scheduledExecutor = null;
                }
                displayAngle = rotateAngle;
                applyPosition(ePoint);
            } else {
                prepareSmoothMove(ePoint, rotateAngle);
                startAnimation();
            }
            ePoint.recycle();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * The flag is stored before the null checks, so it takes effect even before any markers exist.
     */
    public void setFollowCamera(boolean follow) {
        this.followCamera = follow;
        if (carMarker == null) return;
        if (aMap == null) return;
        if (directionMarker == null) return;
        carMarker.setFlat(true);
        directionMarker.setGeoPoint(carMarker.getGeoPoint());
        carMarker.setGeoPoint(carMarker.getGeoPoint());
        carMarker.setRotateAngle(carMarker.getRotateAngle());
        if (followCamera) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(carMarker.getPosition())
                    .bearing(displayAngle)
                    .tilt(0)
                    .zoom(16)
                    .build();
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * Only the first call creates the executor. Later calls reuse the running task, which picks up
     * the step fields that prepareSmoothMove has just reset; the task never stops on its own.
     */
    protected void startAnimation() {
        if (scheduledExecutor == null) {
            NamedThreadFactory.Builder builder = new NamedThreadFactory.Builder();
            builder.nameFormat("caroverlay-schedule-pool-%d");
            builder.daemon(true);
            NamedThreadFactory factory = builder.build();
            scheduledExecutor = new ScheduledThreadPoolExecutor(1, factory);
            scheduledExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // The catch keeps the periodic task alive, because scheduleAtFixedRate cancels
                    // all later runs once a run throws.
                    try {
                        stepAnimation();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }, 0L, 50L, TimeUnit.MILLISECONDS);
        }
    }

    private void prepareSmoothMove(IPoint tempPoint, float rotateAngle) {
        if (carMarker == null) return;
        IPoint startIPoint = carMarker.getGeoPoint();
        // A missing or zero-coordinate start is replaced by the target, which makes both step
        // deltas zero.
        if (startIPoint == null || startIPoint.x == 0 || startIPoint.y == 0) {
            startIPoint = tempPoint;
        }
        // Resetting stepIndex restarts the tick count, so a new update replaces an unfinished move
        // starting from the marker's current point.
        stepIndex = 0;
        startPoint = startIPoint;
        stepX = (tempPoint.x - startIPoint.x) / steps;
        stepY = (tempPoint.y - startIPoint.y) / steps;
        heading = carMarker.getRotateAngle();
        boolean sameAngle = Float.compare(heading, rotateAngle) == 0;
        if (!sameAngle) {
            // Converts the marker's rotate angle back into the display frame, undoing the
            // 360-minus applied in applyPosition.
            heading = 360.0f - heading;
        }
        float diff = rotateAngle - heading;
        if (sameAngle) {
            diff = 0;
        }
        // Wraps the difference into [-180, 180] so the turn takes the short way. For example,
        // heading 10 and target 340 give a diff of 330, which wraps to -30; stepAngle is then -15,
        // and the two ticks show -5 and then -20.
        if (diff > 180) {
            diff -= 360;
        } else if (diff < -180) {
            diff += 360;
        }
        stepAngle = diff / steps;
        animating = true;
    }

    private void stepAnimation() {
        if (animating) {
            if (carMarker == null) return;
            if (aMap == null) return;
            try {
                IPoint currentIPoint = carMarker.getGeoPoint();
                int previousIndex = stepIndex;
                int index = previousIndex + 1;
                stepIndex = index;
                // 按递增前的序号判断，最后一步正好落到目标点
                if (previousIndex >= steps) return;
                // With steps set to 2, the first tick reaches start plus one step and the second
                // reaches start plus two steps, which is the target.
                double x = startPoint.x + stepX * index;
                double y = startPoint.y + stepY * index;
                float angle = heading + stepAngle * index;
                displayAngle = angle % angleModulus;
                applyPosition(x != 0 || y != 0 ? new IPoint((int) x, (int) y) : currentIPoint);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Used both by the jump path in update and by each animation tick; the direction marker
     * follows the position only, not the angle.
     */
    private void applyPosition(IPoint point) {
        carMarker.setGeoPoint(point);
        carMarker.setFlat(true);
        carMarker.setRotateAngle(360.0f - displayAngle);
        if (directionMarker != null) {
            directionMarker.setGeoPoint(point);
        }
        if (followCamera) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(carMarker.getPosition())
                    .bearing(displayAngle)
                    .tilt(0)
                    .zoom(16)
                    .build();
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }
}
