/*
 * Loads the order list for the driver id stored in AppPrefs2 and shows it through the view once
 * the server answers with code 200.
 */
package com.elvevik.mvp.presenter.orderlist;

import com.elvevik.base.BasePresenter;
import com.elvevik.data.procotol.OrderListResp;
import com.elvevik.api.DriverApi;
import com.elvevik.api2.ApiClient;
import com.elvevik.rx.ApiSubscriber;
import com.elvevik.util.AppPrefs2;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class OrderPresenter extends BasePresenter<OrderAdminView> {

    public final void loadOrders() {
        if (!checkNetwork()) return;
        getView().showLoadingDialog("加载中 请稍后");
        // The driver id is read at call time, so a changed stored id applies to the next load.
        ApiClient.Companion.getInstanceLazy()
                .createService(DriverApi.class)
                .listOrdersByService(AppPrefs2.INSTANCE.getDriverId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiSubscriber<OrderListResp>(getView()) {
                    @Override
                    public void onNext(OrderListResp t) {
                        // Any other code makes no view call here.
                        if (t.getCode() == 200) {
                            OrderPresenter.this.getView().showOrders(t.getData());
                        }
                    }
                });
    }
}
