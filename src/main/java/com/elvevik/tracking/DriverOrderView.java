package com.elvevik.tracking;

import com.amap.api.track.k.b.g_2;
import com.elvevik.base.AddressMvpView;

/**
 * 高德轨迹功能 MvpView。
 */
public interface DriverOrderView extends AddressMvpView {
    /**
     * Paired with stopTracking; location fixes arrive separately through onLocationUpdate.
     */
    void startTracking();

    void onLocationUpdate(g_2 location);

    void stopTracking();
}
