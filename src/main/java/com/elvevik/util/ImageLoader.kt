/*
 * Glide shortcuts for putting images into views: rounded images, view backgrounds, resources and
 * plain drawables. Each call starts a request bound to the given context and hands the result
 * straight to the view.
 */
package com.elvevik.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

object ImageLoader {

    /**
     * 加载圆角图片
     */
    fun loadRoundedImage(context: Context, url: String?, view: ImageView) {
        Glide.with(context)
            .load(url)
            .apply(
                // 指定圆角半径
                RequestOptions.bitmapTransform(RoundedCorners(40))
                    // 此处要注意一下，圆角半径是根据图片显示的实际大小来确定的，这里设置target的宽高
                    .override(300, 300)
            )
            .into(view)
    }

    /**
     * 加载背景大图
     */
    fun loadBackground(context: Context, requestUrl: String?, view: View) {
        // The loaded bitmap becomes the view's background; if the load fails, the background stays
        // as it was.
        Glide.with(context).asBitmap().load(requestUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(bitmap: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                val drawable = BitmapDrawable(bitmap)
                view.background = drawable
            }
        })
    }

    /**
     * 加载资源图片
     */
    fun loadResource(context: Context, resId: Int, view: ImageView) {
        // centerCrop fills the view and cuts off whatever overflows.
        Glide.with(context).load(resId).centerCrop().into(view)
    }


    fun loadDrawable(context: Context, url: String?, view: ImageView) {
        // Overriding onResourceReady without calling super sets the drawable directly, skipping
        // the transition the base target would run.
        Glide.with(context).load(url).into(object :DrawableImageViewTarget(view) {
            override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                view.setImageDrawable(drawable)
            }
        })
    }


}
