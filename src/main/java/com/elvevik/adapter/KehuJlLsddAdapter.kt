/*
 * Renders one row per KeHujlLsddItemResp with order code, order amount, finish time and earned
 * amount, each after its own fixed label. Row clicks come from the base class via the super call.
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
import com.elvevik.data.procotol.KeHujlLsddItemResp

class KehuJlLsddAdapter(context: Context) :
  BaseRecyclerViewAdapter<KeHujlLsddItemResp, KehuJlLsddAdapter.viewHolder>(context) {

  class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
    val view = LayoutInflater.from(getContext()).inflate(R.layout.layout_kehujl_lsdd, parent, false)
    return viewHolder(view)
  }

  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(holder: viewHolder, position: Int) {
    super.onBindViewHolder(holder, position)
    val view = holder.itemView
    // 订单号
    val tv_orderCode = view.findViewById<TextView>(id.tv_yaoqing_name)
    tv_orderCode.text = "订单号:${getItems()[position].orderCode}"

    // 金额
    val tv_mcost = view.findViewById<TextView>(id.tv_dizhi)
    tv_mcost.text = "订单金额:${getItems()[position].mcost}"
    // 完成时间
    val tv_time = view.findViewById<TextView>(id.tv_wanchengshijian)
    // String templates call toString on each value, so a null field prints as the text null after
    // its label.
    tv_time.text = "完成时间:${getItems()[position].finshTime}"

    // 收益金额
    val tv_driverCost = view.findViewById<TextView>(id.tv_shouyijine)
    tv_driverCost.text = "收益金额:${getItems()[position].driverCost}"
  }
}
