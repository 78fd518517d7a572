/*
 * Receives the wallet data that MoneyPresenter passes on after a code-200 response.
 */
package com.elvevik.mvp.presenter.money;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.MyMoneyResp;

/**
 * 我的钱包 MvpView。
 */
public interface MoneyView extends AddressMvpView {
    void onMoneyLoaded(MyMoneyResp data);
}
