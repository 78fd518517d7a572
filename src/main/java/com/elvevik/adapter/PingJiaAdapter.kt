/*
 * Binds each customer review into a row showing customer name, star rating, date, review text, and
 * an avatar image loaded from custurl through ViewUtils.
 */
package com.elvevik.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.huayanglaobindriver.R
import com.elvevik.data.procotol.PingjiaResp
import com.elvevik.utils.ViewUtils
import kotlinx.android.synthetic.main.layout_pingjia_item.view.*

class PingJiaAdapter(context: Context) :
    BaseRecyclerViewAdapter<PingjiaResp, PingJiaAdapter.viewHolder>(context) {

    override fun onBindViewHolder(holder: PingJiaAdapter.viewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.tv_name.text = items[position].custname
        // starrating is converted to a Float for the star bar, so a rating of 4 becomes 4.0. A
        // null rating shows 0 stars.
        holder.itemView.starBar.setStarMark(items[position].starrating?.toFloat() ?: 0f)
        holder.itemView.tv_date.text = items[position].creatime
        holder.itemView.tv_pingjia_content.text = items[position].remark
        ViewUtils.loadImageDefault(holder.itemView.iv_touxiang, items[position].custurl)
    }
    // Inflates the review row layout without attaching it to parent, since RecyclerView adds it to
    // parent itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PingJiaAdapter.viewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_pingjia_item, parent, false)
        return PingJiaAdapter.viewHolder(view)
    }

    class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
