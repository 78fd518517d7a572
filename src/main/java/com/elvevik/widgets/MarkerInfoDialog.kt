/*
 * Shows a dialog from the layout_marker_infowindow layout that holds name, jialing, phone and
 * avatar views and a call layout. All of these views are looked up once in init and handed out
 * through getters for the caller to fill in and wire up. Closing is handled here; the call layout
 * gets no click handler in this class.
 */
package com.elvevik.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.huayanglaobindriver.R

/**
 * A null context throws here through the !! operator.
 */
class MarkerInfoDialog(context: Context?) : Dialog(context!!) {
    private lateinit var closeView: TextView
    private lateinit var nameView: TextView
    private lateinit var jialingView: TextView
    private lateinit var phoneView: TextView
    private lateinit var callLayout: LinearLayout
    private lateinit var avatarView :ImageView


    fun getAvatarView(): ImageView {
        return avatarView
    }



    fun getCallLayout(): LinearLayout {
        return callLayout
    }


    fun getJialingView(): TextView {
        return jialingView
    }

    fun getNameView(): TextView {
        return nameView
    }

    fun getPhoneView(): TextView {
        return phoneView
    }

    init {
        // The layout must be set before the lookups; the lateinit fields are bound only here, so
        // every getter returns a bound view once construction ends.
        setContentView(R.layout.layout_marker_infowindow)
        closeView = findViewById(R.id.tv_infowindow_close)
        nameView = findViewById(R.id.tv_window_name)
        jialingView = findViewById(R.id.tv_window_jialing)
        phoneView = findViewById(R.id.tv_window_phone)
        callLayout = findViewById(R.id.ll_call_phone)
        avatarView=findViewById(R.id.iv_infowindow_touxiang)
        // A touch outside and the close view both end in cancel(), so any cancel listener the
        // caller sets runs in both cases.
        setCanceledOnTouchOutside(true)
        closeView.setOnClickListener { view: View? -> cancel() }
    }
}
