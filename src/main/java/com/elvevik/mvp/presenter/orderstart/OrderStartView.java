/*
 * Callbacks for starting service: the order id to show, success, failure, an error message, and
 * the raw start-order response.
 */
package com.elvevik.mvp.presenter.orderstart;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.StartOrderResp;

/**
 * 开始服务 View 接口。
 */
public interface OrderStartView extends AddressMvpView {
    void showOrderId(String orderId);
    void onStartSuccess();
    void onStartFailed();
    void onStartError(String error);
    void onStartResponse(StartOrderResp resp);
}
