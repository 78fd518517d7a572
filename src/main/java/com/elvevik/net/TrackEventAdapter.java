/*
 * Gives the AMap track query listener a no-op body for each of its six callbacks, so a subclass
 * overrides only the responses it needs.
 */
package com.elvevik.net;

import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.ParamErrorResponse;
import com.amap.api.track.query.model.QueryTerminalResponse;

/** 轨迹事件适配器，所有回调均为空实现。 */
public class TrackEventAdapter implements OnTrackListener {

    @Override
    public void onDistanceCallback(DistanceResponse event) {
    }

    @Override
    public void onCreateTerminalCallback(AddTerminalResponse event) {
    }

    @Override
    public void onAddTrackCallback(AddTrackResponse event) {
    }

    /**
     * Parameter errors are dropped here unless a subclass overrides this callback.
     */
    @Override
    public void onParamErrorCallback(ParamErrorResponse event) {
    }

    @Override
    public void onQueryTerminalCallback(QueryTerminalResponse event) {
    }

    /**
     * Historical track results are discarded unless a subclass overrides this method to read the
     * response.
     */
    @Override
    public void onHistoryTrackCallback(HistoryTrackResponse event) {
    }
}
