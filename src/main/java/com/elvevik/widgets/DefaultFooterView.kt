/*
 * A list footer that inflates its default loading layout into itself on construction.
 */
package com.elvevik.widgets

import android.content.Context
import android.view.View
import com.huayanglaobindriver.R
import com.elvevik.base.ui.FooterView

/**
 * 默认底部视图："加载中..."
 */
class DefaultFooterView(context: Context?) : FooterView(context) {
    init {
        View.inflate(context, R.layout.layout_default_footer, this)
    }
}
