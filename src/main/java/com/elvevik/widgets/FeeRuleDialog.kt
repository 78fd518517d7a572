/*
 * Builds a bottom-anchored dialog as wide as the screen from a fixed layout and binds its views
 * once in the constructor. It exposes the two recyclers and one text view read-only, for callers
 * to fill before calling show. Window setup and view binding both run inside one apply block on
 * the new Dialog, so every lateinit field is assigned before the constructor returns.
 */
package com.elvevik.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.huayanglaobindriver.R

/**
 * 计费规则 Dialog
 */
class FeeRuleDialog(activity: Activity) {
    private var dialog: Dialog? = null

    /**
     * Public getters with private setters: callers can read these views, but only init assigns
     * them.
     */
    lateinit var startPriceRecycler: RecyclerView
        private set
    lateinit var mileageFeeRecycler: RecyclerView
        private set
    private lateinit var waitingFeeView: TextView
    lateinit var waitingFeeDescView: TextView
        private set

    init {
        if (dialog == null) {
            dialog = Dialog(activity, R.style.timePickerDialog).apply {
                setCancelable(true)
                // This must come before setContentView, since the window rejects feature requests
                // once content has been added.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.layout_dialog_jifeiguize)

                val window = window!!
                window.setGravity(Gravity.BOTTOM)
                val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val lp = window.attributes
                lp.width = displayMetrics.widthPixels

                window.attributes = lp

                startPriceRecycler = findViewById(R.id.recycler_qibujia)
                mileageFeeRecycler = findViewById(R.id.recycler_lichengfei)
                waitingFeeView = findViewById(R.id.tv_denghoufei)
                waitingFeeDescView = findViewById(R.id.tv_denghoufei_text)
            }
        }
    }

    fun show() {
        dialog?.show()
    }
}
