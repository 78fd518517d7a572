/*
 * Lists the transactions of one wallet. onCreate reads the wallet id from the "walletd" extra and
 * calls loadMoneyDetails, which requests the details and binds a MoneyMxAdapter to the
 * RecyclerView. Results are appended to moneyList and handed to the adapter. Tapping a row
 * serializes that entry to JSON and opens MoneyMxXqActivity, which parses it back.
 */
package com.elvevik.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvevik.R
import com.elvevik.adapter.BaseRecyclerViewAdapter
import com.elvevik.adapter.MoneyMxAdapter
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaseListResp
import com.elvevik.data.procotol.MoneyMxResp
import com.elvevik.util.NetworkChecker
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import org.jetbrains.anko.internals.AnkoInternals

class MoneyMingxiActivity : BaseUiActivity() {
    /**
     * Holds every entry received so far. Item clicks index into it by adapter position, so it must
     * stay in the same order as the adapter's items.
     */
    private var moneyList: MutableList<MoneyMxResp> = ArrayList()
    private var walletId: String = ""
    private lateinit var adapter: MoneyMxAdapter

    /**
     * When NetworkChecker reports no network, returns without a dialog or a request, leaving the
     * list empty. Otherwise the request is started first, and the RecyclerView, adapter and click
     * listener are set up afterwards in the same call.
     */
    private fun loadMoneyDetails() {
        if (!NetworkChecker.isNetworkAvailable(this)) {
            return
        }
        showLoadingDialog("请稍后")
        ApiClient.getInstanceLazy()
                .createService(DriverApi::class.java).listWalletDetails(walletId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<BaseListResp<MoneyMxResp>>() {
                    override fun onCompleted() {

                    }

                    // A null reply or a code other than 200 leaves the list unchanged; the dialog
                    // is closed in every case.
                    override fun onNext(t: BaseListResp<MoneyMxResp>?) {
                        if (t != null) {
                            if (t.code == 200) {
                                // Entries are appended rather than replacing the list, and the
                                // whole list is passed to the adapter again.
                                moneyList.addAll(t.data)
                                adapter.setItems(moneyList)
                            }
                        }
                        dismissLoading()
                    }

                    override fun onError(e: Throwable?) {
                        dismissLoading()
                    }
                })

        (findViewById<RecyclerView>(R.id.recyclerview_money_mx)).layoutManager = (LinearLayoutManager(this))
        adapter = MoneyMxAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerview_money_mx).adapter = adapter
        adapter.setListener(object : BaseRecyclerViewAdapter.OnItemClickListener<MoneyMxResp> {
            override fun onItemClick(m: MoneyMxResp, position: Int) {
                // Sends the tapped entry as JSON under the key moneyMxResp, the key
                // MoneyMxXqActivity reads in its onCreate.
                AnkoInternals.internalStartActivity(this@MoneyMingxiActivity, MoneyMxXqActivity::class.java, arrayOf("moneyMxResp" to moneyList[position].toJson()))
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_money_mingxi)
        titleBar?.setTitle("资金明细")
        // getStringExtra gives null when the extra is absent, and toString then yields the text
        // "null" as the wallet id.
        walletId = intent.getStringExtra("walletd").toString()
        loadMoneyDetails()
    }
}
