/*
 * Lists a driver's monthly orders as rows, each showing start place, destination, appointment time
 * and the driver's earning from the matching OrderResp. onCreateViewHolder inflates each row and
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
import kotlinx.android.synthetic.main.layout_mouthmoney_item.view.*

/**
 * Description: 司机月流水明细
 */
class MonthMoneyAdapter(context: Context) : BaseRecyclerViewAdapter<OrderResp, MonthMoneyAdapter.viewHolder>(context) {


    override fun onBindViewHolder(holder: MonthMoneyAdapter.viewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.tv_qidian.text =  items[position].appointmentPlace
        holder.itemView.tv_zhongdian.text =  items[position].destination
        holder.itemView.tv_date.text =  items[position].appointmentTime
        // driverCost is shown as given, with no currency label or sign added.
        holder.itemView.tv_money.text = items[position].driverCost
    }

    // Every row uses the same layout, so viewType is not consulted.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthMoneyAdapter.viewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_mouthmoney_item, parent, false)
        return viewHolder(view)
    }

    class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
