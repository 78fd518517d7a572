/*
 * Forwards image loading into an ImageView to ImageLoader unchanged, including a null url.
 */
package com.elvevik.utils

import android.content.Context
import android.widget.ImageView
import com.elvevik.util.ImageLoader

/**
 * 图片加载
 */
object ImageUtils {
    fun loadDrawable(context: Context, url: String?, view: ImageView) = ImageLoader.loadDrawable(context, url, view)
}
