/*
 * Sends driver order actions to DriverApi and turns each response code into a WaitView callback.
 * Each method builds a fresh DriverApi service from ApiClient.getInstanceLazy() inside the block
 * passed to launchSafely, so the network call happens in that block and not in the method body.
 * cancelOrder, startOrder and confirmBoarded show a loading message first, but changeZhongdian
 * does not. The presenter has no fields, so its only shared state is the view from BasePresenter.
 */
package com.elvevik.order.action

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.data.procotol.OrderResp

class OrderActionPresenter : BasePresenter<WaitView>() {

    /**
     * Only order.id is sent. Code 200 reports success, and every other code shows the server
     * message.
     */
    fun cancelOrder(order: OrderResp) {
        view.showLoading("取消中请稍后")
        launchSafely(
            block = {
                val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                val resp = driverApi.cancelDriverOrderV1(order.id)
                if (resp.code == 200) {
                    view.onCancelOrderSuccess()
                } else {
                    view.showMessage(resp.msg)
                }
            }
        )
    }

    /**
     * No loading message is shown here, and a non-200 code leads to no view call at all.
     * destination may be null and is passed to the request builder as it is.
     */
    fun changeZhongdian(orderId: String, latitude: String, longitude: String, destination: String?) {
        launchSafely(
            block = {
                val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                val resp = driverApi.changeDestination(
                    ApiParamsBuilder.buildChangeZhongdianRequest(orderId, latitude, longitude, destination)
                )
                if (resp.code == 200) {
                    view.onDestinationChanged()
                }
            }
        )
    }

    /**
     * For example, code 1001 calls closeOnError and then shows resp.msg, while code 500 only shows
     * resp.msg.
     */
    fun startOrder(order: OrderResp) {
        view.showLoading("请稍后")
        launchSafely(
            block = {
                val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                val resp = driverApi.receiveOrder(ApiParamsBuilder.createStartOrderN(order))
                when (resp.code) {
                    200 -> view.onRouteConfirmed()
                    // Codes 1000 and 1001 call closeOnError before showing the server
                    // message. Other non-200 codes only show the message.
                    1000, 1001 -> {
                        view.closeOnError()
                        view.showMessage(resp.msg)
                    }
                    else -> view.showMessage(resp.msg)
                }
            }
        )
    }

    /**
     * This follows the same flow as startOrder, but the request comes from createStartOrderH and
     * goes to acceptOrder, and success calls showCustomerBoarded.
     */
    fun confirmBoarded(order: OrderResp) {
        view.showLoading("请稍后")
        launchSafely(
            block = {
                val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                val resp = driverApi.acceptOrder(ApiParamsBuilder.createStartOrderH(order))
                when (resp.code) {
                    200 -> view.showCustomerBoarded()
                    // Same split as startOrder: 1000 and 1001 also call closeOnDone, and
                    // other non-200 codes only show resp.msg.
                    1000, 1001 -> {
                        view.closeOnDone()
                        view.showMessage(resp.msg)
                    }
                    else -> view.showMessage(resp.msg)
                }
            }
        )
    }
}
