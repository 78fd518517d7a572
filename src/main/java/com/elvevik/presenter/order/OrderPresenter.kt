/*
 * Runs a driver's order actions through the driver API: cancelling by order id and starting a
 * pickup built by ApiParamsBuilder. Each request runs inside launchSafely after showLoading, and
 * its response code picks the view callback.
 */
package com.elvevik.presenter.order

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.data.procotol.OrderResp

class OrderPresenter : BasePresenter<OrderView>() {

    fun cancelOrder(order: OrderResp) {
        mView.showLoading("取消中请稍后")
        launchSafely {
            val api = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            val response = api.cancelDriverOrderV1(order.id)
            if (response.code == 200) {
                mView.onCancelSuccess()
            } else {
                mView.showError(response.msg)
            }

        }
    }

    fun startOrder(order: OrderResp) {
        mView.showLoading("请稍后")
        launchSafely {
            val api = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            // The pickup request is built from the whole OrderResp, not just its id as in
            // cancelOrder.
            val pickUpOrderF = ApiParamsBuilder.createStartOrderE(order)
            val response = api.pickUpOrder(pickUpOrderF)
            // A 200 code moves on to waiting for the customer; any code other than 200, 1000 or
            // 1001 only shows the message.
            when (response.code) {
                200 -> {
                    mView.navigateToWaitCustomer()
                }
                // Codes 1000 and 1001 call onClose before the server's message is shown.
                1001,1000->{
                    mView.onClose()
                    mView.showError(response.msg)
                }
                else -> {
                    mView.showError(response.msg)
                }
            }
        }
    }

}
