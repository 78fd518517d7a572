package com.elvevik.home.presenter;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.AdminParamsResp;
import com.elvevik.data.procotol.BaseResp;
import com.elvevik.data.procotol.GonggaoResp;
import com.elvevik.data.procotol.InSpectDriverResp;
import com.elvevik.data.procotol.OrderResp;
import com.elvevik.data.procotol.ShouYeResp;
import com.elvevik.data.procotol.getVersionResp;

/**
 * Some callbacks here get the whole BaseResp wrapper, so the view checks the code; others receive
 * unwrapped data, and onStartWork/onOffDuty get none.
 */
public interface HomeView extends AddressMvpView {
    void onGonggaoLoaded(BaseResp<GonggaoResp> resp);

    void onInspectResult(InSpectDriverResp data);

    void onVersionResult(BaseResp<getVersionResp> resp);

    void onOrderResult(OrderResp data);

    void showHomeData(ShouYeResp data);

    void onStartWork();

    /** 管理员参数返回 */
    void onAdminParamsResult(AdminParamsResp data);

    void onOffDuty();
}
