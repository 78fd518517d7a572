/*
 * Base layout for error states. Its constructor calls inflateLayout and then bindViews, so
 * subclasses must assign the three lateinit views in bindViews. Subclass properties are not yet
 * initialised when that happens.
 */
package com.elvevik.base.ui

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

abstract class ErrorView(context: Context?) : RelativeLayout(context) {

    abstract fun inflateLayout()

    abstract fun bindViews()
    lateinit var tv_chongshi: TextView
    lateinit var tv_errorMsg: TextView
    lateinit var iv_ErrorLogo: ImageView

    init {
        inflateLayout()
        bindViews()
    }


    fun setChongshiMsg(msg: String?) {
        tv_chongshi.text = msg
    }

    fun setErrorMsg(msg: String?) {
        tv_errorMsg.text = msg
    }

    fun hide() {
        visibility = GONE
    }
}
