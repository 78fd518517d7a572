/*
 * Green title bar that inflates its own layout and points the inherited back, title and right-hand
 * fields at views from that layout.
 */
package com.elvevik.widgets

import android.content.Context
import android.view.View
import com.huayanglaobindriver.R
import com.elvevik.base.ui.TitleBar

/**
 * Class: PhoneTitleView
 *
 *
 * Description: 默认标题栏
 */
class PhoneTitleView(context: Context) : TitleBar(context) {
    override fun initViews() {
        setBackgroundResource(R.color.project_green)
        View.inflate(context, R.layout.phone_title_view, this)
    }

    override fun initLayoutParams() {
        // These lookups only find views once initViews has inflated the layout into this view.
        bt_back = findViewById(R.id.tv_phone_back)
        tv_title = findViewById(R.id.tv_title)
        bt_right = findViewById(R.id.iv_right)
    }
}
