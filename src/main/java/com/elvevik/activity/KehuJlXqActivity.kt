/*
 * Shows one customer's detail header and order list, using CustomerOrderPresenter, which calls
 * back into showDetail and showOrders through the KehuJlView interface. onCreate creates the
 * presenter and gives it this view, sets up the list, reads custMid and requests both the detail
 * and the orders, then attaches the refresh listener. Pull-to-refresh asks only for the orders
 * again, and load-more is turned off.
 */
package com.elvevik.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.huayanglaobindriver.R
import com.elvevik.adapter.KehuJlLsddAdapter
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.KeHujlLsddItemResp
import com.elvevik.data.procotol.KeHujlLsddResp
import com.elvevik.data.procotol.KfjlXqResp
import com.elvevik.presenter.customer.CustomerOrderPresenter
import com.elvevik.presenter.customer.KehuJlView
import com.elvevik.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_kehujlxq.*

class KehuJlXqActivity : BaseMvpActivity<CustomerOrderPresenter>(), KehuJlView {
    private lateinit var listAdapter: KehuJlLsddAdapter
    // Empty until loadCustomerData reads the extra; later refreshes reuse whatever value was
    // stored then.
    private var custMid: String = ""
    private var lsddItems: List<KeHujlLsddItemResp> = ArrayList()

    private fun setupRefresh() {
        // refresh listener
        refreshLayout.setOnRefreshListener {
            // Refresh reloads only the order list; the detail header is loaded once in
            // loadCustomerData.
            presenter.loadCustomerOrders(custMid)
            // Called right after the request is issued, not from showOrders, so the indicator
            // stops without waiting for the reply.
            ViewUtils.finishRefreshAndLoadMore(refreshLayout)
        }
    }

    private fun loadCustomerData() {
        // A missing extra becomes the text "null" through toString() and is sent to the presenter
        // as the id.
        custMid = intent.getStringExtra("custMid").toString()

        presenter.loadOrderDetail(custMid)
        presenter.loadCustomerOrders(custMid)
    }

    private fun initRecyclerView() {
        // Only pull-to-refresh stays active; no paging request exists.
        refreshLayout.setEnableLoadMore(false)
        val layoutManager = LinearLayoutManager(this)
        recycler_kfjl_lsdd.setLayoutManager(layoutManager)
        listAdapter = KehuJlLsddAdapter(this)
        recycler_kfjl_lsdd.setAdapter(listAdapter)
    }

    // Each field is copied straight into its text view without formatting.
    override fun showDetail(resp: KfjlXqResp) {
        tv_yq_money.text = resp.monthAmount
        tv_yq_people.text = resp.monthComm
        tv_kfjl_name.text = resp.name
        tv_kfjl_adress.text = resp.workplase
        tv_kfjl_phone.text = resp.tel
        tv_kfjl_time.text = resp.time
    }

    override fun showOrders(resp: KeHujlLsddResp) {
        // toInt() throws on a non-numeric count; a missing count or 0 leaves the previously shown items
        // unchanged.
        if ((resp.num?.toInt() ?: 0) > 0) {
            // For example, num "2" with a null listi replaces the shown items with an empty list.
            lsddItems = resp.listi ?: ArrayList()
            listAdapter.setItems(lsddItems)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kehujlxq)
        titleBar?.setTitle("客户经理详情")
        // The presenter and its view must be set before loadCustomerData calls it.
        presenter = CustomerOrderPresenter()
        presenter.setView(this)
        initRecyclerView()
        loadCustomerData()
        setupRefresh()
    }
}
