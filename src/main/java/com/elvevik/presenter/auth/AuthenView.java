package com.elvevik.presenter.auth;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.AuthenReq;

/**
 * 实名认证 MvpView。
 */
public interface AuthenView extends AddressMvpView {
    /**
     * Receives the whole authentication request object as the caller built it.
     */
    void submitAuthen(AuthenReq req);
}
