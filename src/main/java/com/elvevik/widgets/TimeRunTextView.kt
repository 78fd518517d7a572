/*
 * Shows a running clock in a text view, either counting down from a number of seconds or counting
 * up from one. A java.util.Timer ticks once a second on a background thread. Each tick formats the
 * time into text and posts it as a Message to TimeHandler, which sets the text and calls the
 * listener on the main thread. Every start method cancels the running timer first and builds a new
 * Timer and TimerTask, since a cancelled one cannot be scheduled again. The format field persists
 * between runs and picks the text layout.
 */
package com.elvevik.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import java.util.Timer
import java.util.TimerTask

class TimeRunTextView(context: Context, attributeSet: AttributeSet?) : AppCompatTextView(context,attributeSet) {
    private var listener:TimeRunListener?=null
    /**
     * Zero-padded parts of the last formatted time, rewritten on the timer thread each tick.
     */
    var mSecondStr = ""
    var mMinStr = ""
    var mHourStr = ""

    private var timerTask: TimerTask?=null
    private var timer: Timer?=null
    /**
     * Bound to the main looper so that setting the text happens on the main thread and not on the
     * Timer thread.
     */
    private val handler=TimeHandler(this)
    /**
     * Countdown state, split from the total in startCountdown and lowered by tickCountdown; the
     * task stops once all three reach zero.
     */
    private var hours: Long = 0
    private var minutes: Long = 0

    private var seconds: Long = 0
    /**
     * Count-up total, set by startCountUp and raised each tick; TimeHandler passes it to onTick in
     * both modes.
     */
    private var elapsedSeconds = 0L

    /**
     * Key "2" gives HH:MM:SS and "3" minutes and seconds with unit suffixes; in a count-up "4"
     * gives total minutes with a suffix. Any other key gives hours, minutes and seconds with
     * suffixes in a countdown, and HH:MM:SS in a count-up.
     */
    private var format="2"
    /**
     * Borrows like subtraction by hand: 1:00:00 becomes 0:59:59 and 0:05:00 becomes 0:04:59.
     * Because the first tick runs at once, startCountdown(90) first shows 00:01:29.
     */
    private fun tickCountdown() {
        //count down
        if (seconds.toInt() == 0) {
            if (minutes.toInt() == 0) {
                if (hours.toInt() == 0) {
                    Log.e("mcy--", "时间结束")
                } else {
                    hours--
                    minutes = 59
                    seconds = 59
                }
            } else {
                minutes--
                seconds = 59
            }
        } else {
            seconds--
        }

        // Pads to two digits, so 5 becomes "05"; hours above 99 keep all their digits.
        mSecondStr = if (seconds < 10) "0$seconds" else seconds.toString()
        mMinStr = if (minutes < 10) "0$minutes" else minutes.toString()
        mHourStr = if (hours < 10) "0$hours" else hours.toString()


        val clockText = when (format) {
            "2" -> {
                "$mHourStr:$mMinStr:$mSecondStr"
            }
            "3" -> {
                mMinStr +"分"+ mSecondStr+"秒"
            }
            else -> {
                mHourStr + "时" + mMinStr + "分" + mSecondStr + "秒"
            }
        }
        // The message's what field stays 0 and obj holds the text, so TimeHandler takes its String
        // branch.
        val msg = Message.obtain()
        msg.obj = clockText
        handler.sendMessage(msg)
    }
    /**
     * Adds one before formatting, so startCountUp(0) first shows 00:00:01. For example, 3725 gives
     * h 1, m 2, s 5 and the text 01:02:05, or 62 with a suffix under key "4".
     */
    fun updateElapsed(){
        //count up
        elapsedSeconds+=1
        val h=elapsedSeconds/3600
        val m=elapsedSeconds%3600/60
        val s=elapsedSeconds%60
        // True only when s is 59, so message 11 goes out once a minute and is queued ahead of that
        // second's text, which makes onReset run before onTick.
        if (s.toInt() in 59..59){
            handler.sendEmptyMessage(11)

        }
        mSecondStr = if (s < 10) "0$s" else s.toString()
        mMinStr = if (m < 10) "0$m" else m.toString()
        mHourStr = if (h < 10) "0$h" else h.toString()
        val clockText =
            when (format) {
                "4" -> {
                    (m+h*60).toString()+"分钟"
                }
                else -> {
                    "$mHourStr:$mMinStr:$mSecondStr"
                }
            }
        val msg = Message.obtain()
        msg.obj = clockText
        handler.sendMessage(msg)
    }
    /**
     * Cancels the task and then the timer, and nulls both so the next start builds new ones;
     * exceptions are swallowed.
     */
    fun cancelTimers() {
        //取消计时器
        try {
            if (timerTask!=null){
                timerTask!!.cancel()
                timerTask = null
            }
            if (timer!=null){
                timer!!.cancel()
                timer=null
            }

        }catch (e:Exception){
        }
    }
    /**
     * Same steps as cancelTimers; no listener is called.
     */
    fun stopTimers() {
        try {
            if (timerTask!=null){
                timerTask!!.cancel()
                timerTask = null
            }
            if (timer!=null){
                timer!!.cancel()
                timer=null
            }
        }catch (e:Exception){
        }
    }

