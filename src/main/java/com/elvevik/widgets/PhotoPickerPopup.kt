/*
 * Popup offering take-photo, choose-photo and cancel buttons over a full layout. Any of the three
 * buttons, or releasing a touch on the outer layout, dismisses it with animation. Kotlin runs the
 * base constructor before this class's init, so onCreatePopupView has set contentView by the time
 * init binds the views and listeners.
 */
package com.elvevik.widgets

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.RelativeLayout
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BasePopupWindow
import com.elvevik.util.AnimationUtil

/**
 * 图片来源选择 Popup
 */
class PhotoPickerPopup(activity: Activity) : BasePopupWindow(activity), View.OnClickListener {

    lateinit var popLayout: RelativeLayout

    lateinit var takePhotoButton: Button

    lateinit var selectPhotoButton: Button

    init {
        // contentView is the view onCreatePopupView inflated during the base constructor.
        bindViews()
    }

    private fun bindViews() {
        popLayout = contentView.findViewById(R.id.pop_layout)
        takePhotoButton = contentView.findViewById(R.id.btn_take_photo)
        selectPhotoButton = contentView.findViewById(R.id.btn_select_photo)
        val cancelButton = contentView.findViewById<Button>(R.id.btn_cancel)

        // The photo buttons are public, so a caller that sets its own click listener replaces this
        // one, which only dismisses.
        takePhotoButton.setOnClickListener(this)
        selectPhotoButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)

        // 主动点击时取消
        popLayout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                dismissWithAnimation()
            }
            // Returning true consumes every touch on popLayout, so nothing beneath it receives
            // them.
            true
        }
    }

    override fun onCreateShowAnimation(): Animation {
        return AnimationUtil.createTranslateAnimation(0, 0, 400, 0, 200)
    }

    override fun onCreateHideAnimation(): Animation? {
        // No hide animation is supplied.
        return null
    }

    override fun onCreatePopupView(): View {
        contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.popwindow_from_dowm, null)
        return contentView
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_take_photo, R.id.btn_select_photo, R.id.btn_cancel -> dismissWithAnimation()
        }
    }
}
