/*
 * Shows a loading message, then fetches trajectory info for the stored tenant id through DriverApi
 * and hands the response to the view's showStatistics.
 */
package com.elvevik.user.presenter

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.util.AppPrefs2

class SessionPresenter : BasePresenter<NearbyView>() {

    fun loadNearbyDrivers() {
        view.showLoading("请稍后")
        launchSafely({
            val api = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            val ids = AppPrefs2.tenantId
            val resp = api.getTrajectoryInfo(ids)
            view.showStatistics(resp)
        })
    }

}
