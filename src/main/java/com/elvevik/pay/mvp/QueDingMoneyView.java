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
     * The payment-method dialog follows a fee submission without a pay type; the pay result,
     * the loaded order, a failed load and the coupons each have their own callback.
     */
    void showPayConfirm();
    void onPayResult(BaseNoDataResp base);
    void onOrderLoaded(OrderResp data);
    void onFeeLoadFailed();
    void onCouponsLoaded(List<YouHuiquanResp> coupons);
}
