/*
 * Shows the driver's orders for the current day in a list. The adapter is attached first with an
 * empty list, then loadOrders fetches orders of type "d" on an IO thread and hands them to the
 * adapter on the main thread. Without a network connection nothing is requested and the list stays
 * empty. The loading dialog is closed on every reply and on error.
 */
package com.elvevik.activity

import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvevik.R
import com.elvevik.adapter.MonthMoneyAdapter
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.data.procotol.BaseListResp
import com.elvevik.data.procotol.OrderResp
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.util.NetworkChecker
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DayMoneyActivity : BaseUiActivity() {
    /**
     * Starts empty so the adapter has items before the request returns; a successful reply
     * replaces it rather than appending to it.
     */
    private var orders : List<OrderResp> = ArrayList()
    private lateinit var adapter : MonthMoneyAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_mouth_money)
        titleBar?.setTitle("今日收入")
        initRecyclerView()
        loadOrders()
    }

    private fun initRecyclerView() {
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        adapter = MonthMoneyAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setItems(orders)
    }

    fun loadOrders() {
        // On failure no loading dialog has been shown yet, so there is nothing to close.
        if (!NetworkChecker.check(this)){
            return
        }
        showLoadingDialog("加载中请稍后")
        ApiClient.getInstanceLazy()
            .createService(DriverApi::class.java)
            .listOrdersByType(ApiParamsBuilder.buildTypeParams("d"))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseListResp<OrderResp>>(){
                override fun onNext(resp: BaseListResp<OrderResp>?) {
                    // Only code 200 replaces the list; any other code keeps the previous items and
                    // just closes the dialog.
                    if (resp!!.code == 200) {
                        orders = resp.data
                        adapter.setItems(orders)
                        dismissLoading()
                    }else{
                        dismissLoading()
                    }
                }

                override fun onCompleted() {

                }

                // Network or parsing failures end here instead of in onNext, so the dialog must be
                // closed here as well.
                override fun onError(e: Throwable?) {
                    if (e!= null){
                        Toast.makeText(this@DayMoneyActivity,"服务器错误",Toast.LENGTH_SHORT).show()
                    }
                    dismissLoading()
                }

            })
    }

}