    /**
     * Splits the total, so 3725 gives hours 1, minutes 2 and seconds 5. The task runs at once and
     * then every 1000 ms. onStart is called on the caller's thread right after scheduling.
     */
    fun startCountdown(totalSeconds: Long) {

        cancelTimers()
        hours= totalSeconds/3600
        minutes= (totalSeconds%3600)/60
        seconds= (totalSeconds%60)
        // The fields were just nulled by cancelTimers, so a new Timer and task are made here.
        if (timer == null) {
            timer = Timer()
        }
        if (timerTask == null) {
            timerTask = object : TimerTask() {
                override fun run() {
                    // Checked on the timer thread each second; once every part is zero, the task
                    // stops the timer and posts message 10 instead of ticking.
                    if (hours + minutes + seconds > 0) {
                        tickCountdown()
                    } else {
                        finishCountdown()
                    }
                }
            }
        }

        timer!!.schedule(timerTask, 0, 1000)
        if (listener!=null){
            listener!!.onStart()
        }
    }
    fun startCountdownFormatted(totalSeconds: Long,formatKey:String) {
        cancelTimers()

        // An empty key keeps the previous format.
        if (!TextUtils.isEmpty(formatKey)){
            format=formatKey
        }
        startCountdown(totalSeconds)


    }
    /**
     * Unlike startCountdown, this does not call onStart.
     */
    fun startCountUp(totalSeconds:Long){
        elapsedSeconds=totalSeconds
        cancelTimers()
        if (timer == null) {
            timer = Timer()
        }
        if (timerTask == null) {
            timerTask = object : TimerTask() {
                override fun run() {
                    updateElapsed()
                }
            }
        }
        timer!!.schedule(timerTask, 0, 1000)
    }

    fun startCountUpFormatted(totalSeconds: Long,formatKey: String){
        if (!TextUtils.isEmpty(formatKey)){
            format=formatKey
        }
        startCountUp(totalSeconds)

    }

    fun resetTimers(){
        try {
            if (timerTask!=null){
                timerTask!!.cancel()
                timerTask = null
            }
            if (timer!=null){
                timer!!.cancel()
                timer=null
            }
        }catch (e:Exception){
        }
    }
    /**
     * Runs on the timer thread from inside the task. Cancelling its own task and Timer stops
     * further runs, and message 10 makes TimeHandler call onStop on the main thread.
     */
    fun finishCountdown() {

        //取消计时器
        try {
            if (timerTask!=null){
                timerTask!!.cancel()
                timerTask = null
            }
            if (timer!=null){
                timer!!.cancel()
                timer=null
            }
        }catch (e:Exception){
        }
        handler.sendEmptyMessage(10)

    }

    /**
     * onStart is called here; onTick, onReset and onStop come through TimeHandler.
     */
    interface TimeRunListener{
        fun onStart()
        fun onStop()
        fun onReset()
        /**
         * Receives elapsedSeconds as read on the main thread when the text message is handled.
         */
        fun onTick(previousTick: Long)
    }
    /**
     * Holds one listener; each call replaces the previous one.
     */
    fun setTimeViewListener(timeRunListener:TimeRunListener){
        listener=timeRunListener
    }

    /**
     * A view taken off its window (its screen or dialog closed) stops its timer thread, which
     * would otherwise keep ticking and hold the view and its context.
     */
    override fun onDetachedFromWindow() {
        cancelTimers()
        super.onDetachedFromWindow()
    }

    /**
     * Runs the timer thread's messages on the main thread: a text sets the clock and reports the
     * elapsed seconds to onTick, 11 (a minute passed) calls onReset and 10 (countdown over) onStop.
     */
    private class TimeHandler(private val view: TimeRunTextView) : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when {
                // Checked before the what field, because text messages carry a what of 0.
                msg.obj is String -> {
                    view.text = msg.obj as String
                    view.listener?.onTick(view.elapsedSeconds)
                }
                msg.what == 11 -> view.listener?.onReset()
                msg.what == 10 -> view.listener?.onStop()
            }
        }
    }
}
