/*
 * Loads one customer record's detail and a customer manager's order history for the stored driver
 * through the driver API, each request inside launchSafely. A 200 code sends the cast data to the
 * view; any other code sends the server message to showError.
 */
package com.elvevik.presenter.customer

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.data.procotol.KeHujlLsddResp
import com.elvevik.data.procotol.KehuJlLsDdReq
import com.elvevik.data.procotol.KfjlXqResp
import com.elvevik.util.AppPrefs2

class CustomerOrderPresenter : BasePresenter<KehuJlView>() {
    fun loadOrderDetail(id: String) {
        mView.showLoading("请稍后")
        launchSafely {
            val api = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            val response = api.getCustomerDetail(AppPrefs2.instance.getDriverId(), id)
            if (response.code == 200) {
                mView.showDetail(response.data as KfjlXqResp)
            } else {
                mView.showError(response.msg)
            }
        }

    }

    /**
     * Unlike loadOrderDetail, this shows no loading message before the request.
     */
    fun loadCustomerOrders(managerId: String) {
        // The request pairs the given manager id with the stored driver id, turned into the string
        // serviceId.
        val req = KehuJlLsDdReq()
        req.customerManagerid = managerId
        req.serviceId = AppPrefs2.instance.getDriverId().toString()
        launchSafely {
            val api = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            val response = api.getCustomerOrderHistory(req)
            if (response.code == 200) {
                mView.showOrders(response.data as KeHujlLsddResp)
            } else {
                mView.showError(response.msg)
            }

        }
    }
}
