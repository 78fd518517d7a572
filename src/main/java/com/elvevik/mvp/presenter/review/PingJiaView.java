/*
 * Receives the review list that PingJiaPresenter passes on when the reviews request returns code
 * 200.
 */
package com.elvevik.mvp.presenter.review;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.PingjiaResp;

import java.util.List;

/**
 * 评价记录 MvpView。
 */
public interface PingJiaView extends AddressMvpView {
    void showPingjias(List<PingjiaResp> data);
}
