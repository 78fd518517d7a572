/*
 * Holds the wait layout and hands its views to the caller, which fills in the running time and fee
 * and handles the call and end buttons.
 */
package com.elvevik.widgets

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.huayanglaobindriver.R

/**
 * 中途等候 Dialog: the running wait time, the wait fee, call the customer and end the wait.
 */
class WaitDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_wait)
        // Only the end button (through the presenter) closes the wait.
        setCancelable(false)
    }

    /**
     * Each getter looks its view up again on every call.
     */
    fun getTimeView(): TimeRunTextView = findViewById(R.id.tv_wait_time)

    fun getCostView(): TextView = findViewById(R.id.tv_wait_cost)

    fun getCallButton(): Button = findViewById(R.id.bt_wait_call)

    fun getEndButton(): Button = findViewById(R.id.bt_wait_end)
}
