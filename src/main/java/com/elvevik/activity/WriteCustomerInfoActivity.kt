/*
 * Records a customer name and phone number for an order that arrives as JSON in the "order" extra.
 * The order's id and both fields go to DriverApi.editCustomerInfo. The request runs on the io
 * scheduler and its result is delivered on the main thread. The loading dialog shown before the
 * request is dismissed in both onNext and onError. The screen closes only when the response code
 * is 200, and the server message is toasted either way.
 */
package com.elvevik.activity

import android.os.Bundle
import android.widget.Toast
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.OrderResp
import com.elvevik.data.procotol.WriteCustomerInfoReq
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_writecustomerinfo.*

class WriteCustomerInfoActivity : BaseUiActivity() {

    private lateinit var orderResp: OrderResp;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_writecustomerinfo)
        getTitleBar()?.setTitle("录入客户信息")
        // Parsed once at start; only its id is sent with the request.
        orderResp =
            CommonConfig.fromJson(intent.getStringExtra("order").toString(), OrderResp::class.java)
        bt_writeCustomer_ok.setOnClickListener {
            // Only an empty field is rejected, so whitespace passes. The name is checked first, so
            // if both fields are empty only the name prompt appears.
            if (et_customName.getText().toString().length == 0) {
                Toast.makeText(this@WriteCustomerInfoActivity, "请输入客户姓名", Toast.LENGTH_SHORT)
                    .show()
            } else if (et_customPhone.getText().toString().length == 0) {
                Toast.makeText(
                    this@WriteCustomerInfoActivity,
                    "请输入客户电话",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                submitCustomerInfo()
            }
        }
    }

    private fun submitCustomerInfo() {
        showLoadingDialog("请稍后")

        val req = WriteCustomerInfoReq();
        // Field values are read at submit time, after validation.
        req.id = orderResp.id
        req.customerName = et_customName.getText().toString()
        req.customerTel = et_customPhone.getText().toString()

        ApiClient.getInstanceLazy().createService(DriverApi::class.java).editCustomerInfo(req)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseNoDataResp>() {
                override fun onCompleted() {

                }

                // On a network or parsing error only the dialog is closed; no message is shown.
                override fun onError(e: Throwable) {
                    dismissLoading()
                }

                override fun onNext(resp: BaseNoDataResp) {
                    // 200 is the only code treated as success; any other code keeps the screen
                    // open for another try, with the server message still shown.
                    if (resp.code == 200) {
                        finish()
                    }
                    Toast.makeText(
                        this@WriteCustomerInfoActivity,
                        resp.msg,
                        Toast.LENGTH_SHORT
                    ).show()
                    dismissLoading()
                }
            })
    }

}
