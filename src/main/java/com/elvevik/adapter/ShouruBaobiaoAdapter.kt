/*
 * Lists ShouruBaobiaoListResp entries, filling each row's date, amount and remarks fields from the
 * item at the bound position. After this plain fill, the sourcebalance code decides whether the
 * amount gains a "+" sign and which color it takes. Rows come from shourubaobiao_item and are
 * recycled, so each bind sets the amount text and its color again.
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
import com.elvevik.data.procotol.ShouruBaobiaoListResp

class ShouruBaobiaoAdapter(context: Context) : BaseRecyclerViewAdapter<ShouruBaobiaoListResp, ShouruBaobiaoAdapter.viewHolder>(context) {
    class viewHolder (itemView: View) :RecyclerView.ViewHolder(itemView){

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShouruBaobiaoAdapter.viewHolder {
        return viewHolder(
            LayoutInflater.from(context).inflate(R.layout.shourubaobiao_item,parent,false)
        )
    }

    /**
     * Suppresses the lint warning about display text built by concatenation, which the "+" prefix
     * below does.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ShouruBaobiaoAdapter.viewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_date).text = items[position].ptime
        // Sets the unsigned amount first; the when block below may overwrite it, and for "A", "F"
        // and unknown codes this value is what stays.
        holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_money).text = items[position].amount
        holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_content).text = items[position].remarks

        // Codes "B", "C" and "D" prefix the amount with "+", e.g. "12.50" becomes "+12.50". "A"
        // and "F" show it unchanged. "A" to "D" are green and "F" is orange. Any other code keeps
        // the plain amount in the plain text color.
        when(items[position].sourcebalance){
            "A"->{
                // Re-sets the text already assigned above, so for this code only the color
                // changes.
                holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_money).text = items[position].amount
                // Every branch sets a color, including the fallback, because a recycled row would
                // otherwise keep the color of the item it showed before.
                holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_money).setTextColor(context.resources.getColor(R.color.project_green))
            }
            "B"->{
                holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_money).text = "+"+items[position].amount
                holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_money).setTextColor(context.resources.getColor(R.color.project_green))
            }
            "C"->{
                holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_money).text = "+"+items[position].amount
                holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_money).setTextColor(context.resources.getColor(R.color.project_green))
            }
            "D"->{
                holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_money).text = "+"+items[position].amount
                holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_money).setTextColor(context.resources.getColor(R.color.project_green))
            }
            "F"->{
                holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_money).text = items[position].amount
                holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_money).setTextColor(context.resources.getColor(R.color.text_xitongkouchu_orange))
            }
            else->holder.itemView.findViewById<TextView>(id.tv_shourubaobiao_money).setTextColor(context.resources.getColor(R.color.text_money_other))
        }

    }
}
