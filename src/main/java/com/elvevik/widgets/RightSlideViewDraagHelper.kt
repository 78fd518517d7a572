/*
 * Lets the user drag the top child along a horizontal track with ViewDragHelper. Touches go
 * through shouldInterceptTouchEvent and processTouchEvent, and the callback limits the handle and
 * decides what happens on release. computeScroll then runs the spring back frame by frame.
 */
package com.elvevik.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

/**
 * Slide to confirm: the last child is the handle. Released at the right end it calls
 * OnReleasedListener; it always springs back to the left.
 */
class RightSlideViewDraagHelper(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    interface OnReleasedListener {
        fun onReleased()
    }

    private var releasedListener: OnReleasedListener? = null

    fun setOnReleasedListener(listener: OnReleasedListener) {
        releasedListener = listener
    }

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        // Only the last child, the one drawn on top, can be grabbed.
        override fun tryCaptureView(child: View, pointerId: Int) = child === getChildAt(childCount - 1)
        override fun getViewHorizontalDragRange(child: View) = width - child.width
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = left.coerceIn(0, width - child.width)
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = child.top
        // With a 600 px track and a 100 px handle the range is 500, so only a left edge at 450 or
        // more confirms.
        override fun onViewReleased(child: View, xvel: Float, yvel: Float) {
            // The handle must reach nine tenths of the way to count as a confirmation.
            if (child.left >= (width - child.width) * 9 / 10) releasedListener?.onReleased()
            // settleCapturedViewAt is only allowed inside onViewReleased, so the spring back
            // starts here.
            settleBack(child)
            invalidate()
        }
    })

    private fun settleBack(child: View) {
        dragHelper.settleCapturedViewAt(0, child.top)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming to the helper.
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }
}
