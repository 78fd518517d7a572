/*
 * Binds GonggaolistItemResp items to rows of layout_shouyegonggao_item, showing each entry's
 * creation time behind a fixed label, and its title. Item data comes from the items list of
 * BaseRecyclerViewAdapter, indexed by the bound position.
 */
package com.elvevik.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.huayanglaobindriver.R
import com.elvevik.R.id
import com.elvevik.data.procotol.GonggaolistItemResp

class ShouyeGonggaoAdapter(context: Context) : BaseRecyclerViewAdapter<GonggaolistItemResp,ShouyeGonggaoAdapter.viewHolder>(context) {

    class viewHolder (itemView: View) :RecyclerView.ViewHolder(itemView){

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShouyeGonggaoAdapter.viewHolder {
        return viewHolder(
            LayoutInflater.from(context).inflate(R.layout.layout_shouyegonggao_item,parent,false)
        )
    }

    /**
     * Text built by concatenation triggers the SetTextI18n lint check, which this suppresses.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ShouyeGonggaoAdapter.viewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The label is joined by concatenation with no space, e.g. createTime "12:30" shows as
        // "时间:12:30".
        holder.itemView.findViewById<TextView>(id.tv_gonggao_time).text = "时间:"+items[position].createTime
        holder.itemView.findViewById<TextView>(id.tv_gonggao_title).text = items[position].title
    }
}
