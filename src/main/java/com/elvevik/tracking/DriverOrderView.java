package com.elvevik.tracking;

import com.amap.api.track.query.model.DistanceResponse;
import com.elvevik.base.AddressMvpView;

/**
 * 高德轨迹功能 MvpView。
 */
public interface DriverOrderView extends AddressMvpView {
    /**
     * Gathering has started: the distance polling starts; distances then arrive through
     * onDistanceUpdated.
     */
    void startTimer();

    void onDistanceUpdated(DistanceResponse response);

    void onServiceStarted();
}
