/*
 * Builds a bottom-anchored, screen-wide dialog that lists payment choices, each a row layout
 * paired with a radio button, plus a confirm button. All layouts, radios and the button are bound
 * in the constructor and exposed as public fields, so callers attach the click handlers and decide
 * which radio is checked. Nothing here links a row to its radio or unchecks the other radios. show
 * and dismiss forward to the single Dialog.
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
import android.widget.RadioButton
import android.widget.RelativeLayout
import com.huayanglaobindriver.R

/**
 * 付款方式 Dialog
 */
class PaymentMethodDialog(activity: Activity) {
    private var dialog: Dialog? = null
    lateinit var onlinePayLayout: RelativeLayout
    /** 微信扫码 布局 */
    lateinit var wechatScanLayout: RelativeLayout
    /** 现金支付 布局 */
    lateinit var cashPayLayout: RelativeLayout
    lateinit var onlinePayRadio: RadioButton
    /** 微信 Radio */
    lateinit var wechatRadio: RadioButton
    /** 现金 Radio */
    lateinit var cashRadio: RadioButton
    /** 收钱吧 扫码 布局 */
    lateinit var shouqianbaScanLayout: RelativeLayout
    /** 收钱吧扫码 Radio */
    lateinit var shouqianbaScanRadio: RadioButton
    /** 确认按钮 */
    lateinit var confirmButton: Button

    init {
        if (dialog == null) {
            dialog = Dialog(activity, R.style.timePickerDialog).apply {
                setCancelable(true)
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                // requestWindowFeature has to run before this call, because once content is set
                // the window refuses new feature requests.
                setContentView(R.layout.layout_dialog_qrfyshoukuanfangshi)

                val window = window!!
                window.setGravity(Gravity.BOTTOM)
                val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val lp = window.attributes
                lp.width = displayMetrics.widthPixels

                window.attributes = lp

                // Bind Views
                shouqianbaScanLayout = findViewById(R.id.rl_sqbsaoma)
                shouqianbaScanRadio = findViewById(R.id.ck_sqbsaoma)
                onlinePayLayout = findViewById(R.id.rl_xszf)
                wechatScanLayout = findViewById(R.id.rl_wxsaoma)
                cashPayLayout = findViewById(R.id.rl_xjzf)
                onlinePayRadio = findViewById(R.id.ck_xszf)
                wechatRadio = findViewById(R.id.ck_wx)
                cashRadio = findViewById(R.id.ck_xianjin)
                // Every view must be bound after setContentView, since findViewById searches the
                // layout installed there.
                confirmButton = findViewById(R.id.bt_dialog_ok)
            }
        }
    }

    fun show() {
        // dialog is assigned in init and never reset, so the !! here does not throw; the same
        // holds for dismiss.
        dialog!!.show()
    }

    fun dismiss() {
        dialog!!.dismiss()
    }
}
