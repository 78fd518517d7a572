package com.elvevik.presenter.order;

import com.elvevik.base.AddressMvpView;

/**
 * 订单操作 MvpView。
 */
public interface OrderView extends AddressMvpView {
    /**
     * Order actions end in one of three callbacks; onOrderError carries no details.
     */
    void onOrderAccepted();

    void onOrderCancelled();

    void onOrderError();
}
