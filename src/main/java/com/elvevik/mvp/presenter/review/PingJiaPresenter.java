/*
 * Loads a driver's reviews. When the network check passes, it shows a wait dialog, requests the
 * reviews through DriverApi, and hands the list to showPingjias on code 200.
 */
package com.elvevik.mvp.presenter.review;

import com.elvevik.base.BasePresenter;
import com.elvevik.common.ApiParamsBuilder;
import com.elvevik.data.procotol.BaseListResp;
import com.elvevik.data.procotol.PingjiaResp;
import com.elvevik.api.DriverApi;
import com.elvevik.api2.ApiClient;
import com.elvevik.rx.ApiSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class PingJiaPresenter extends BasePresenter<PingJiaView> {

    public final void loadReviews(String driverId) {
        if (!checkNetwork()) return;
        getView().showLoadingDialog("请稍后...");
        // buildServiceIdOnlyParams wraps the driver id into the parameters the reviews request
        // takes; the reply is delivered on the main thread.
        ApiClient.Companion.getInstanceLazy()
                .createService(DriverApi.class)
                .getDriverReviews(ApiParamsBuilder.INSTANCE.buildServiceIdOnlyParams(driverId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiSubscriber<BaseListResp<PingjiaResp>>(getView()) {
                    @Override
                    public void onNext(BaseListResp<PingjiaResp> t) {
                        // Other codes make no view call here.
                        if (t.getCode() == 200) {
                            PingJiaPresenter.this.getView().showPingjias(t.getData());
                        }
                    }
                });
    }
}
