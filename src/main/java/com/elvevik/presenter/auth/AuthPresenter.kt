/*
 * Loads the stored driver's authentication info from the driver API inside launchSafely and passes
 * it to the view only when the response code is 200.
 */
package com.elvevik.presenter.auth

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.data.procotol.AuthenReq
import com.elvevik.util.AppPrefs2

class AuthPresenter : BasePresenter<AuthenView>() {
    fun loadAuthInfo(){
        mView.showLoading("获取中 请稍后")
        launchSafely {
            val api = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            val driverId = AppPrefs2.instance.getDriverId()
            val response = api.getDriverAuthInfo(driverId)
           if (response.code==200){
               // A 200 response must carry an AuthenReq, otherwise this cast throws.
               val authEnReq = response.data as AuthenReq
               mView.showAuthInfo(authEnReq)
           }

        }
    }
}
