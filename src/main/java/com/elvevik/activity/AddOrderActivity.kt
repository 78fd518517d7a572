/*
 * Shows the screen for creating an order of the type passed in the "order_leixing" extra. onCreate
 * sets the title from that type, then setupTabs builds a two-page ViewPager of a driver-entry
 * fragment and a passenger-scan fragment, and both get the same type. Leaving, by the title bar
 * back button or by the hardware back key, goes through a confirm dialog, and confirming it calls
 * cancelOrder. cancelOrder sends stopOrder for the stored driver id and closes the screen only on
 * a 200 code; otherwise the user stays here and sees a toast.
 */
package com.elvevik.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.huayanglaobindriver.R
import com.elvevik.adapter.TabPagerAdapter
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.fragment.CustomerSaomaFragment
import com.elvevik.fragment.SiJiLuRuFragment
import com.elvevik.order.OrderTypes
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DialogManager
import com.elvevik.util.NetworkChecker
import com.elvevik.widgets.ConfirmDialog
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_addorder.*

class AddOrderActivity : BaseUiActivity() {

    // Set in setupTabs; because it is lateinit, it must not be read before onCreate has run.
    private lateinit var pagerAdapter: TabPagerAdapter

    private fun setupTabs() {
        pagerAdapter = TabPagerAdapter(supportFragmentManager)

        // A missing extra becomes the text "null" through toString(), so both fragments always get
        // a non-null string.
        pagerAdapter.addFragment(SiJiLuRuFragment(intent.getStringExtra("order_leixing").toString()), "司机录入")
        pagerAdapter.addFragment(CustomerSaomaFragment(intent.getStringExtra("order_leixing").toString()), "乘客扫码")

        // The pager needs its adapter before setupWithViewPager, which builds the tabs from it.
        vp_addorder.adapter = pagerAdapter
        tab_addorder.setupWithViewPager(vp_addorder)

        // The title bar back button shows the same confirm dialog as the hardware back key in
        // onKeyDown.
        titleBar?.getbt_back()?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = DialogManager.instance

                dialog.showLoadingDialog(
                    this@AddOrderActivity,
                    "退出创单后可以收到系统其它订单，确认退出",
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            cancelOrder()
                        }
                    }
                )
            }
        })
    }


    fun cancelOrder() {
        // With no network the method returns quietly, with no toast, and the screen stays open.
        if (!NetworkChecker.isNetworkAvailable(this)) {
            return
        }
        showLoadingDialog(" 请稍后")
        // The request runs on the io scheduler and the callbacks on the main thread, so toasts and
        // finish() run on the UI thread.
        ApiClient.getInstanceLazy()
            .createService(DriverApi::class.java)
            .stopOrder(
                AppPrefs2.instance.getDriverId()
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseNoDataResp>() {
                override fun onCompleted() {

                }

                // On failure the loading dialog is dismissed and the screen stays open, so the
                // user can try again.
                override fun onError(e: Throwable?) {
                    val toast = Toast.makeText(this@AddOrderActivity, "服务器错误", Toast.LENGTH_SHORT)
                    toast.show()
                    dismissLoading()

                }

                override fun onNext(resp: BaseNoDataResp) {
                    dismissLoading()
                    // Only code 200 counts as success; any other code shows the server's msg and
                    // keeps the screen.
                    if (resp.code == 200) {
                        finish()
                    } else {
                        val toast = Toast.makeText(this@AddOrderActivity, resp.msg, Toast.LENGTH_SHORT)
                        toast.show()

                    }

                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_addorder)

        //根据类型 设置标题文字
         when(intent.getStringExtra("order_leixing")){
             // An unknown or missing type matches no branch, and the title is left as it was.
             OrderTypes.normalCode->  titleBar?.setTitle("正常代驾")
             OrderTypes.timedCode->  titleBar?.setTitle("计时代驾")
             OrderTypes.vipCode->  titleBar?.setTitle("VIP代驾")
         }
        setupTabs()



    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed by returning true, so the activity does not close here; it closes only
        // when the confirmed cancelOrder succeeds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            val dialog = DialogManager.instance

            dialog.showLoadingDialog(
                this,
                "退出创单后可以收到系统其它订单，确认退出",
                object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        cancelOrder()
                    }
                }
            )

            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

}
