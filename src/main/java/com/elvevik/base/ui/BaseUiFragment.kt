/*
 * Supplies the concrete widgets for the hooks of BaseFragment. It gives an error view whose retry
 * button calls the subclass's retry(), a default footer, a phone-style title bar and a fixed title
 * colour. One loading dialog is created on first use and reused after that.
 */
package com.elvevik.base.ui

import com.elvevik.widgets.DefaultErrorView
import com.elvevik.widgets.DefaultFooterView
import com.elvevik.widgets.LoadingDialog
import com.elvevik.widgets.PhoneTitleView

abstract class BaseUiFragment : BaseFragment() {

    lateinit var errorView: DefaultErrorView

    private var loadingDialog: LoadingDialog? = null


    fun showLoading(message: String) {
        // The dialog is created only on the first call and then reused. Calling dismissLoading
        // before any showLoading does nothing.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireContext())
        }
        loadingDialog?.setMessage(message)
        loadingDialog?.show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }


    override fun createLoadingView(): ErrorView {
        // Reading errorView before this method has run throws, because the property is lateinit.
        errorView = DefaultErrorView(requireContext())
        errorView.tv_chongshi.setOnClickListener {
            retry()
        }
        return errorView
    }

    override fun createFooterView(): FooterView {
        return DefaultFooterView(requireContext())
    }

    abstract fun retry()


    override fun initTitle() {
    }

    override fun createTitleBar(): TitleBar? {
        return PhoneTitleView(requireContext())
    }

    override fun getTitleColor(): String {
        return "#229373"
    }

}
