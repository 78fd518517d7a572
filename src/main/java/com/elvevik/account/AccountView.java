/*
 * Callbacks for the account screen: the version check gets the whole response wrapper, and logout
 * gets a response with no data.
 */
package com.elvevik.account;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.BaseNoDataResp;
import com.elvevik.data.procotol.BaseResp;
import com.elvevik.data.procotol.getVersionResp;

/**
 * 账户 MvpView。
 */
public interface AccountView extends AddressMvpView {
    void onVersionChecked(BaseResp<getVersionResp> resp);
    void onLogoutResult(BaseNoDataResp resp);
}
