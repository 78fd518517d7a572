/*
 * Lets the driver submit a new phone number. A click validates the typed number and sends it with
 * the stored driver id to the driver API. The screen closes when the server answers with code 200.
 * The loading dialog shown before the request is dismissed in both the success and error
 * callbacks.
 */
package com.elvevik.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.huayanglaobindriver.R
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.utils.ConvertUtils
import com.elvevik.util.AppPrefs2
import com.elvevik.util.NetworkChecker
import com.elvevik.util.StringUtils
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_changephone.*

/**
 * 功能: 修改手机号页面
 */

class ChangePhoneActivity : BaseUiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changephone)

        // 设置标题
        titleBar?.setTitle("修改手机号")

        setupListeners()
    }

    private fun setupListeners() {
        // 修改按钮
        bt_change.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The empty check runs first so a blank field gets its own message; only non-empty
                // text reaches the phone-format check, and only a number that passes it triggers
                // the request.
                if (ConvertUtils.isNullOrEmpty(et_change_phone.text.toString())) {
                    Toast.makeText(this@ChangePhoneActivity, "请输入手机号", Toast.LENGTH_SHORT).show()
                } else if (StringUtils.isPhoneNumber(et_change_phone.text.toString())) {
                    requestPhoneChange()
                } else {
                    Toast.makeText(this@ChangePhoneActivity, "请输入正确手机号", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun requestPhoneChange() {
        // With no network the method returns before the loading dialog appears, so no request is
        // sent and nothing has to be dismissed.
        if (!NetworkChecker.isNetworkAvailable(this)) {
            return
        }
        showLoadingDialog(" 请稍后")

        // The request runs on an IO thread and its callbacks arrive on the main thread, which the
        // toasts, dialog dismissal and finish() below rely on.
        ApiClient.getInstance().createService(DriverApi::class.java)
                .updateDriverTel(AppPrefs2.instance.driverId, et_change_phone.text.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object  : Subscriber<BaseNoDataResp>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        Toast.makeText(this@ChangePhoneActivity, "服务器错误", Toast.LENGTH_SHORT).show()
                        dismissLoading()
                    }

                    // The server message is shown for every response; only code 200 closes the
                    // screen.
                    override fun onNext(t: BaseNoDataResp) {
                        dismissLoading()
                        // 修改成功
                        if (t.code == 200) {
                            finish()
                        }
                        // 提示message
                        Toast.makeText(this@ChangePhoneActivity,t.msg,Toast.LENGTH_SHORT).show()
                    }

                })
    }
}
