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
 * unwrapped data, and showEmpty gets none.
 */
public interface HomeView extends AddressMvpView {
    void onAnnouncement(BaseResp<GonggaoResp> resp);

    void onInspectDriver(InSpectDriverResp data);

    void onVersionChecked(BaseResp<getVersionResp> resp);

    void onOrderLoaded(OrderResp data);

    void onHomeLoaded(ShouYeResp data);

    void showEmpty();

    /** 管理员参数返回 */
    void onAdminParams(AdminParamsResp data);

    void onLogout();
}
