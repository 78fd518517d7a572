/*
 * Shows coupon rows in a RecyclerView with one checkbox each and keeps at most one row checked.
 * The checkbox listener records the checked row in checkedItems and checkedPosition. It then
 * rebinds every row, unless suppressCallbacks is set, and tells selectionListener. Binding sets
 * each checkbox from checkedItems with suppressCallbacks raised, so this change made from code
 * does not start another full rebind. Callers read the selection through getCheckedPosition and
 * reset it with clearSelection.
 */
package com.elvevik.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elvevik.R
import com.elvevik.data.procotol.YouHuiquanResp

class YouHuiQuanAdapter(context: Context) : BaseRecyclerViewAdapter<YouHuiquanResp, YouHuiQuanAdapter.viewHolder>(context) {

    // 全局选中状态
    private val checkedItems = HashMap<Int, Boolean>()

    // 全局选中位置状态
    private var checkedPosition = -1

    fun getCheckedPosition() = checkedPosition

    // 标记是否是编程修改（而非用户操作）
    private var suppressCallbacks = false

    interface SelectionListener {
        fun onSelectionChanged()
    }

    /**
     * Assign it to receive selection changes.
     */
    var selectionListener: SelectionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        // 布局资源来自应用模块的 R
        val view =
            LayoutInflater.from(context).inflate(
                com.huayanglaobindriver.R.layout.layout_youhuiquan_item,
                parent,
                false
            )
        return viewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Any couponType other than these two leaves the name text as it already was.
        when (items[position].couponrules.couponType) {
            "A" -> { // 折扣券
                holder.itemView.findViewById<TextView>(R.id.tv_yhq_name).text =
                    "折扣优惠券:" + (items[position].couponrules.couponAmount.toDouble()/10) + "折"
            }

            "B" -> { // 抵扣券
                holder.itemView.findViewById<TextView>(R.id.tv_yhq_name).text =
                    "抵扣优惠券:抵扣金额" + items[position].couponrules.couponAmount.toDouble() + "元"
            }
        }


        // 设置复选框状态
        holder.itemView.findViewById<CheckBox>(R.id.ck_yhq).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // 单选逻辑：清除所有然后设置当前
                checkedItems.clear()
                // Say row 0 is checked and the user checks row 2. The map becomes {2=true}, and
                // the rebind below unchecks row 0's box.
                checkedItems[position] = true
                checkedPosition = position
            } else {
                // 移除选中状态
                checkedItems.remove(position)
                // An empty map means the row just unchecked was the selected one.
                if (checkedItems.size == 0) {
                    checkedPosition = -1
                }
            }

            // 通知数据变化（除非是编程修改）
            if (!suppressCallbacks) {
                // The rebind makes every visible checkbox match the single entry now in
                // checkedItems.
                notifyDataSetChanged()
            }

            // 使用接口通知选择变化
            selectionListener?.onSelectionChanged()
        }

        // 设置选中状态（避免触发回调）
        suppressCallbacks = true
        // The new listener is already attached, so setting isChecked fires it. The flag skips the
        // full rebind, but selectionListener is still notified.
        holder.itemView.findViewById<CheckBox>(R.id.ck_yhq).isChecked =
            checkedItems.containsKey(position)
        // Lowered again so that later user taps trigger the full rebind.
        suppressCallbacks = false
    }

    class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // 清除所有选中状态
    fun clearSelection() {
        checkedItems.clear()
        /**
         * The map is empty right after clear, so the position always returns to -1 here.
         */
        if(checkedItems.size==0){
            checkedPosition = -1
        }

    }
}
