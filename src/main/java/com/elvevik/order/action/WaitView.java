package com.elvevik.order.action;

import com.elvevik.base.AddressMvpView;

/**
 * 等待 MvpView。
 */
public interface WaitView extends AddressMvpView {
    /**
     * Timeout and error are separate from onWaitFinished, so each ending needs handling.
     */
    void showWaiting();
    void hideWaiting();
    void onWaitTimeout();
    void onStartWaiting();
    void onWaitFinished();
    void onWaitError();
}
