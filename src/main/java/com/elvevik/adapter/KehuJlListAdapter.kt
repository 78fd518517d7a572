/*
 * Renders one layout_kefujingli_item row per KehujlListItemResp, with name, address and a labelled
 * amount. Row clicks come from BaseRecyclerViewAdapter through the super call.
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
import com.elvevik.data.procotol.KehujlListItemResp

class KehuJlListAdapter(context: Context) :
    BaseRecyclerViewAdapter<KehujlListItemResp, KehuJlListAdapter.viewHolder>(context) {

  class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
    val view = LayoutInflater.from(getContext()).inflate(R.layout.layout_kefujingli_item, parent, false)
    return viewHolder(view)
  }

  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(holder: viewHolder, position: Int) {
    super.onBindViewHolder(holder, position)
    val view = holder.itemView
    val tv_name = view.findViewById<TextView>(id.tv_yaoqing_name)
    tv_name.text = getItems()[position].name

    val tv_address = view.findViewById<TextView>(id.tv_dizhi)
    tv_address.text = getItems()[position].address
    val tv_contribution = view.findViewById<TextView>(id.tv_leijigongxian)
    // The amount is interpolated straight after the fixed label, so an amount of 120 shows as the
    // label followed by 120, with no unit or formatting added.
    tv_contribution.text = "累计贡献:${getItems()[position].amount}"
  }
}
