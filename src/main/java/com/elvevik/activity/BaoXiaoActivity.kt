/*
 * Shows a reimbursement form for one order. onCreate parses the order from the "orderResp" JSON
 * extra and sets up the submit button. On a tap, the amount, applicant and remark fields must be
 * non-empty and the network must be available; otherwise a toast says why and nothing is sent. A
 * BaoxiaoReq is then filled from the order id, the driver id, username and tenant id stored in
 * AppPrefs2, and the amount and remark fields, and is posted through
 * DriverApi.submitReimbursement; a 200 response closes the screen.
 */
package com.elvevik.activity

import android.os.Bundle
import android.widget.Toast
import com.huayanglaobindriver.R
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaoxiaoReq
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.OrderResp
import com.elvevik.util.AppPrefs2
import com.elvevik.util.NetworkChecker
import com.elvevik.util.StringUtils
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_baoxiao.*

class BaoXiaoActivity : BaseUiActivity() {

    // Set in onCreate before the button can be tapped; its id becomes the request's orderCode.
    private lateinit var orderResp:OrderResp

    fun setupSubmitButton(){
        bt_baoxiao.setOnClickListener {
            // The checks stop at the first empty field, so only one toast shows per tap.
            if(StringUtils.isEmpty(tv_baoxiao_jine.text.toString())){
                val toast = Toast.makeText(this@BaoXiaoActivity, "请输入报销金额", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener

            }

            if(StringUtils.isEmpty(et_baoxiao_sqr.text.toString())){
                val toast = Toast.makeText(this@BaoXiaoActivity, "请输入申请人", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            if(StringUtils.isEmpty(et_baoxiao_bz.text.toString())){
                val toast = Toast.makeText(this@BaoXiaoActivity, "请输入备注", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            if (!NetworkChecker.isNetworkAvailable(this@BaoXiaoActivity)) {
                val toast = Toast.makeText(this@BaoXiaoActivity, "网络错误", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener

            }
            // The loading dialog opened here is dismissed in both onError and onNext.
            showLoadingDialog("请稍后")
            val baoxiaoReq=BaoxiaoReq()
            baoxiaoReq.orderCode=orderResp.id
            baoxiaoReq.applicantId= AppPrefs2.instance.getDriverId()
            baoxiaoReq.applicantName=AppPrefs2.instance.getUsername()
            // The amount is sent as the raw text of the field, without any parsing.
            baoxiaoReq.applicationAmount=tv_baoxiao_jine.text.toString()
            baoxiaoReq.remark=et_baoxiao_bz.text.toString()
            baoxiaoReq.tenantid=AppPrefs2.instance.getTenantId()

        // The request runs on the io scheduler and results arrive on the main thread, so the
        // toasts and finish() run on the UI thread.
        ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            .submitReimbursement(baoxiaoReq)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseNoDataResp>() {

                override fun onCompleted() {

                }

                // Shows the exception message when there is one, and dismisses the loading dialog
                // in every case.
                override fun onError(e: Throwable?) {
                    if (e != null) {
                        val toast = Toast.makeText(this@BaoXiaoActivity, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                    dismissLoading()

                }

                override fun onNext(resp: BaseNoDataResp) {
                   // On 200, finish() is called, but the toast with the server msg still shows; in
                   // every case the dialog is dismissed afterwards.
                   if(resp.code==200){
                       finish()
                   }
                   val toast = Toast.makeText(this@BaoXiaoActivity, resp.msg, Toast.LENGTH_SHORT)
                   toast.show()
                    dismissLoading()
                }
            })

        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_baoxiao)
        titleBar?.setTitle("报销管理")
        //传递订单
        orderResp = CommonConfig.fromJson<OrderResp>(
            intent.getStringExtra("orderResp").toString(),
            OrderResp::class.java
        )
        // Called after orderResp is set, so the click handler can read it.
        setupSubmitButton()
    }


}
