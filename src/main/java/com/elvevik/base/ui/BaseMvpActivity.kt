/*
 * Backs MVP screens: holds a presenter of type T and implements the view calls by reusing
 * BaseActivity's loading dialog and a short toast.
 */
package com.elvevik.base.ui

import android.os.Bundle
import android.widget.Toast
import com.elvevik.base.AddressMvpView
import com.elvevik.base.BasePresenter

/**
 * MVP父类
 */
open class BaseMvpActivity<T : BasePresenter<*>> : BaseUiActivity(), AddressMvpView{
    /**
     * Not assigned here; a subclass must set presenter before any use, or access throws.
     */
    lateinit var presenter: T

    /**
     * Exposed to Java as bindPresenter; it is the only place in this class that assigns presenter.
     */
    @JvmName("bindPresenter") fun setPresenter(presenter: T) {
        this.presenter = presenter
    }

    @Override
    override fun showLoading(msg: String) {
        // The message is set before show, so the dialog opens with the new text.
        mLoadingDialog.setMessage(msg)
        mLoadingDialog.show()
    }
    @Override
    override fun showToast(msg: String) {
        val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
        toast.show()
    }

    @Override
    override fun dismissLoading2() {
        mLoadingDialog.dismiss()
    }


    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
