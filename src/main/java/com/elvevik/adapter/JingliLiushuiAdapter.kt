/*
 * Lists LiushuiListResp rows, and each row shows creationtime and commission from the item's
 * tDjRecommendation. Row clicks come from BaseRecyclerViewAdapter through the super call.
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
import com.elvevik.data.procotol.LiushuiListResp

class JingliLiushuiAdapter(context: Context) :
    BaseRecyclerViewAdapter<LiushuiListResp, JingliLiushuiAdapter.viewHolder>(context) {

  class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
    /**
     * Inflating against the parent with attachToRoot false gives the row the parent's layout
     * params and leaves adding it to RecyclerView.
     */
    val view = LayoutInflater.from(getContext()).inflate(R.layout.layout_liushuilist_item, parent, false)
    return viewHolder(view)
  }

  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(holder: viewHolder, position: Int) {
    super.onBindViewHolder(holder, position)
    val view = holder.itemView
    // 日期
    val tv_date = view.findViewById<TextView>(id.tv_liushui_date)
    // When tDjRecommendation is null, the safe call yields null and the TextView shows empty text.
    // The same holds for the amount below.
    tv_date.text = getItems()[position].tDjRecommendation?.creationtime

    // 金额
    val tv_money = view.findViewById<TextView>(id.tv_liushui_money)
    tv_money.text = getItems()[position].tDjRecommendation?.commission
  }
}
