/*
 * Saves a bitmap as a JPEG on a background thread and then shows the result as a toast through a
 * Handler. saveBitmapAsync must run first, because it sets the shared mContext that saveBitmap and
 * the toast use. resultMessage is written by the worker thread and read by the handler. Files go
 * under AndroidNAdaption/icon/ on external storage when it is mounted, otherwise under icon/ in
 * the cache directory, and are named by the current milliseconds plus .jpg.
 */
package com.elvevik.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.widget.Toast
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageSaver {
    /**
     * Shared by every save; with overlapping saves the toast shows whichever result was written
     * last.
     */
    private var resultMessage = "保存失败"
    /**
     * Set only by saveBitmapAsync; calling saveBitmap before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Activity

    private fun newDir(dirPath: String?): Boolean {
        val newFile = File(dirPath)
        return if (newFile.exists() && newFile.isDirectory) {
            true
        } else newFile.mkdirs()
    }

    val resultHandler: Handler = @SuppressLint("HandlerLeak")
    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes ImageSaver,
     * and the toast runs on that thread.
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            Toast.makeText(mContext,resultMessage,Toast.LENGTH_LONG).show()
        }
    }

    private fun newJpgFileName(context: Context): String {
        return getPath(context, subDir = "icon") +
                System.currentTimeMillis() + ".jpg"
    }

    // 目录创建失败时返回 null
    private fun getPath(context: Context, subDir: String): String? {
        // Uses external storage when it is mounted, otherwise the cache directory, then appends
        // subDir and a separator.
        val fullPath = (if (isSDMounted) getExternalFilePath() else getCacheFile(context)) + subDir + File.separator
        return if (!newDir(fullPath)) {
            null
        } else fullPath
    }

    private fun getExternalFilePath(): String {
     val sdPath = Environment.getExternalStorageDirectory()
    return (sdPath.absolutePath + File.separator
    + "AndroidNAdaption" + File.separator)
    }

    private fun getCacheFile(context: Context): String? {
    val cacheDir = context.cacheDir ?: return null
    return cacheDir.absolutePath + "/"
}

    private val isSDMounted: Boolean
    get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()


    fun saveBitmapAsync(act:Activity, bitmap: Bitmap, name: String) {
        mContext=act
        //开启一个线程
        val runnable = object : Runnable {
            override fun run() {
                //在这里保存文件
                try {
                    saveBitmap(bitmap, name)
                    // Set only after saveBitmap returns without throwing.
                    resultMessage = "保存成功"
                } catch (e: IOException) {
                    resultMessage = "保存失败"
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    // Here resultMessage keeps whatever value the previous save left.
                    e.printStackTrace()
                }
                // Sent after either outcome; the handler ignores the message contents and shows
                // only resultMessage.
                val message = resultHandler.obtainMessage()
                resultHandler.sendMessage(message)
            }
        }
        Thread(runnable).start()
    }

    fun saveBitmap(bitmap: Bitmap, folderName: String) {
        //生成路径
        val localUrl = newJpgFileName(mContext)
        //创建文件
        val file = File(localUrl)
        val os= BufferedOutputStream(FileOutputStream(file))
        //把位图写入文件
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os)
            os.flush()
        } finally {
            os.close()
        }
        // Asks the media scanner to index the new file so that gallery apps can list it.
        val i = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        i.setData(Uri.fromFile(file))
        mContext.sendBroadcast(i)
    }
}
