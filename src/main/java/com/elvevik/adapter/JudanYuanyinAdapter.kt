/*
 * Shows one CheckBox per JudanLiyouListResp, labelled with its reason. Only the label is bound
 * here, the super call adds the base row click, and the adapter keeps no record of checked boxes.
 */
package com.elvevik.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.huayanglaobindriver.R
import com.elvevik.R.id
import com.elvevik.data.procotol.JudanLiyouListResp

class JudanYuanyinAdapter(context: Context) :
    BaseRecyclerViewAdapter<JudanLiyouListResp, JudanYuanyinAdapter.viewHolder>(context) {

  class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
    /**
     * attachToRoot is false so that RecyclerView itself adds the row.
     */
    val view = LayoutInflater.from(getContext()).inflate(R.layout.layout_judanyuanyin_item, parent, false)
    return viewHolder(view)
  }

  override fun onBindViewHolder(holder: viewHolder, position: Int) {
    super.onBindViewHolder(holder, position)
    val view = holder.itemView
    val cb_judanyuanyin = view.findViewById<CheckBox>(id.cb_judanyuanyin)
    cb_judanyuanyin.text = getItems()[position].reason

  }
}
