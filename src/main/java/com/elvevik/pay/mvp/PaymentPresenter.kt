/*
 * Runs the fee screen's server calls for a QueDingMoneyView: confirming the cost, loading an
 * order's fee data and listing a customer's coupons. Each method creates a DriverApi service from
 * ApiClient inside launchRequest and passes the reply to a view callback. confirmPayment and
 * loadFeeInfo show a loading message first; loadCouponList does not.
 */
package com.elvevik.pay.mvp

import android.util.Log
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.data.procotol.OrderResp
import com.elvevik.utils.ConvertUtils

class PaymentPresenter : BasePresenter<QueDingMoneyView>() {
    /**
     * 确定订单费用
     */
    fun confirmPayment(order: OrderResp, money: String, couponId: String) {
        Log.e("couponid",couponId)
        view.showLoading("请稍后")
            launchRequest {
                val api = ApiClient.instance.createService(DriverApi::class.java)
                val request = ApiParamsBuilder.buildQueDingMoneyRequest(order, money, couponId)
                val result = api.confirmCosts(request)
                // confirmCosts has already been called before this check; when money counts as
                // empty, the view gets showPayConfirm and onPayResult is skipped.
                if(ConvertUtils.isNullOrEmpty(money)){
                    view.showPayConfirm()
                    return@launchRequest
                }
                view.onPayResult(result)
            }
    }

    /**
     * 获取订单费用信息
     */
    fun loadFeeInfo(orderId: String) {
        view.showLoading("获取费用信息中 请稍后")
        launchRequest {
            val api = ApiClient.instance.createService(DriverApi::class.java)
            val resp = api.getOrderById(orderId)
            // Any code other than 200 calls onFeeLoadFailed, which gets no message.
            if (resp.code == 200){
                view.onOrderLoaded(resp.data as OrderResp)
            }else
                view.onFeeLoadFailed()
        }
    }
    fun loadCouponList(customerId: String){
        launchRequest {
            val params = HashMap<String, String>().apply {
                put("customerid", customerId)
                put("flag","B")
            }
            val api = ApiClient.instance.createService(DriverApi::class.java)
            val resp = api.listCustomerCoupons(params)
            // Both code 200 and non-null data are required; otherwise the view gets no callback at
            // all.
            if(resp.code == 200 && resp.data != null){
                view.onCouponsLoaded(resp.data)
            }

        }
    }
}
