/*
 * Builds a full-width dialog pinned to the bottom of the screen with one text field and a confirm
 * button. Both are exposed read-only, so callers can read the entered amount and attach a click
 * handler. The Dialog is created and wired in the constructor; show and dismiss only forward to
 * it.
 */
package com.elvevik.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import com.huayanglaobindriver.R

/**
 * 输入收费金额 Dialog
 */
class InputMoneyDialog(activity: Activity) {
    private var dialog: Dialog? = null
    /** 确认按钮 */
    lateinit var confirmButton: Button
        private set
    /** 总里程 EditText */
    lateinit var amountEditText: EditText
        private set

    init {
        if (dialog == null) {
            dialog = Dialog(activity, R.style.timePickerDialog).apply {
                setCancelable(true)
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.layout_dialog_inputmoney)

                val window = window!!
                window.setGravity(Gravity.BOTTOM)
                val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val lp = window.attributes
                // lp.width takes the display width in pixels, for example 720 on a 720-pixel-wide
                // screen. Writing lp back through window.attributes is what makes the window apply
                // the new width.
                lp.width = displayMetrics.widthPixels

                window.attributes = lp

                amountEditText = findViewById(R.id.et_zonglicheng)
                confirmButton = findViewById(R.id.bt_queding)
            }
        }
    }

    fun show() {
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
