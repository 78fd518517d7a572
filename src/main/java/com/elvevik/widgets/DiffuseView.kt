/*
 * Draws a pulsing circle. start sets running, and each draw then advances the phase and schedules
 * the next frame. stop ends that loop and leaves the rings frozen where they are.
 */
package com.elvevik.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 听单水波纹: a solid core circle with rings that spread out and fade while it runs.
 */
class DiffuseView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2B6DE5") }
    private var running = false
    private var phase = 0f

    /** 开始扩散 */
    fun start() {
        running = true
        invalidate()
    }

    /** 停止扩散 */
    fun stop() {
        running = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val core = minOf(width, height) / 4f
        // The core radius is a quarter of the smaller side, and the rings grow to half of it; a
        // 200 by 200 view gives radii from 50 to 100.
        val max = minOf(width, height) / 2f
        // Three rings a third of the spread apart; each grows from the core to the edge.
        for (i in 0 until 3) {
            val f = (phase + i / 3f) % 1f
            paint.alpha = ((1 - f) * 120).toInt()
            canvas.drawCircle(cx, cy, core + (max - core) * f, paint)
        }
        paint.alpha = 255
        canvas.drawCircle(cx, cy, core, paint)
        if (running) {
            // Adding 0.02 per 40 ms frame makes one full spread take 50 frames, about two seconds.
            // A ring at f of 0.5 is drawn with alpha 60.
            phase = (phase + 0.02f) % 1f
            postInvalidateDelayed(40)
        }
    }
}
