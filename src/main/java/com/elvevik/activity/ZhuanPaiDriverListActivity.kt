/*
 * Lists drivers near an order's pickup point and transfers the order to the one the user picks.
 * onCreate creates the presenter, attaches this activity as its view and builds the list and
 * adapter. It then parses the order from the "orderresp" extra and asks the presenter for drivers
 * at the order's apX/apY. The presenter answers through onDriverListResult and onTransferResult,
 * and the adapter must exist before loadOrder because the driver result writes into it. Picking a
 * driver asks for confirmation and then requests the transfer; on success an event goes out over
 * the event bus and the page closes.
 */
package com.elvevik.activity

import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.huayanglaobindriver.R
import com.elvevik.adapter.PaidanListAdapter
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.DriverListResp
import com.elvevik.data.procotol.DriverResp
import com.elvevik.data.procotol.EventCode
import com.elvevik.data.procotol.EventMessage
import com.elvevik.data.procotol.OrderResp
import com.elvevik.order.query.DriverView
import com.elvevik.order.query.OrderQueryPresenter
import com.elvevik.util.DialogManager
import com.elvevik.util.EventBusUtils
import com.elvevik.widgets.ConfirmDialog
import kotlinx.android.synthetic.main.activity_zp_driverlist.*

class ZhuanPaiDriverListActivity : BaseMvpActivity<OrderQueryPresenter>(), DriverView {
    private lateinit var orderresp: OrderResp
    private lateinit var adapter: PaidanListAdapter
    // Holds the last list handed to the adapter. It stays empty until a code-200 result with a
    // positive count arrives.
    private var drivers: List<DriverListResp> = ArrayList()

    private fun loadOrder(){
        orderresp = CommonConfig.fromJson(intent.getStringExtra("orderresp").toString(), OrderResp::class.java)

        showLoadingDialog("加载中 请稍后")
        presenter.loadNearbyDrivers(orderresp.apX, orderresp.apY)
    }

    private fun setAdapterListener() {
        adapter.setOnGrabClickListener(object : PaidanListAdapter.OnGrabClickListener {
            override fun onGrabClick(driver: DriverListResp, position: Int) {
                DialogManager.showLoadingDialog(this@ZhuanPaiDriverListActivity, "确认将订单转派给${driver.name}?",
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            showLoadingDialog("派单中 请稍后")
                            presenter.transferOrder(orderresp.id,driver.id)
                        }
                    })
            }
        })
    }

    private fun initRecyclerView() {
        recyclerview_paidan.layoutManager = LinearLayoutManager(this)
        adapter = PaidanListAdapter(this)
        recyclerview_paidan.adapter = adapter

        // Pull-to-refresh is off, so the list is loaded only once, from loadOrder.
        refreshLayout_paidan.setEnableRefresh(false) //是否启用下拉刷新功能
    }

    override fun onTransferResult(resp: BaseNoDataResp?) {
        // On code 200 the transfer event is posted and the page finishes. The server's msg is
        // shown as a toast in both cases.
        if(resp!!.code == 200) {
            EventBusUtils.post(EventMessage(EventCode.EVENT_ZHUANDAN_SUCCESE, "转派订单"))
            this@ZhuanPaiDriverListActivity.finish()
        }
        Toast.makeText(this@ZhuanPaiDriverListActivity, resp.msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDriverListResult(resp: BaseResp<DriverResp>?){
        val msg: String?
        if(resp!!.code == 200){
            // The count num decides success, not the list itself. If num is above 0 but the list
            // is null, an empty list is shown and no toast appears.
            if(resp.data.num > 0) {
                drivers = resp.data.listi.orEmpty()
                adapter.setItems(drivers)
                return
            }
            else
                msg = "暂无司机"
        }
        else
            msg = resp.msg

        Toast.makeText(
            this@ZhuanPaiDriverListActivity,
            msg,
            Toast.LENGTH_SHORT
        ).show()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zp_driverlist)
        titleBar?.setTitle("转派")

        presenter = OrderQueryPresenter()
        presenter.view = this

        initRecyclerView()

        loadOrder()

        setAdapterListener()
    }
}
