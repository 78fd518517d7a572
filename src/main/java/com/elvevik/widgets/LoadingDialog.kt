/*
 * A titleless loading dialog whose message can be changed while it shows.
 */
package com.elvevik.widgets

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.huayanglaobindriver.R

/**
 * 加载对话框：转圈加一行提示文字
 */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading)
        // A transparent window background leaves only the layout's own shape visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Outside taps don't close it, but back still does, since cancelable is left as it is.
        setCanceledOnTouchOutside(false)
    }

    fun setMessage(msg: String?) {
        findViewById<TextView>(R.id.tv_loading_msg).text = msg
    }
}
