/*
 * Callback through which AuthPresenter delivers the driver's authentication info.
 */
package com.elvevik.presenter.auth

import com.elvevik.base.AddressMvpView
import com.elvevik.data.procotol.AuthenReq

interface AuthenView : AddressMvpView {
    fun showAuthInfo(data:AuthenReq?)
}
