package com.elvevik.presenter.order

interface OrderView {
    fun showLoading(msg:String)
    fun showError(msg:String)
    fun onCancelSuccess()
    fun onStartSuccess()
    /**
     * Called before showError when starting an order returns code 1000 or 1001.
     */
    fun onNeedLogin()
}
