package com.elvevik.order.action;

import com.elvevik.base.AddressMvpView;

/**
 * 等待 MvpView。
 */
public interface WaitView extends AddressMvpView {
    /**
     * Each ending of the wait has its own callback: boarded, route confirmed, cancelled, or closed
     * on an error code.
     */
    void showCustomerBoarded();
    void onRouteConfirmed();
    void onCancelOrderSuccess();
    void onDestinationChanged();
    void closeOnError();
    void closeOnDone();
}
