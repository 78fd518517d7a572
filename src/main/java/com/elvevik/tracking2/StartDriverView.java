package com.elvevik.tracking2;

import com.amap.api.track.k.b.g_2;
import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.AdminParamsResp;

/**
 * 开始行程 MvpView。
 */
public interface StartDriverView extends AddressMvpView {

    void showAdminParams(AdminParamsResp data);

    void onStartDriving();

    void onStopDriving();

    void showLoading();

    void hideLoading();

    void onStartFailed();

    void onLocationUpdate(g_2 location);

    /**
     * Status is a plain int; no named values are defined in this interface.
     */
    void onStatusChanged(int status);

    void onArrived();

    void onFinished();
}
