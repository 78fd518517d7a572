/*
 * Holds the current confirm and button dialogs as shared singleton state and shows them with a
 * common window animation. showLoadingDialog and showConfirmDialog both write loadingDialog, so
 * each call replaces the reference to the previous dialog. Clicks on the button dialog go through
 * ButtonClickListener to the listener passed to setListener, which has to be set before the first
 * click.
 */
package com.elvevik.util

import android.content.Context
import android.view.View
import com.huayanglaobindriver.R
import com.elvevik.widgets.ButtonDialog
import com.elvevik.widgets.ConfirmDialog

object DialogManager {
    val instance get() = this
    var loadingDialog: ConfirmDialog? = null
    private var buttonDialog: ButtonDialog? = null

    /**
     * lateinit: a click before setListener throws UninitializedPropertyAccessException.
     */
    private lateinit var clickListener: Listener

    fun dismissButtonDialog() {
        buttonDialog?.dismiss()
    }

    interface Listener {
        fun onClick()
    }

    fun setListener(listener: Listener) {
        clickListener = listener
    }

    object ButtonClickListener : View.OnClickListener {
        // 在这里实现按钮点击事件的具体逻辑
        override fun onClick(v: View?) {
            clickListener.onClick()
        }
    }

    fun showLoadingDialog(
        context: Context, title: String, confirmListener:
        ConfirmDialog.ConfirmListener
    ) {
        loadingDialog = ConfirmDialog(context)
        loadingDialog?.window?.setWindowAnimations(R.style.BoxdialogWindowAnim)
        loadingDialog?.setDialogTitle(title)
        loadingDialog?.show()

        loadingDialog?.setConfirmListener(confirmListener)

    }

    fun showConfirmDialog(
        context: Context, title: String, confirmListener:
        ConfirmDialog.ConfirmListener, cancelListener:
        ConfirmDialog.CancelListener = object : ConfirmDialog.CancelListener { override fun onCancel() {} }
    ) {
        loadingDialog = ConfirmDialog(context)
        loadingDialog?.window?.setWindowAnimations(R.style.BoxdialogWindowAnim)
        // Touching outside and pressing back are both disabled here, unlike showLoadingDialog; the
        // default cancel listener does nothing.
        loadingDialog?.setCanceledOnTouchOutside(false)
        loadingDialog?.setCancelable(false)
        loadingDialog?.setDialogTitle(title)
        loadingDialog?.show()
        loadingDialog?.setConfirmListener(confirmListener)
        loadingDialog?.setCancelListener(cancelListener)

    }

    fun showButtonDialog(
        context: Context, title: String
    ) {
        buttonDialog = ButtonDialog(context)
        buttonDialog?.setDialogTitle(title)
        buttonDialog?.show()
        buttonDialog?.button?.setOnClickListener(ButtonClickListener)

    }

    /**
     * A JVM name is needed because the public property loadingDialog already compiles to a getter
     * named getLoadingDialog.
     */
    @JvmName("currentLoadingDialog") fun getLoadingDialog(): ConfirmDialog? {
        return loadingDialog
    }
}
