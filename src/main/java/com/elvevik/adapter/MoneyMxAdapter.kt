/*
 * Binds each driver balance-detail record into a row, filling remark, number, time, raw amount and
 * current balance, then restyling the amount by the record's sourcebalance code.
 * onCreateViewHolder inflates the row layout and onBindViewHolder fills it by position. The sign
 * and color that the amount finally shows depend on which code branch below is taken.
 */
package com.elvevik.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.huayanglaobindriver.R
import com.elvevik.data.procotol.MoneyMxResp
import kotlinx.android.synthetic.main.layout_moneymingxi_item.view.*

/**
 * @Description: 司机余额明细
 */
class MoneyMxAdapter(context: Context) : BaseRecyclerViewAdapter<MoneyMxResp, MoneyMxAdapter.viewHolder>(context) {
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.tv_jely.text =items[position].remarks
        holder.itemView.tv_danhao.text = "单号:"+  items[position].dealnum
        holder.itemView.tv_date.text =items[position].ptime
        holder.itemView.tv_money.text =items[position].amount
        holder.itemView.tv_yue.text ="当前余额:" +items[position].money

        // Codes B, C and D put "+" before the amount, and A keeps it unchanged. All four fall
        // through to the green styling below, so code B with amount 50 shows "+50" in green. F and
        // every other code return early instead.
        var amountText: String? = when (items[position].sourcebalance) {
            "A" -> {
                items[position].amount
            }
            "B" -> {
                "+" +items[position].amount
            }
            "C" -> {
                "+" +items[position].amount
            }
            "D" -> {
                 "+" +items[position].amount
            }
            "F" ->{
                // F writes the raw amount again and paints it orange before returning, so it skips
                // the green step.
                holder.itemView.tv_money.text =items[position].amount
                holder.itemView.tv_money.setTextColor(context.resources.getColor(R.color.text_xitongkouchu_orange))
                return
            }
            else -> {
                // Any other code returns with tv_money holding the raw amount set above, in the
                // plain text color.
                holder.itemView.tv_money.setTextColor(context.resources.getColor(R.color.text_money_other))
                return
            }
        }
        // This is reached only for codes A to D, and it overwrites the raw amount set earlier in
        // the method.
        holder.itemView.tv_money.text =amountText
        holder.itemView.tv_money.setTextColor(context.resources.getColor(R.color.project_green))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_moneymingxi_item, parent, false)
        return viewHolder(view)
    }

    class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
