/*
 * Loads the driver's wallet. When the network check passes, it shows a loading dialog, fetches the
 * wallet for the given driver id through DriverApi, and passes the data to onMoneyLoaded.
 */
package com.elvevik.mvp.presenter.money;

import com.elvevik.base.BasePresenter;
import com.elvevik.data.procotol.BaseResp;
import com.elvevik.data.procotol.MyMoneyResp;
import com.elvevik.api.DriverApi;
import com.elvevik.api2.ApiClient;
import com.elvevik.rx.ApiSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class MoneyPresenter extends BasePresenter<MoneyView> {

    public final void requestMyMoney(String driverId) {
        if (!checkNetwork()) return;
        getView().showLoadingDialog("加载中 请稍后");
        // subscribeOn runs the request on the io scheduler, and observeOn delivers onNext on the
        // Android main thread, so the view callback runs on the UI thread.
        ApiClient.Companion.getInstanceLazy()
                .createService(DriverApi.class)
                .getMyWallet(driverId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiSubscriber<BaseResp<MyMoneyResp>>(getView()) {
                    @Override
                    public void onNext(BaseResp<MyMoneyResp> t) {
                        // Only code 200 reaches onMoneyLoaded; any other code makes no view call
                        // here.
                        if (t.getCode() == 200) {
                            MoneyPresenter.this.getView().onMoneyLoaded(t.getData());
                        }
                    }
                });
    }
}
