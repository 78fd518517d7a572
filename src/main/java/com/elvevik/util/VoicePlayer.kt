/*
 * Wraps one shared system text-to-speech engine. initialize creates it once, and onInit sets
 * Chinese as the language once the engine reports success. play and stop do nothing until
 * initialize has run.
 */
package com.elvevik.util

import android.speech.tts.TextToSpeech
import com.elvevik.common.BaseApplication
import java.util.Locale

/**
 * 语音播报(系统文字转语音)：initialize 在应用启动时调用一次，play 读出一段文字
 */
class VoicePlayer private constructor() : TextToSpeech.OnInitListener {
    private var tts: TextToSpeech? = null

    fun initialize() {
        if (tts == null) tts = TextToSpeech(BaseApplication.appContext, this)
    }

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) tts?.language = Locale.CHINA
    }

    // A new message replaces the one being read.
    @Suppress("DEPRECATION")
    fun play(msg: String?) {
        tts?.speak(msg, TextToSpeech.QUEUE_FLUSH, null)
    }

    fun stop() {
        tts?.stop()
    }

    companion object {
        private val player by lazy { VoicePlayer() }

        /**
         * Always returns the same lazily created player, never null.
         */
        fun getInstance(): VoicePlayer? = player
    }
}
