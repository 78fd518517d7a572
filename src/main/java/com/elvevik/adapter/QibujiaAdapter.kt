/*
 * Shows a list of JifeiGuizeListResp items in rows inflated from layout_jifeiguize_item, each
 * filled with a time range and a cost line. Rows are bound by position against the items list held
 * by BaseRecyclerViewAdapter.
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

class QibujiaAdapter(context: Context) : BaseRecyclerViewAdapter<JifeiGuizeListResp, QibujiaAdapter.viewHolder>(context) {
    class viewHolder (itemView: View) :RecyclerView.ViewHolder(itemView){

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QibujiaAdapter.viewHolder {
        return viewHolder(
            LayoutInflater.from(context).inflate(R.layout.layout_jifeiguize_item,parent,false)
        )
    }

    override fun onBindViewHolder(holder: QibujiaAdapter.viewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Joins the two times with a single hyphen and no spacing, e.g. "07:00" and "22:00" give
        // "07:00-22:00".
        val Starttime:String = items[position].startingtime +"-" + items[position].terminatiotime

        // Plain string concatenation, e.g. mileagecost "10" and mileage "3" give "10元(含3公里)".
        val Startmoney:String = items[position].mileagecost+"元(含"+items[position].mileage+"公里)"

        holder.itemView.findViewById<TextView>(id.tv_guize_time).text =  Starttime

        holder.itemView.findViewById<TextView>(id.tv_guize_money).text =  Startmoney
    }
}
