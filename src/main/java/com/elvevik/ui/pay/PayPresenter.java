/*
 * Fetches WeChat prepay parameters from the driver API and passes the response to WeChatHelper to
 * start payment, hiding the view's loading indicator first.
 */
package com.elvevik.ui.pay;

import com.elvevik.api.DriverApi;
import com.elvevik.api2.ApiClient;
import com.elvevik.base.BasePresenter;
import com.elvevik.data.procotol.PrePayIdResp;
import com.elvevik.data.procotol.getPrePayIdReq;
import com.elvevik.rx.ApiSubscriber;
import com.elvevik.util.WeChatHelper;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class PayPresenter extends BasePresenter<PayView> {

    /** 请求微信预支付参数并交给微信支付处理。 */
    public final void requestPrePayId(getPrePayIdReq req) {
        // Without a network the call stops here and no request is sent.
        if (!checkNetwork()) {
            return;
        }

        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // which is why onNext can call hideLoading on the view directly.
        ApiClient.Companion.getInstanceLazy().createService(DriverApi.class)
                .getPrePayId(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiSubscriber<PrePayIdResp>(this.getView()) {
                    @Override
                    public void onNext(PrePayIdResp resp) {
                        // Only onNext is overridden here, so other subscriber callbacks come from
                        // ApiSubscriber. Loading is hidden before the whole response goes to
                        // pay.
                        PayPresenter.this.getView().hideLoading();
                        WeChatHelper.Companion.pay(resp);
                    }
                });
    }
}
