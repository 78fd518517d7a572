/*
 * Shows a confirm dialog from the dialog_box layout whose cancel and OK views each run an optional
 * callback and then cancel the dialog. The click handlers are wired once in init and read the
 * listener fields only when clicked, so the setters may be called at any time before the user
 * taps.
 */
package com.elvevik.widgets

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.huayanglaobindriver.R
import com.elvevik.R.id

class ConfirmDialog(context: Context?) : Dialog(context) {
    private var cancelListener: CancelListener? = null
    private var confirmListener: ConfirmListener? = null

    fun interface CancelListener {
        fun onCancel()
    }

    fun interface ConfirmListener {
        fun onConfirm()
    }

    fun getCancelListener(): CancelListener? {
        return cancelListener
    }

    fun getConfirmListener(): ConfirmListener? {
        return confirmListener
    }



    /**
     * Click handling is already set in init; a caller who calls setOnClickListener on this view
     * replaces it, dropping both the cancel callback and the closing.
     */
    fun getCancelButton(): TextView {
        return findViewById(id.bt_dialog_cancle)
    }



    fun setCancelListener(listener: CancelListener) {
        cancelListener = listener
    }

    fun setConfirmListener(listener: ConfirmListener) {
        confirmListener = listener
    }

    fun setDialogTitle(title: String?) {
        val titleTV: TextView = findViewById(id.tv_dialog_title)
        titleTV.text = title
    }


    init {
        // Content must be set before the findViewById calls below, which would otherwise find no
        // views and fail when setOnClickListener is called.
        setContentView(R.layout.dialog_box)
        findViewById<TextView>(id.bt_dialog_cancle)
            .setOnClickListener {
                // With no listener set, the tap only closes the dialog.
                cancelListener?.onCancel()
                this.cancel()
            }
        findViewById<TextView>(id.tv_dialog_ok)
            .setOnClickListener {
                confirmListener?.onConfirm()
                this.cancel()
            }
    }
}
