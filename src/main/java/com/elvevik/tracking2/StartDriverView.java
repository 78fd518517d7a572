package com.elvevik.tracking2;

import com.amap.api.track.query.model.DistanceResponse;
import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.AdminParamsResp;

/**
 * 开始行程 MvpView。
 */
public interface StartDriverView extends AddressMvpView {

    void onAdminParams(AdminParamsResp data);

    void onExit();

    void onTripEnd();

    void onCancelOrderSuccess();

    void onReportMileage(DistanceResponse result);

    void onIdle();

    void onWaitStart();

    /**
     * Type is the geofence event: 1 is billing step 1, anything else step 2.
     */
    void onFenceModeChanged(int type);

    void refreshWaitDialog();

    void dismissWaitDialog();
}
