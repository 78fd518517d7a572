// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the map of a MapView.
// It keeps what is added, answers the camera and positions, draws plainly, and handles taps and drags.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Object> overlays = new ArrayList<Object>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private Point pointToCenter;
    private OnCameraChangeListener cameraListener;
    private OnMapLoadedListener loadedListener;
    private OnMarkerClickListener markerListener;
    private OnMapClickListener clickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoMarker;
    private View infoView;
    private boolean loaded, syncing, myLocationEnabled, located;
    private LocationSource locationSource;
    private AMapLocationClient ownLocation;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private Location myLocation;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(this, options);
        overlays.add(m);
        runOnDrawFrame();
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(this, options);
        overlays.add(p);
        runOnDrawFrame();
        return p;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon p = new Polygon(this, options);
        overlays.add(p);
        runOnDrawFrame();
        return p;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(this, options);
        overlays.add(c);
        runOnDrawFrame();
        return c;
    }

    /** Removes every marker, line, area and circle (the device's place stays). */
    public void clear() {
        for (Object o : new ArrayList<Object>(overlays)) {
            if (o instanceof Marker) ((Marker) o).remove();
            else if (o instanceof Polyline) ((Polyline) o).remove();
            else if (o instanceof Polygon) ((Polygon) o).remove();
            else ((Circle) o).remove();
        }
    }

    /** The markers whose place is on screen (all of them before the view is laid out). */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> list = new ArrayList<Marker>();
        Projection projection = getProjection();
        for (Object o : overlays) {
            if (!(o instanceof Marker) || ((Marker) o).isRemoved() || ((Marker) o).getPosition() == null) continue;
            Point p = projection.toScreenLocation(((Marker) o).getPosition());
            if (view.getWidth() == 0 || p.x >= 0 && p.y >= 0 && p.x <= view.getWidth() && p.y <= view.getHeight()) {
                list.add((Marker) o);
            }
        }
        return list;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        float w = view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
        float h = view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
        setCamera(update.change.apply(camera, w, h), true);
    }

    /** Moves at once (no animation). */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, pointToCenter != null ? pointToCenter.x : view.getWidth() / 2f,
                pointToCenter != null ? pointToCenter.y : view.getHeight() / 2f);
    }

    /** The screen pixel that shows the camera target. */
    public void setPointToCenter(int x, int y) {
        pointToCenter = new Point(x, y);
        runOnDrawFrame();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Redraws; also shows, moves or drops the info window. Safe from any thread. */
    public void runOnDrawFrame() {
        view.postInvalidate();
        if (Looper.myLooper() == Looper.getMainLooper()) syncInfoWindow();
        else main.post(this::syncInfoWindow);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
        if (loaded && listener != null) main.post(listener::onMapLoaded);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled) stopLocating();
        locationSource = source;
        if (myLocationEnabled) startLocating();
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        runOnDrawFrame();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Starts or stops the location source (the one set, or else a location client of the map's
     * own); fixes show as the device's place and move the camera as the style's type says.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (enabled) startLocating();
        else stopLocating();
        runOnDrawFrame();
    }

    public Location getMyLocation() {
        return myLocation;
    }

    private void startLocating() {
        located = false;
        if (locationSource != null) {
            locationSource.activate(this::onMyLocation);
            return;
        }
        ownLocation = new AMapLocationClient(view.getContext());
        ownLocation.setLocationOption(new AMapLocationClientOption().setNeedAddress(false).setInterval(myLocationStyle.getInterval()));
        ownLocation.setLocationListener(this::onMyLocation);
        ownLocation.startLocation();
    }

    private void stopLocating() {
        if (locationSource != null) locationSource.deactivate();
        if (ownLocation != null) ownLocation.onDestroy();
        ownLocation = null;
    }

    private void onMyLocation(Location location) {
        if (!myLocationEnabled || location == null
                || location instanceof AMapLocation && ((AMapLocation) location).getErrorCode() != 0) return;
        myLocation = location;
        int type = myLocationStyle.getMyLocationType();
        // From LOCATION_TYPE_FOLLOW to LOCATION_TYPE_LOCATION_ROTATE, every type only recentres
        // the camera here; neither the map nor the location icon turns with the device's heading
        // (the icon is drawn at angle 0), unlike the AMap SDK's rotate types.
        if (type == MyLocationStyle.LOCATION_TYPE_LOCATE && !located
                || type >= MyLocationStyle.LOCATION_TYPE_FOLLOW && type <= MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE) {
            moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        } else {
            runOnDrawFrame();
        }
        located = true;
    }

    void setCamera(CameraPosition position, boolean finished) {
        camera = new CameraPosition(position.target, Math.max(3, Math.min(20, position.zoom)), position.tilt, position.bearing);
        runOnDrawFrame();
        final CameraPosition now = camera;
        Runnable notify = () -> {
            if (cameraListener == null) return;
            cameraListener.onCameraChange(now);
            if (finished) cameraListener.onCameraChangeFinish(now);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run();
        else main.post(notify);
    }

    void cameraStopped() {
        if (cameraListener != null) cameraListener.onCameraChangeFinish(camera);
    }

    /** Moves the camera by a drag of dx, dy screen pixels. */
    void panBy(float dx, float dy) {
        Point centre = getProjection().toScreenLocation(camera.target);
        LatLng target = getProjection().fromScreenLocation(new Point(Math.round(centre.x + dx), Math.round(centre.y + dy)));
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing), false);
    }

    /** A tap: the top marker under it is clicked (and shows its info window), else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Object o = overlays.get(i);
            if (!(o instanceof Marker) || !((Marker) o).isVisible() || ((Marker) o).getPosition() == null) continue;
            Marker m = (Marker) o;
            Point p = projection.toScreenLocation(m.getPosition());
            float left = p.x - m.getIcon().getWidth() * m.getAnchorU(), top = p.y - m.getIcon().getHeight() * m.getAnchorV();
            if (x >= left && x <= left + m.getIcon().getWidth() && y >= top && y <= top + m.getIcon().getHeight()) {
                if (markerListener == null || !markerListener.onMarkerClick(m)) m.showInfoWindow();
                return;
            }
        }
        if (infoMarker != null) infoMarker.hideInfoWindow();
        if (clickListener != null) clickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
    }

    void laidOut() {
        loaded = true;
        if (loadedListener != null) main.post(loadedListener::onMapLoaded);
        runOnDrawFrame();
    }

    void destroy() {
        if (myLocationEnabled) stopLocating();
        myLocationEnabled = false;
    }

    private void syncInfoWindow() {
        if (syncing) return;
        syncing = true;
        try {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                Object o = overlays.get(i);
                if (o instanceof Marker && ((Marker) o).isRemoved() || o instanceof Polyline && ((Polyline) o).isRemoved()
                        || o instanceof Polygon && ((Polygon) o).isRemoved() || o instanceof Circle && ((Circle) o).isRemoved()) {
                    overlays.remove(i);
                }
            }
            Marker next = null;
            for (Object o : overlays) {
                if (o instanceof Marker && ((Marker) o).isInfoWindowShown() && (next == null || o != infoMarker)) next = (Marker) o;
            }
            if (next != infoMarker) {
                if (infoMarker != null && infoMarker.isInfoWindowShown()) infoMarker.hideInfoWindow();
                if (infoView != null) view.removeView(infoView);
                infoMarker = next;
                infoView = next == null ? null : infoWindowView(next);
                if (infoView != null) {
                    view.addView(infoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                }
            }
            if (infoView != null && infoMarker.getPosition() != null) {
                int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                infoView.measure(any, any);
                Point p = getProjection().toScreenLocation(infoMarker.getPosition());
                infoView.setTranslationX(p.x - infoView.getMeasuredWidth() / 2f);
                infoView.setTranslationY(p.y - infoMarker.getIcon().getHeight() * infoMarker.getAnchorV() - infoView.getMeasuredHeight());
            }
        } finally {
            syncing = false;
        }
    }

    private View infoWindowView(Marker m) {
        View v = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(m);
        if (v == null && infoWindowAdapter != null) v = infoWindowAdapter.getInfoContents(m);
        if (v == null && m.getTitle() != null && m.getTitle().length() > 0) {
            TextView t = new TextView(view.getContext());
            t.setText(m.getSnippet() == null ? m.getTitle() : m.getTitle() + "\n" + m.getSnippet());
            t.setBackgroundColor(Color.WHITE);
            t.setPadding(16, 8, 16, 8);
            v = t;
        }
        return v;
    }

    /** Plain drawing: areas, circles, lines, markers, then the device's place. */
    void draw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        Projection projection = getProjection();
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(camera.target.latitude)) / Math.pow(2, camera.zoom);
        // Here only the order of adding and the kind of overlay decide what is drawn on top; the
        // AMap SDK also uses each overlay's zIndex.
        for (Object o : overlays) {
            if (o instanceof Polygon && !((Polygon) o).isRemoved()) {
                Polygon p = (Polygon) o;
                Path path = path(projection, p.getPoints(), true);
                fill(canvas, path, p.getFillColor());
                stroke(canvas, path, p.getStrokeColor(), p.getStrokeWidth());
            } else if (o instanceof Circle && !((Circle) o).isRemoved() && ((Circle) o).getCenter() != null) {
                Circle c = (Circle) o;
                Point p = projection.toScreenLocation(c.getCenter());
                Path path = new Path();
                path.addCircle(p.x, p.y, (float) (c.getRadius() / metresPerPixel), Path.Direction.CW);
                fill(canvas, path, c.getFillColor());
                stroke(canvas, path, c.getStrokeColor(), c.getStrokeWidth());
            } else if (o instanceof Polyline && !((Polyline) o).isRemoved()) {
                Polyline l = (Polyline) o;
                stroke(canvas, path(projection, l.getPoints(), false), l.getColor(), l.getWidth());
            }
        }
        for (Object o : overlays) {
            if (o instanceof Marker && ((Marker) o).isVisible() && ((Marker) o).getPosition() != null) {
                Marker m = (Marker) o;
                drawIcon(canvas, projection.toScreenLocation(m.getPosition()), m.getIcon(), m.getAnchorU(), m.getAnchorV(), m.getRotateAngle());
            }
        }
        if (myLocationEnabled && myLocation != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            if (myLocationStyle.getMyLocationIcon() != null) {
                drawIcon(canvas, p, myLocationStyle.getMyLocationIcon(), myLocationStyle.getAnchorU(), myLocationStyle.getAnchorV(), 0);
            } else {
                // Without a custom icon, this stub draws a plain fixed-size dot with no accuracy
                // circle; the AMap SDK draws an accuracy circle around the device's place.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF3A8EFF);
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return path;
    }

    private void fill(Canvas canvas, Path path, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    private void stroke(Canvas canvas, Path path, int color, float width) {
        if (width <= 0) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    private static void drawIcon(Canvas canvas, Point p, BitmapDescriptor icon, float u, float v, float angle) {
        Bitmap b = icon.getBitmap();
        if (b == null) return;
        canvas.save();
        canvas.rotate(-angle, p.x, p.y);
        canvas.drawBitmap(b, p.x - b.getWidth() * u, p.y - b.getHeight() * v, null);
        canvas.restore();
    }
}
