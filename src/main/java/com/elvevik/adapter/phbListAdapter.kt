/*
 * Binds a list of getPhbListItem to rows inflated from layout_phb_list_item. setData swaps the
 * whole list and redraws every row, and each bind looks up the row's five TextViews by id and
 * fills them.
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
import com.elvevik.data.procotol.getPhbListItem

/**
 * 排行榜列表: one row per driver with rank, name, company, order count and amount.
 */
class phbListAdapter(private val context: Context) : RecyclerView.Adapter<phbListAdapter.ViewHolder>() {
    /**
     * Starts empty so getItemCount is 0 before the first setData. setData stores the caller's list
     * by reference, so later changes to that list show only after another notify.
     */
    private var items: List<getPhbListItem> = ArrayList()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setData(items: List<getPhbListItem>) {
        this.items = items
        // Without a diff every visible row rebinds, which is the simplest correct choice when the
        // whole list is replaced.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_phb_list_item, parent, false))

    override fun getItemCount() = items.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tv_phbitem_rank).text = item.ranking
        holder.itemView.findViewById<TextView>(R.id.tv_phbitem_name).text = item.realName
        holder.itemView.findViewById<TextView>(R.id.tv_phbitem_company).text = item.companyName
        // Units are appended to the raw values, so num = 12 shows "12单" and totalAmount = 35.5
        // shows "35.5元".
        holder.itemView.findViewById<TextView>(R.id.tv_phbitem_num).text = "${item.num}单"
        holder.itemView.findViewById<TextView>(R.id.tv_phbitem_money).text = "${item.totalAmount}元"
    }
}
