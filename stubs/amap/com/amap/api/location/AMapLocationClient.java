// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a location client.
// Fixes come from Android's LocationManager (GPS and network providers: the last known location, then
// requestLocationUpdates); they reach the listeners on the main thread once per option interval, or
// once. Address fields come from the search stand-in's table of places (reverse geocoding).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private final LocationListener updates = this::onUpdate;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private Location latest;
    private boolean started, located, denied;
    private long startedAt;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void startLocation() {
        stopLocation();
        started = true;
        located = denied = false;
        startedAt = SystemClock.elapsedRealtime();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager == null || !manager.getAllProviders().contains(provider)
                        || provider.equals(LocationManager.GPS_PROVIDER) && mode == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                        || provider.equals(LocationManager.NETWORK_PROVIDER) && mode == AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
                    continue;
                }
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (latest == null || last.getTime() > latest.getTime())) latest = last;
                manager.requestLocationUpdates(provider, 0, 0f, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            denied = true;
        }
        main.post(tick);
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(tick);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private long interval() {
        return Math.max(1000, option.getInterval());
    }

    private void onUpdate(Location location) {
        latest = location;
        if (started && !located) {
            main.removeCallbacks(tick);
            tick.run();
        }
    }

    /** Delivers the newest fix (or a failure), then waits an interval; a once-client stops after a fix. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            boolean once = option.isOnceLocation();
            // Here getHttpTimeOut limits how long a once-client waits for its first fix; in the
            // AMap SDK it is the timeout of a network request, not of locating.
            if (latest != null || !once || SystemClock.elapsedRealtime() - startedAt >= option.getHttpTimeOut()) {
                located |= latest != null;
                deliver(latest != null ? fix(latest) : failure());
                if (once || !started) {
                    if (once) stopLocation();
                    return;
                }
            }
            main.postDelayed(this, once ? 1000 : interval());
        }
    };

    private void deliver(AMapLocation location) {
        for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners)) l.onLocationChanged(location);
    }

    private AMapLocation failure() {
        AMapLocation a = new AMapLocation(LocationManager.GPS_PROVIDER);
        a.errorCode = denied ? AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION : AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP;
        a.errorInfo = denied ? "缺少定位权限" : "定位失败，当前没有可用的定位结果";
        return a;
    }

    private AMapLocation fix(Location location) {
        AMapLocation a = new AMapLocation(location);
        if (!option.isNeedAddress()) return a;
        try {
            RegeocodeAddress r = new GeocodeSearch(context).getFromLocation(
                    new RegeocodeQuery(new LatLonPoint(location.getLatitude(), location.getLongitude()), 1000, GeocodeSearch.AMAP));
            a.province = r.getProvince();
            a.city = r.getCity();
            a.cityCode = r.getCityCode();
            a.district = r.getDistrict();
            a.adCode = r.getAdCode();
            a.address = r.getFormatAddress();
        } catch (AMapException e) {
            a.address = "";
        }
        return a;
    }
}
