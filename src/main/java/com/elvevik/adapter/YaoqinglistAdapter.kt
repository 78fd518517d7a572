/*
 * Lists YaoqingListItemResp entries in layout_yaoqinglist_item rows, loading each entry's image
 * from custurl and filling in the name, a labelled creation time and the commission text. Image
 * loading goes through ViewUtils.loadImageDefault; the text comes straight from the item at the
 * bound position.
 */
package com.elvevik.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.huayanglaobindriver.R
import com.elvevik.R.id
import com.elvevik.data.procotol.YaoqingListItemResp
import com.elvevik.utils.ViewUtils

class YaoqinglistAdapter(context: Context) : BaseRecyclerViewAdapter<YaoqingListItemResp,YaoqinglistAdapter.viewHolder>(context) {

    class viewHolder (itemView: View) :RecyclerView.ViewHolder(itemView){

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YaoqinglistAdapter.viewHolder {
        return viewHolder(
            LayoutInflater.from(context).inflate(R.layout.layout_yaoqinglist_item,parent,false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: YaoqinglistAdapter.viewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
            // custurl is turned into a String with toString() before being passed to
            // ViewUtils.loadImageDefault together with the row's ImageView.
            ViewUtils.loadImageDefault(holder.itemView.findViewById<ImageView>(id.image_yaoqing),items[position].custurl.toString())
        holder.itemView.findViewById<TextView>(id.tv_yaoqing_name).text = items[position].custName
        holder.itemView.findViewById<TextView>(id.tv_zhuceshijian).text = "注册时间:"+items[position].createTime
        // commission is assigned as it is, so it must already be a display-ready string.
        holder.itemView.findViewById<TextView>(id.tv_leijigongxian).text = items[position].commission

    }
}
