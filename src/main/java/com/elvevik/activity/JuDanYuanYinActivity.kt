/*
 * Shows the rejection reasons fetched from the server and, when the finish button is pressed,
 * sends a request built from the order that arrived as JSON in the "order" intent extra. onCreate
 * parses that order, builds the adapter before starting the reasons request, and only then wires
 * the button. Both requests open a loading dialog, run on an io thread, deliver results on the
 * main thread and close the dialog on success, non-200 replies and errors. A 200 reply to the
 * rejection request clears the stored order id, posts an EventMessage with code 1000 and finishes
 * the activity.
 */
package com.elvevik.activity

import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.huayanglaobindriver.R
import com.elvevik.adapter.JudanYuanyinAdapter
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.data.procotol.BaseListResp
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.EventMessage
import com.elvevik.data.procotol.JudanLiyouListResp
import com.elvevik.data.procotol.OrderResp
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.util.AppPrefs2
import com.elvevik.util.EventBusUtils
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_judanyuanyin.*

class JuDanYuanYinActivity : BaseUiActivity() {
    // addAll appends, so each successful loadReasons call adds to whatever earlier calls left
    // here.
    private val reasonList: MutableList<JudanLiyouListResp> = ArrayList()
    // Set in onCreate; rejectOrder reads it, so the button must not fire before onCreate has
    // parsed the extra.
    private lateinit var orderData: OrderResp

    private lateinit var adapter: JudanYuanyinAdapter
    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        recycler_judanyuanyin.setLayoutManager(layoutManager)
        adapter = JudanYuanyinAdapter(this)
        recycler_judanyuanyin.setAdapter(adapter)
    }

    private fun setupClickListeners() {
        bt_wancheng.setOnClickListener {
            rejectOrder()
        }
    }


    fun loadReasons() {
        showLoadingDialog("请求中 请稍后")
        // onNext and onError run on the main thread, so they can touch the adapter and show toasts
        // directly.
        ApiClient.getInstanceLazy().createService(DriverApi::class.java).listCancelReasons()
            // main-thread and io schedulers
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseListResp<JudanLiyouListResp>>() {
                override fun onNext(data: BaseListResp<JudanLiyouListResp>) {
                    // Only code 200 counts as success; any other code shows the server's msg and
                    // leaves the list unchanged.
                    if (data.code == 200) {
                        reasonList.addAll(data.data)
                        adapter.setItems(reasonList)
                    } else {
                        Toast.makeText(this@JuDanYuanYinActivity, data.msg, Toast.LENGTH_SHORT)
                            .show()
                    }
                    // onCompleted does nothing, so the dialog is closed here in both branches and
                    // again in onError.
                    dismissLoading()
                }

                override fun onCompleted() {}

                override fun onError(ex: Throwable) {
                    Toast.makeText(this@JuDanYuanYinActivity, "服务器错误", Toast.LENGTH_SHORT).show()
                    dismissLoading()
                }
            })
    }

    fun rejectOrder() {
        showLoadingDialog("请求中 请稍后")
        // The body comes from ApiParamsBuilder.createStartOrderD applied to the parsed order;
        // nothing from the reasons list is passed.
        ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            .receiveOrderAsync(ApiParamsBuilder.createStartOrderD(orderData))
            // main-thread and io schedulers
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseNoDataResp>() {
                override fun onNext(data: BaseNoDataResp) {
                    if (data.code == 200) {
                        Toast.makeText(this@JuDanYuanYinActivity, "拒单成功", Toast.LENGTH_SHORT).show()
                        // Clears the stored order id before the screen closes.
                        AppPrefs2.setOrderId("")
                        // Subscribers elsewhere receive this event with code 1000 before this
                        // activity finishes.
                        EventBusUtils.post(EventMessage(1000, "拒单成功 关闭抢单界面"))
                        finish()
                    } else {
                        Toast.makeText(this@JuDanYuanYinActivity, data.msg, Toast.LENGTH_SHORT)
                            .show()
                    }
                    dismissLoading()
                }

                override fun onCompleted() {}

                override fun onError(ex: Throwable) {
                    Toast.makeText(this@JuDanYuanYinActivity, "服务器错误", Toast.LENGTH_SHORT).show()
                    dismissLoading()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_judanyuanyin)
        titleBar!!.setTitle("拒单原因")
        // A missing extra becomes the text "null" through toString() and is still handed to
        // fromJson.
        orderData = CommonConfig.fromJson(intent.getStringExtra("order").toString(), OrderResp::class.java)
        // Must run before loadReasons, because its onNext calls setItems on the lateinit adapter.
        setupRecyclerView()
        loadReasons()
        setupClickListeners()
    }
}
