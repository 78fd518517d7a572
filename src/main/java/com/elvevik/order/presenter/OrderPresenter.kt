/*
 * Runs the order screen's server calls and countdown for a DriverView. fetchOrderTime and
 * startOrder each show a loading message, then inside launchRequest create a DriverApi service
 * from ApiClient and route the reply by whether its code is 200. bindCountdown starts a
 * TimeRunTextView countdown and turns its stop into an order-timeout callback.
 */
package com.elvevik.order.presenter

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.StartOrderResp
import com.elvevik.data.procotol.getOrderTimeReq
import com.elvevik.util.AppPrefs2
import com.elvevik.widgets.TimeRunTextView

class OrderPresenter: BasePresenter<DriverView>() {

    fun fetchOrderTime(orderId: String) {
        view.showLoading("请稍后")
        launchRequest {
            val req = getOrderTimeReq().apply {
                // The driver id is read from AppPrefs2 when the request is built.
                driverid = AppPrefs2.getDriverId()
                orderid = orderId
            }

            val api = ApiClient.instance.createService(DriverApi::class.java)
            val resp = api.getOrderTime(req)
            // Only code 200 counts as success: its message carries the seconds already elapsed.
            if (resp.code == 200) {
                view.onElapsedTime(resp.msg)
            } else view.showError(resp.msg)
        }
    }

    fun startOrder(order: OrderResp){
        view.showLoading("接单中 请稍后")
        launchRequest {
            val api = ApiClient.instance.createService(DriverApi::class.java)
            val req = ApiParamsBuilder.createStartOrderC(order)
            val resp = api.startOrder(req)
            if (resp.code == 200) {
                val response = resp.data as StartOrderResp
                view.onStartOrderSuccess(response)
            } else {
                // A refused start calls onFinish before onNotice shows the server's message; a
                // successful start calls neither.
                view.onFinish()
                view.onNotice(resp.msg)
            }
        }
    }

    fun bindCountdown(view: TimeRunTextView,millis:Long){
        view.startCountdown(millis)
        view.setTimeViewListener(object : TimeRunTextView.TimeRunListener{
            override fun onStart() {}

            override fun onStop() {
                // The parameter named view shadows the presenter's view, so the qualified
                // this@OrderPresenter is needed to reach the DriverView; the other three callbacks
                // do nothing.
                this@OrderPresenter.view.onOrderTimeout()
            }

            override fun onReset() {}
            override fun onTick(remaining: Long) {}
        })
    }
}
