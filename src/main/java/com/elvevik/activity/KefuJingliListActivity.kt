/*
 * Loads the customers tied to the stored driver id through selectSalesmanCustomer and lists them,
 * and a tap on a row opens KehuJlXqActivity for that row. onCreate builds the adapter and its
 * click listener first, then starts the request. The reply arrives on the main thread: on code 200
 * the adapter's items are replaced with the returned list, otherwise the server message is
 * toasted. The loading dialog is closed on every outcome.
 */
package com.elvevik.activity

import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.huayanglaobindriver.R
import com.elvevik.adapter.BaseRecyclerViewAdapter
import com.elvevik.adapter.KehuJlListAdapter
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.KehujlListItemResp
import com.elvevik.data.procotol.kehujlResp
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.util.AppPrefs2
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_kehujinglilist.*

class KefuJingliListActivity : BaseUiActivity() {

    private lateinit var listAdapter: KehuJlListAdapter
    // Replaced wholesale on each successful load rather than appended, so repeated loads do not
    // duplicate rows.
    private var customerList: List<KehujlListItemResp> = ArrayList()
    fun loadCustomers() {
        // Closed in both onNext branches and in onError, since onCompleted does nothing.
        showLoadingDialog("请稍后")
        ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            .selectSalesmanCustomer(AppPrefs2.getDriverId())
            // main-thread and io schedulers
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseResp<kehujlResp>>() {
                override fun onNext(resp: BaseResp<kehujlResp>) {
                    if (resp.code == 200) {
                        // Takes listi from the reply's data as is and hands the same list to the
                        // adapter.
                        customerList = resp.data.listi
                        listAdapter.setItems(customerList)
                    } else {
                        Toast.makeText(this@KefuJingliListActivity, resp.msg, Toast.LENGTH_SHORT)
                            .show()
                    }
                    dismissLoading()
                }

                override fun onCompleted() {}

                // Failures show an error and close the dialog; the list keeps its previous items.
                override fun onError(ex: Throwable) {
                    Toast.makeText(this@KefuJingliListActivity, "服务器错误", Toast.LENGTH_SHORT).show()
                    dismissLoading()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kehujinglilist)
        titleBar?.setTitle("客户经理列表")
        // Sets up the list and adapter, which must happen before loadCustomers.
        initRecyclerView()
        loadCustomers()
    }

    fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        recyclerview_kehujingli.setLayoutManager(layoutManager)
        listAdapter = KehuJlListAdapter(this)
        recyclerview_kehujingli.setAdapter(listAdapter)
        // The listener receives the item and its position; only the item's custMid is used.
        listAdapter.setListener(object : BaseRecyclerViewAdapter.OnItemClickListener<KehujlListItemResp> {
            override fun onItemClick(item: KehujlListItemResp, position: Int) {
                // opens the detail screen for this customer
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                    this@KefuJingliListActivity,
                    KehuJlXqActivity::class.java,
                    arrayOf("custMid" to item.custMid)
                )
            }

        })
    }
}
