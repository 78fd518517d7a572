/*
 * Binds TingdanReportListResp items to rows of layout_tingdanreport_item, showing each report's
 * start time, end time and total duration behind fixed labels.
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
import com.elvevik.data.procotol.TingdanReportListResp

class TingdanReportAdapter(context: Context) : BaseRecyclerViewAdapter<TingdanReportListResp, TingdanReportAdapter.ViewHolder>(context) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TingdanReportAdapter.ViewHolder {
        return TingdanReportAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_tingdanreport_item, parent, false))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: TingdanReportAdapter.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // String templates join each label and value with a single space, e.g. starttime "08:00"
        // shows as "开始时间 08:00".
        holder.itemView.findViewById<TextView>(id.tv_tdreport_starttime).text = "开始时间 ${items[position].starttime}"
        holder.itemView.findViewById<TextView>(id.tv_tdreport_Endtime).text = "结束时间 ${items[position].endtime}"
        // time is shown as the item holds it; no duration is computed here from the start and end
        // values.
        holder.itemView.findViewById<TextView>(id.tv_tdreport_Alltime).text = "听单时长 ${items[position].time}"
    }
}
