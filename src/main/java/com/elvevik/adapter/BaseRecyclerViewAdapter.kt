/*
 * Base for the list adapters below. It holds the item list and one optional listener, and on bind
 * attaches a click handler that reports the tapped item and its position.
 */
package com.elvevik.adapter

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder>(
    @get:JvmName("adapterContext") var context: Context
) :
    RecyclerView.Adapter<VH>() {
  fun setItems(items: List<T>) {
    this.items = items
    notifyDataSetChanged()
  }

  fun setListener(listener: OnItemClickListener<in T>?) {
    this.listener = listener
  }

  var items: List<T> = ArrayList()
    /**
     * JvmName keeps this getter from clashing on the JVM with the explicit getItems() below, and
     * adapterContext does the same for getContext().
     */
    @JvmName("itemList") get
    private set
  private var listener: OnItemClickListener<in T>? = null

     fun getItems(): List<T> {
    return items
  }

     fun getContext(): Context? {
    return context
  }

     fun getListener(): OnItemClickListener<in T>? {
    return listener
  }
  override fun getItemCount(): Int {
    return items.size
  }

  override fun onBindViewHolder(holder: VH, position: Int) {
    // The listener is read at click time, so one set after binding still fires. Subclasses must
    // call super to get this handler.
    holder.itemView.setOnClickListener {
      if (getListener() != null) {
        getListener()!!.onItemClick(getItems()[position], position)
      }
    }
  }

  interface OnItemClickListener<T> {
    fun onItemClick(t: T, pos: Int)
  }
}
