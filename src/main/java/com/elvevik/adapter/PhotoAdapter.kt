/*
 * Shows image paths as rows, each loaded through ViewUtils, with a delete icon. Tapping the icon
 * removes that entry from items and redraws the whole list.
 */
package com.elvevik.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.huayanglaobindriver.R
import com.elvevik.utils.ViewUtils
import kotlinx.android.synthetic.main.layout_photo_item.view.*

/**
 * @Description: 图片选择
 */
class PhotoAdapter(mContext: Context) : BaseRecyclerViewAdapter<String, PhotoAdapter.viewHolder>(mContext) {
    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The delete icon is hidden for any entry equal to the last one, so the final slot, and
        // any duplicates of it, cannot be deleted.
        holder.itemView.iv_delect.visibility = if (items[items.size - 1] == items[position]) View.GONE else View.VISIBLE
        ViewUtils.loadImageDefault(holder.itemView.iv_photo, items[position])
        holder.itemView.iv_delect.setOnClickListener {
            (items as MutableList).removeAt(position)
            // A full refresh rebinds every visible row, so the shifted positions reach the new
            // click listeners.
            notifyDataSetChanged()
        }
    }
    override  fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_photo_item, parent, false)
        return viewHolder(view)
    }

    class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
