/*
 * Supplies the default error layout to ErrorView: inflateLayout adds it to this view, and
 * bindViews assigns the icon, message and retry views to the inherited fields.
 */
package com.elvevik.widgets

import android.content.Context
import android.view.View
import com.huayanglaobindriver.R
import com.elvevik.base.ui.ErrorView

/**
 * 默认错误视图：图标、错误信息和"重试"
 */
class DefaultErrorView(context: Context?) : ErrorView(context) {
    override fun inflateLayout() {
        View.inflate(context, R.layout.layout_default_error, this)
    }

    override fun bindViews() {
        iv_ErrorLogo = findViewById(R.id.iv_error_logo)
        tv_errorMsg = findViewById(R.id.tv_error_msg)
        tv_chongshi = findViewById(R.id.tv_chongshi)
    }
}
