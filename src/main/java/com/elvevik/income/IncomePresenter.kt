/*
 * Loads the driver's income report for a given date and passes its data to an IncomeView, but only
 * when the response code is 200.
 */
package com.elvevik.income

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.util.AppPrefs2

class IncomePresenter : BasePresenter<IncomeView>() {

    fun loadIncome(date: String) {
        view.showLoading("请稍后")
        launchSafely {
            val resp = ApiClient.instanceLazy.createService(DriverApi::class.java)
                .getDriverIncomeReport(AppPrefs2.getDriverId(), date)
            if (resp.code == 200) {
                view.onIncomeLoaded(resp.data)
            }
        }
    }
}
