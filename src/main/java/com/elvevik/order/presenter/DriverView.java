/*
 * Callbacks on the order-taking view: the started order's response, finishing, timeout, the
 * elapsed time as text, and notice text, alongside AddressMvpView's own methods.
 */
package com.elvevik.order.presenter;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.StartOrderResp;

/**
 * 抢单 MvpView。
 */
public interface DriverView extends AddressMvpView {
    void onStartOrderSuccess(StartOrderResp startOrderResp);

    void onFinish();

    void onOrderTimeout();

    /** The server's elapsed seconds for the order, from /order/gettime. */
    void onElapsedTime(String elapsed);

    void onNotice(String data);
}
