/*
 * Base title bar whose constructor calls initViews and then initLayoutParams. Subclasses must
 * assign the views and mLayoutParams in those methods. Until then, the accessors and setTitle
 * throw, because the fields are lateinit.
 */
package com.elvevik.base.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

abstract class TitleBar(context: Context?) : RelativeLayout(context) {
    lateinit var bt_back: View
    lateinit var tv_title: TextView
    lateinit var bt_right: TextView
    lateinit var mLayoutParams: FrameLayout.LayoutParams

    abstract fun initLayoutParams()

    abstract fun initViews()

    init {
        initViews()
        initLayoutParams()
    }

    fun getbt_back(): View {
        return bt_back
    }

    fun getbt_right(): TextView {
        return bt_right
    }

    fun setTitle(title: String) {
        tv_title.text = title
    }
}
