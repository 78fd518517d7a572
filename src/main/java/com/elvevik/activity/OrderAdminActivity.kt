/*
 * Shows the presenter's order list and opens a different screen for a tapped order depending on
 * its status codes. onCreate creates the presenter and attaches this view, then sets up the list,
 * the date picker and the listeners, in that order. Each onResume asks the presenter for orders,
 * which come back through showOrders. showOrders replaces the held list and the adapter items
 * together, because the click handler reads orders by adapter position. The date button only opens
 * a picker whose choice is written back into the button's text.
 */
package com.elvevik.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvevik.R
import com.elvevik.adapter.BaseRecyclerViewAdapter
import com.elvevik.adapter.OrderGuanliAdapter
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.OrderResp
import com.elvevik.mvp.presenter.orderlist.OrderAdminView
import com.elvevik.mvp.presenter.orderlist.OrderPresenter
import com.elvevik.util.DateUtils
import com.elvevik.widgets.DatePickerDialog
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderAdminActivity : BaseMvpActivity<OrderPresenter>(), OrderAdminView {
    private lateinit var adapter: OrderGuanliAdapter

    private lateinit var datePicker: DatePickerDialog

    /**
     * Starts empty and is replaced wholesale by showOrders; the click handler indexes it with the
     * adapter position, so it must stay the same list the adapter shows.
     */
    private var orders: List<OrderResp> = mutableListOf()
    override fun showOrders(orders: MutableList<OrderResp>) {
        this.orders = orders
        adapter.setItems(this.orders)
    }

    private fun initDatePicker() {
        // The current time, formatted the same way as the fixed lower bound, is the upper end of
        // the picker's range, so dates after the screen opened can't be picked.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        datePicker = DatePickerDialog(this, object : DatePickerDialog.DateSelectListener {
            override fun onDateSelected(date: String) {
                findViewById<Button>(R.id.bt_choseDate).text = date
            }
        }, "2000-01-01 00:00", now).apply {
            setLoop(false)
            setShowTime(true)
        }
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_order).setLayoutManager(layoutManager)
        adapter = OrderGuanliAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_order).setAdapter(adapter)
    }

    private fun initListeners() {
        adapter.setListener(object : BaseRecyclerViewAdapter.OnItemClickListener<OrderResp> {
            override fun onItemClick(item: OrderResp, position: Int) {
                // Only order statuses A, B, F and G go through service-status routing; any other
                // status opens the detail screen.
                if (orders[position].orderStatus == "A" ||
                    orders[position].orderStatus == "B" ||
                    orders[position].orderStatus == "F" ||
                    orders[position].orderStatus == "G"
                ) {
                    // A null service status shows an error toast and opens nothing; a service
                    // status with no branch below, such as "D", also opens nothing.
                    if (orders[position].servicestatus == null) {
                        Toast.makeText(this@OrderAdminActivity, "服务器错误", Toast.LENGTH_SHORT).show()
                    } else {
                        // open the screen that matches the order's service status
                        when (orders[position].servicestatus) {
                            "K" -> startActivity<QueDingMoneyActivity>("orderid" to orders[position].id)
                            "B" -> {
                                // Service status B splits on the order source: source H goes to
                                // the driving screen with the status as "state", e.g. orderStatus
                                // A, servicestatus B, orderSource H opens StartDriverActivity with
                                // state "B"; any other source opens QiangDanActivity with
                                // intentType 2.
                                if (orders[position].orderSource == "H") {
                                    startActivity<StartDriverActivity>(
                                        "order" to orders[position].toJson(),
                                        "state" to orders[position].servicestatus
                                    )
                                } else {
                                    startActivity<QiangDanActivity>(
                                        "order" to orders[position].toJson(),
                                        "intentType" to 2
                                    )
                                }

                            }
                            "C" -> startActivity<JieDanActivity>("order" to orders[position].toJson())
                            "H", "E" ->
                                startActivity<WaitCustomerActivity>("order" to orders[position].toJson())
                            "F", "G", "M", "N" -> {
                                // These four statuses take the same route as status B with source
                                // H, passing the service status as "state".
                                startActivity<StartDriverActivity>(
                                    "order" to orders[position].toJson(),
                                    "state" to orders[position].servicestatus
                                )
                            }
                        }
                    }

                } else {
                    // The detail screen reads the order under the key "orderResp", not "order" as
                    // the screens above do.
                    startActivity<OrderXqActivity>("orderResp" to orders[position].toJson())
                }
            }
        })

        findViewById<Button>(R.id.bt_choseDate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker is opened at today's date, reformatted on each click.
                val nowDate = DateUtils.formatDefaultDate(Date())
                datePicker.show(nowDate)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_orderadmin)

        titleBar?.setTitle("订单管理")
        // The presenter must exist and have this view before onResume calls loadOrders.
        presenter = OrderPresenter()
        presenter.setView(this)
        initData()
        // The adapter is created here, before initListeners attaches the item click listener to
        // it; swapping these calls would hit an uninitialized lateinit.
        initRecyclerView()
        initDatePicker()
        initListeners()
    }

    fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // The orders are reloaded on every resume, so returning from a status screen shows the
        // updated list.
        presenter.loadOrders()
    }
}
