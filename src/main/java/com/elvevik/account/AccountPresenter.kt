/*
 * Handles account actions for an AccountView: clearing the phone binding, logging out and checking
 * for app updates, each first showing a loading message on the view. clearPhone and checkVersion
 * call DriverApi inside launchSafely and read the response directly. logout instead subscribes
 * through RxJava, with the request on the io scheduler and results observed on the main thread. A
 * clearPhone response with code 200 leads straight into logout, so the view then gets
 * onLogoutResult; any other code shows the response message as a short toast.
 */
package com.elvevik.account

import android.widget.Toast
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.common.BaseApplication
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.ClearPhoneReq
import com.elvevik.rx.ApiSubscriber
import com.elvevik.util.AppMetaData
import com.elvevik.util.AppPrefs2
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AccountPresenter : BasePresenter<AccountView>() {
    fun clearPhone() {
        view.showLoading("请稍后")
        launchSafely {
            val request = ClearPhoneReq()
            request.id = AppPrefs2.getDriverId().toString()

            val response = ApiClient.instanceLazy.createService(DriverApi::class.java)
                .clearPhone(request)
            if (response.code == 200) {
                // 注销成功后退出登录
                logout()
            } else {
                Toast.makeText(BaseApplication.getAppContext(), response.msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun logout() {
        // When checkNetwork returns false, logout stops before showing the loading message or
        // sending reportCarOut.
        if (!checkNetwork()) {
            return
        }
        view.showLoading("退出中 请稍后")
        ApiClient.instanceLazy.createService(DriverApi::class.java)
            .reportCarOut(ApiParamsBuilder.buildServiceIdParams())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : ApiSubscriber<BaseNoDataResp>(view) {
                public override fun onNext(baseNoDataResp: BaseNoDataResp) {
                    view.onLogoutResult(baseNoDataResp)
                }
            })
    }

    fun checkVersion() {
        view.showLoading("获取中 请稍后")
        launchSafely {
            val gsid = AppMetaData.readMetaData("gsid")

            val resp = ApiClient.instanceLazy.createService(DriverApi::class.java)
                .checkAppUpdate("Android", "A", gsid)
            // The response goes to the view whatever its code, unlike clearPhone, which checks for
            // 200.
            view.onVersionChecked(resp)
        }
    }
}
