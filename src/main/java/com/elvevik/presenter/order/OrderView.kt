/*
 * Callbacks OrderPresenter invokes for a cancel success, a pickup success and codes 1000 or 1001.
 */
package com.elvevik.presenter.order

import com.elvevik.base.AddressMvpView

interface OrderView : AddressMvpView {
    fun onCancelSuccess()
    fun navigateToWaitCustomer()
    fun onClose()
}
