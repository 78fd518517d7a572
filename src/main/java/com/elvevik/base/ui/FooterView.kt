/*
 * Base for list footers; hide() uses GONE, so the footer also stops taking layout space rather
 * than just turning invisible.
 */
package com.elvevik.base.ui

import android.content.Context
import android.widget.RelativeLayout

/**
 * 列表底部视图
 */
abstract class FooterView(context: Context?) : RelativeLayout(context) {
    fun hide() {
        visibility = GONE
    }
}
