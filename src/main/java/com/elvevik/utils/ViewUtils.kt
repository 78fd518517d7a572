/*
 * Extension helpers for ImageView and SmartRefreshLayout, plus an object that forwards to them for
 * callers without receiver syntax. URL loading goes to ImageLoader. loadBitmap instead encodes the
 * bitmap as PNG bytes and gives them to Glide.
 */
package com.elvevik.utils

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.elvevik.util.ImageLoader
import java.io.ByteArrayOutputStream

/**
 * 加载图片
 */
fun ImageView.loadImage(imageurl: String?) =
    ImageLoader.loadRoundedImage(this.context,imageurl,this)
//bitmap
fun ImageView.loadBitmap(bitmap: Bitmap) {
    val baos = ByteArrayOutputStream()
    // PNG is lossless, so the quality of 100 has no effect. The whole image is encoded in memory
    // first.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
    Glide.with(this.context).load(baos.toByteArray()).into(this)
}
/**
 * 加载图片
 */
fun ImageView.loadBackground(imageurl: String?,view: View) =
    ImageLoader.loadBackground(this.context,imageurl,view)
/**
 * 加载图片
 */
fun ImageView.loadImageDefault(imageurl: String?) =
    ImageLoader.loadDrawable(this.context,imageurl,this)

/**
 * 关闭刷新
 */
fun SmartRefreshLayout?.finishRefreshAndLoadMore() {
    // A null layout makes this a no-op, so callers may pass one that was never bound.
    if(this==null) return
    this.finishRefresh()
    this.finishLoadMore()
}

/**
 * The same helpers for callers that write ViewUtils.x(view, ...).
 */
object ViewUtils {
    fun loadImage(view: ImageView, imageurl: String?) = view.loadImage(imageurl)

    fun loadImageDefault(view: ImageView, imageurl: String?) = view.loadImageDefault(imageurl)

    fun loadBitmap(view: ImageView, bitmap: Bitmap) = view.loadBitmap(bitmap)

    /**
     * The layout may be null, because the extension checks for it.
     */
    fun finishRefreshAndLoadMore(layout: SmartRefreshLayout?) = layout.finishRefreshAndLoadMore()
}
