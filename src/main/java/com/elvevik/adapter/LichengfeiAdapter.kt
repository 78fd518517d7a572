/*
 * Lists JifeiGuizeListResp rows. Each row gets a time range string and a fee-over-mileage string,
 * both built from the item's fields on every bind.
 */
package com.elvevik.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.huayanglaobindriver.R
import com.elvevik.R.id
import com.elvevik.data.procotol.JifeiGuizeListResp

class LichengfeiAdapter(context: Context) :
    BaseRecyclerViewAdapter<JifeiGuizeListResp, LichengfeiAdapter.viewHolder>(context) {

  class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
    val view = LayoutInflater.from(getContext()).inflate(R.layout.layout_jifeiguize_licheng_item, parent, false)
    return viewHolder(view)
  }

  override fun onBindViewHolder(holder: viewHolder, position: Int) {
    super.onBindViewHolder(holder, position)
    // Joins the two times with a hyphen, so startingtime "08:00" and terminatiotime "22:00" give
    // "08:00-22:00".
    var leiChengTime = getItems()[position].startingtime + "-" + getItems()[position].terminatiotime
    // Places the fee before the mileage, so addfees 3 and addmileage 2 give "3元/2公里".
    var leiChengMoney = "${getItems()[position].addfees}元/${getItems()[position].addmileage}公里"
    val view = holder.itemView
    val tv_lichengtime = view.findViewById<TextView>(id.tv_guize_licheng_time)
    tv_lichengtime.text = leiChengTime
    val tv_lichengmoney = view.findViewById<TextView>(id.tv_guize_licheng_money)
    tv_lichengmoney.text = leiChengMoney

  }
}
