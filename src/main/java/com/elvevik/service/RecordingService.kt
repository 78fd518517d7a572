/*
 * A started service that records on one background thread. onStartCommand starts the thread only
 * when no recording runs. The thread reads blocks of 16 kHz mono PCM and appends each encoded
 * block to a new file. onDestroy clears the flag so that the loop ends, and the encoder's
 * remainder is then flushed and the file closed.
 */
package com.elvevik.service

import android.app.Service
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.IBinder
import android.util.Log
import com.galvolin.mp3recorde.Mp3Recorde
import com.galvolin.mp3recorde.PcmFormat
import com.galvolin.mp3recorde.UuidUtils
import java.io.File
import java.io.FileOutputStream

/**
 * 行程录音: records the microphone while the trip runs (started when driving starts, stopped at the
 * trip's end or cancel) and encodes it to MP3 in the app's files ("recordings/<uuid>.mp3").
 */
class RecordingService : Service() {
    /**
     * Volatile because the worker thread reads it on every pass of the loop while onDestroy writes
     * it on the main thread.
     */
    @Volatile
    private var recording = false
    private var worker: Thread? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!recording) {
            recording = true
            worker = Thread { record() }.apply { start() }
        }
        // Not sticky: if the process is killed the service is not recreated, so recording does not
        // resume on its own.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        recording = false
        // Waits up to two seconds so the worker can stop the recorder and write the encoder's
        // final bytes before the service goes away.
        worker?.join(2000)
        super.onDestroy()
    }

    private fun record() {
        val sampleRate = 16000
        val minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, PcmFormat.PCM_16BIT.audioFormat)
        try {
            // getMinBufferSize returns a negative error code for unsupported settings, and max
            // then falls back to 16000 bytes, which is half a second of 16-bit mono audio.
            val recorder = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                PcmFormat.PCM_16BIT.audioFormat, Math.max(minSize, sampleRate))
            // 1600 samples is a tenth of a second, which makes the MP3 buffer 7200 + 1600 × 5 / 4
            // = 9200 bytes.
            val pcm = ShortArray(sampleRate / 10)
            // LAME's worst case: 1.25 × samples + 7200 bytes.
            val mp3 = ByteArray(7200 + pcm.size * 5 / 4)
            val file = File(File(filesDir, "recordings").apply { mkdirs() }, UuidUtils.generateUuid() + ".mp3")
            Mp3Recorde.initDefault(1, sampleRate, 1, sampleRate)
            FileOutputStream(file).use { out ->
                recorder.startRecording()
                while (recording) {
                    val read = recorder.read(pcm, 0, pcm.size)
                    if (read > 0) out.write(mp3, 0, Mp3Recorde.encode(pcm, pcm, read, mp3))
                }
                recorder.stop()
                recorder.release()
                out.write(mp3, 0, Mp3Recorde.flush(mp3))
            }
        } catch (e: Throwable) {
            // No microphone, no permission or no encoder: the trip goes on without a recording.
            Log.e("RecordingService", "录音失败", e)
        }
    }
}
