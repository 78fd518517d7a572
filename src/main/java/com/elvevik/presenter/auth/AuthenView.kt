package com.elvevik.presenter.auth

import com.elvevik.data.procotol.AuthenReq

/**
 * The loading message comes first, then the fetched auth info on success.
 */
interface AuthenView {
    fun showLoading(msg:String)
    fun showAuthInfo(data:AuthenReq)
}
