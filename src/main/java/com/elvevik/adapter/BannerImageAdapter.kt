/*
 * Gives the banner rounded, centre-cropped image views and loads each entry, an Int resource id,
 * into them through ImageLoader. onCreateHolder builds the view in code, which lets ImageHolder
 * treat it as an ImageView.
 */
package com.elvevik.adapter

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils
import com.elvevik.util.ImageLoader

class BannerImageAdapter protected constructor() : BannerAdapter<Int, BannerImageAdapter.ImageHolder>(null) {

  class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun getImageView(): ImageView {
      return imageView
    }

    private val imageView: ImageView

    init {
      // The cast holds because onCreateHolder always passes an ImageView.
      imageView = view as ImageView
    }
  }

  override fun onCreateHolder(
    parent: ViewGroup,
    viewType: Int
  ): ImageHolder {
    val context = parent.context
    val imageView = ImageView(context)
    val params=ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
    imageView.layoutParams=params
    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
    // Corners are rounded only from API 21, and older devices keep square corners.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      BannerUtils.setBannerRound(imageView, 20f)
    }
    return ImageHolder(imageView)
  }

  override fun onBindView(
    holder: ImageHolder,
    data: Int?,
    position: Int,
    size: Int
  ) {
    // A null entry skips loading, so a recycled view keeps the image it last showed.
    if (data != null) {
      ImageLoader.loadResource(holder.itemView.context, data, holder.getImageView())
    }
  }
}
