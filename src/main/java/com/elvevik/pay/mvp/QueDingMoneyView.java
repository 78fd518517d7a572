package com.elvevik.pay.mvp;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.BaseNoDataResp;
import com.elvevik.data.procotol.OrderResp;
import com.elvevik.data.procotol.YouHuiquanResp;

import java.util.List;

/**
 * 确认订单金额 MvpView。
 */
public interface QueDingMoneyView extends AddressMvpView {
    /**
     * Start, result and finished are separate callbacks around confirming; coupons arrive
     * independently.
     */
    void onConfirmStart();
    void onConfirmResult(BaseNoDataResp resp);
    void onOrderLoaded(OrderResp data);
    void onConfirmFinished();
    void showCoupons(List<YouHuiquanResp> data);
}
