/*
 * Receives the order list that OrderPresenter passes on when the orders request returns code 200.
 */
package com.elvevik.mvp.presenter.orderlist;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.OrderResp;

import java.util.List;

/**
 * 订单列表 MvpView。
 */
public interface OrderAdminView extends AddressMvpView {
    void showOrders(List<OrderResp> data);
}
