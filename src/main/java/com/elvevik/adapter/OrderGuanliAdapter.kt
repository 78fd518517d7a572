/*
 * Shows the order-management list, where each OrderResp becomes a row with start, destination,
 * creation time, a status label and two amount lines. onCreateViewHolder inflates the row and
 * onBindViewHolder fills it by position.
 */
package com.elvevik.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.huayanglaobindriver.R
import com.elvevik.data.procotol.OrderResp
import com.elvevik.utils.OrderTextUtils
import kotlinx.android.synthetic.main.layout_order_item.view.*

/**
 * @Description: 订单管理AD
 */
class OrderGuanliAdapter(context: Context) : BaseRecyclerViewAdapter<OrderResp, OrderGuanliAdapter.viewHolder>(context) {

    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.tv_qidian.text =  items[position].appointmentPlace
        holder.itemView.tv_zhongdian.text =  items[position].destination
        // This list shows createTime, while the monthly list shows appointmentTime.
        holder.itemView.tv_date.text =  items[position].createTime
        // Status naming lives in OrderTextUtils.getOrderStatusName, and this adapter only displays
        // what that method returns.
        holder.itemView.tv_order_status.text =  OrderTextUtils.getOrderStatusName(items[position].orderStatus)
        // Each amount is wrapped as a label plus ￥ and 元, so a totalAmount of 30 renders as 订单金额:
        // ￥30元.
        holder.itemView.tv_order_money.text =  "订单金额: ￥${items[position].totalAmount}元"
        holder.itemView.tv_driver_money.text ="收入金额: ￥${items[position].driverCost}元"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_order_item, parent, false)
        return viewHolder(view)
    }

    class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
