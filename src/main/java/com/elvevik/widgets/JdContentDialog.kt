/*
 * Builds a bottom-anchored, screen-wide dialog with cancel and OK buttons whose actions are left
 * to callers, who reach the buttons through the public fields. Unlike the other dialogs, these
 * fields also have public setters, so callers can swap the references, though that does not change
 * the views in the layout.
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
import com.huayanglaobindriver.R

/**
 * 底部确认/取消 Dialog
 */
class JdContentDialog(activity: Activity) {
    private var dialog: Dialog? = null
    /** 取消按钮 */
    lateinit var cancelButton: Button
    /** 确认按钮 */
    lateinit var okButton: Button

    init {
        if (dialog == null) {
            // dialog starts as null, so this block runs once per instance and every button is
            // bound before the constructor returns.
            dialog = Dialog(activity, R.style.timePickerDialog).apply {
                setCancelable(true)
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.layout_dialog_jdcontent)

                val window = window!!
                window.setGravity(Gravity.BOTTOM)
                val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val lp = window.attributes
                lp.width = displayMetrics.widthPixels

                window.attributes = lp

                cancelButton = findViewById(R.id.bt_jdcontent_cancle)
                okButton = findViewById(R.id.bt_jdcontent_ok)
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
