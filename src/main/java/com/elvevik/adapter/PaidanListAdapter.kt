/*
 * Lists candidate drivers for dispatching an order, showing name, today's order count, phone,
 * grade and distance, with a button on each row. A tap on that button goes to whatever
 * OnGrabClickListener was registered through setOnGrabClickListener, together with the row's
 * driver and position.
 */
package com.elvevik.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.huayanglaobindriver.R
import com.elvevik.data.procotol.DriverListResp
import kotlinx.android.synthetic.main.layout_paidan_list_item.view.*

class PaidanListAdapter(context: Context) :
    BaseRecyclerViewAdapter<DriverListResp, PaidanListAdapter.viewHolder>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_paidan_list_item, parent, false)
        return viewHolder(view)
    }

    // This stays null until setOnGrabClickListener is called, and it may be replaced or cleared
    // with null at any time.
    private var grabClickListener: OnGrabClickListener? = null
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.tv_pditem_name.text = "姓名:" + items[position].name
        holder.itemView.tv_pditem_todayDd.text ="今日订单:"+items[position].finsh
        holder.itemView.tv_pditem_driverPhone.text = items[position].phone
        holder.itemView.tv_pditem_dj.text = items[position].grade
        // distance is taken as meters and divided by 1000, so 2500 becomes 2.5公里. A null distance
        // throws at the !!.
        holder.itemView.tv_pditem_juli.text = (items[position].distance!!.toDouble() / 1000.0).toString() + "公里"
        // position is captured at bind time, but grabClickListener is read at click time. A listener
        // set later still applies, and with none set the tap does nothing.
        holder.itemView.bt_paigeita.setOnClickListener {
            grabClickListener?.onGrabClick(items[position], position)
        }
    }

    fun setOnGrabClickListener(listener: OnGrabClickListener?) {
        this.grabClickListener = listener
    }

    class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Callback for the dispatch button on each row, which receives the bound driver and its
    // adapter position.
    interface OnGrabClickListener {
        fun onGrabClick(driver:   DriverListResp, position: Int)
    }
}
