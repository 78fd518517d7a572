package com.elvevik.presenter.customer;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.KeHujlLsddResp;
import com.elvevik.data.procotol.KfjlXqResp;

/**
 * 客户经理 MvpView。
 */
public interface KehuJlView extends AddressMvpView {
    /**
     * Detail and order history arrive through separate callbacks, each with its own response type.
     */
    void showCustomerDetail(KfjlXqResp data);

    void showCustomerOrders(KeHujlLsddResp data);
}
