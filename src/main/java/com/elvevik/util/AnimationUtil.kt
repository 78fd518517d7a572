/*
 * Stateless helpers around TranslateAnimation, whose offsets are relative to the view's own
 * position.
 */
package com.elvevik.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

/**
 * 视图动画
 */
object AnimationUtil {
    /**
     * 平移动画：起止位置为像素，时长为毫秒
     */
    fun createTranslateAnimation(fromX: Int, toX: Int, fromY: Int, toY: Int, durationMs: Long): Animation {
        val animation = TranslateAnimation(fromX.toFloat(), toX.toFloat(), fromY.toFloat(), toY.toFloat())
        animation.duration = durationMs
        return animation
    }

    /**
     * 让视图从下方滑入
     */
    fun playAnimation(view: View) {
        // Starts 400 pixels below the view's place and moves up to it in 200 milliseconds. Only
        // the drawing moves, not the view's layout.
        view.startAnimation(createTranslateAnimation(0, 0, 400, 0, 200))
    }
}
