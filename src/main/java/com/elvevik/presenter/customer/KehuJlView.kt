package com.elvevik.presenter.customer

import com.elvevik.data.procotol.KeHujlLsddResp
import com.elvevik.data.procotol.KfjlXqResp

/**
 * Any code other than 200 from either lookup goes to showError with the server's message.
 */
interface KehuJlView {
    fun showLoading(msg:String)
    fun showOrderDetail(orderDetail:KfjlXqResp)
    fun showCustomerOrders(orderDetail:KeHujlLsddResp)
    fun showError(msg:String)
}
