/*
 * Presenters call these five primitives, and the defaulted methods only forward to them. So
 * hideProgress ends at dismissLoading2, and showError with null shows an empty toast.
 */
package com.elvevik.base

/**
 * 基础 MvpView：presenter 通过它显示加载框、提示和错误。
 * BaseMvpActivity 实现前五个；其余有默认做法。
 */
interface AddressMvpView {
    fun showLoading(msg: String)

    fun showToast(msg: String)

    fun dismissLoading2()

    fun showLoadingDialog(msg: String)

    fun showMessage(msg: String?)

    fun hideLoading() = dismissLoading2()

    fun showError(msg: String?) = showToast(msg ?: "")

    fun showProgress(msg: String) = showLoading(msg)

    fun hideProgress() = hideLoading()
}
