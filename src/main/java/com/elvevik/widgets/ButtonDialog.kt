/*
 * A single-button dialog without a title bar; callers set the title and attach their own click
 * handling to button.
 */
package com.elvevik.widgets

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.huayanglaobindriver.R

/**
 * 单按钮对话框：标题加一个"确定"按钮，按钮的点击由调用方设置
 */
class ButtonDialog(context: Context) : Dialog(context) {
    val button: TextView

    init {
        // This must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_button)
        button = findViewById(R.id.tv_dialog_button)
    }

    fun setDialogTitle(title: String?) {
        findViewById<TextView>(R.id.tv_dialog_title).text = title
    }
}
