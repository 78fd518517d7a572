/*
 * Shows this month's income orders. onCreate sets the layout and binds a MonthMoneyAdapter to the
 * RecyclerView with the orders list, which is still empty, then calls loadMonthOrders. The request
 * runs on an IO thread. Its reply is handled on the main thread, where it replaces orders and
 * refreshes the adapter.
 */
package com.elvevik.activity

import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvevik.R
import com.elvevik.adapter.MonthMoneyAdapter
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaseListResp
import com.elvevik.data.procotol.OrderResp
import com.elvevik.util.NetworkChecker
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MouthMoneyActivity : BaseUiActivity() {
    /**
     * Assigned in initRecyclerView and used by the callback in loadMonthOrders, so
     * initRecyclerView must run first.
     */
    private lateinit var adapter: MonthMoneyAdapter
    private var orders: List<OrderResp> = ArrayList()

    /**
     * 本月收入
     */
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = (LinearLayoutManager(this))
        adapter = MonthMoneyAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Binding the empty list first means the screen shows no rows until the request succeeds.
        adapter.setItems(orders)

    }

    fun loadMonthOrders() {
        // With no network the method returns before showing the dialog, so there is nothing to
        // dismiss and the list stays empty.
        if (!NetworkChecker.isNetworkAvailable(this)) {
            return
        }
        showLoadingDialog("加载中请稍后")
        ApiClient.getInstanceLazy()
                .createService(DriverApi::class.java)
                .listOrdersByType(ApiParamsBuilder.buildTypeParams("m"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<BaseListResp<OrderResp>> (){
                    override fun onCompleted() {

                    }

                    override fun onNext(t: BaseListResp<OrderResp>) {
                        if (t.code == 200) {
                            // The reply replaces the list instead of appending to it, so calling
                            // loadMonthOrders again does not duplicate rows.
                            orders = t.data
                            adapter.setItems(orders)
                        }
                        dismissLoading()
                    }

                    // The error toast appears only for a non-null Throwable, but the dialog is
                    // closed either way.
                    override fun onError(e: Throwable?) {
                        if (e != null) {
                            Toast.makeText(this@MouthMoneyActivity,"服务器错误",Toast.LENGTH_SHORT).show()
                        }
                        dismissLoading()
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_mouth_money)
        titleBar?.setTitle("本月收入")
        initRecyclerView()
        loadMonthOrders()
    }


}
