/*
 * Shows a dialog from the layout_dialog_choseyhq layout and hands its RecyclerView to callers, who
 * set its adapter and data.
 */
package com.elvevik.widgets

import android.app.Dialog
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.huayanglaobindriver.R

/**
 * A null context throws here through the !! operator.
 */
class CouponDialog(context: Context?) : Dialog(context!!) {
    private lateinit var couponList: RecyclerView
    fun getCouponList(): RecyclerView {
        return couponList
    }


    private fun initRecyclerView() {
        // Bound in init right after setContentView, so getCouponList works once the constructor
        // returns.
        couponList = findViewById(R.id.recycler_dialog_yhq)
    }

    init {
        setContentView(R.layout.layout_dialog_choseyhq)
        initRecyclerView()
    }
}
