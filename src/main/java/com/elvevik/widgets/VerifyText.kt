/*
 * Shows a verification-code button text. After startCountdown, it disables itself and shows the
 * remaining seconds once a second, through a Handler on the thread that built the view. When the
 * count runs out it enables itself again with a hint text.
 */
package com.elvevik.widgets

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.amap.api.navi.R

class VerifyText(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    lateinit var mHandler: Handler
    var mCount = 60
    private var listener: VerifyListener? =null

    /**
     * Shows mCount and then lowers it. From 60, the text runs from 60s down to 1s, one per second;
     * on the 61st run, 60 seconds after the start, reset replaces the text.
     */
    private val countdownTask: Runnable = object : Runnable {
        override fun run() {
            setText(mCount.toString() + "s ")
            isEnabled = false
            if (mCount > 0) {
                mHandler.postDelayed(this, 1000)
                mCount--
            } else {
                reset()
            }
        }
    }

    fun startCountdown() {
        // A zero delay runs the first step on the handler's next loop pass; onStart fires before
        // that.
        mHandler.postDelayed(countdownTask, 0)
        listener?.onStart()
    }

    interface VerifyListener{
        fun onStart()
    }
    /**
     * Uses the first hint when one is given and non-empty, otherwise the default label. Setting
     * mCount back to 60 lets the next startCountdown run a full minute.
     */
    fun reset(vararg hints:String) {
        isEnabled = true
        text = if (hints.isEmpty()||""==hints[0]){
            "重获验证码"
        }else{
            hints[0]
        }
        setTextColor(resources.getColor(R.color.c_29))
        mCount = 60
    }

    init {
        text="获取验证码"
        setTextSize(14f)
        // A Handler made without arguments uses the looper of the thread that constructs the view.
        mHandler = Handler()
    }


}
