/*
 * Callbacks for CustomerOrderPresenter: showDetail gets one record, showOrders the history
 * response.
 */
package com.elvevik.presenter.customer

import com.elvevik.base.AddressMvpView
import com.elvevik.data.procotol.KeHujlLsddResp
import com.elvevik.data.procotol.KfjlXqResp

interface KehuJlView : AddressMvpView {
    fun showDetail(orderDetail:KfjlXqResp)
    fun showOrders(orderDetail:KeHujlLsddResp)
}
