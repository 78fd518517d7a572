/*
 * Shows the WeChat nickname and avatar of the stored login and lets the driver unbind that account
 * after a confirmation dialog. loginResp is read from AppPrefs2 when the activity is constructed,
 * and the !! throws if no login is stored. unbindWechat sends the driver id to the server. On code
 * 200 it updates and persists the cached login before finishing. The server's message is shown for
 * every response.
 */
package com.elvevik.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.huayanglaobindriver.R
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.LoginResp
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DialogManager
import com.elvevik.util.StringUtils
import com.elvevik.utils.ViewUtils
import com.elvevik.widgets.ConfirmDialog

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BindWxInfoActivity : BaseUiActivity() {
    val loginResp : LoginResp = AppPrefs2.getLogin()!!
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bindwxinfo)
        titleBar?.setTitle("微信绑定")
        initInfo()
        initListeners()
    }

    private fun initInfo() {
        findViewById<TextView>(R.id.iv_wx_name).text = StringUtils.urlDecode(loginResp.wxname)
        ViewUtils.loadImage(findViewById<ImageView>(R.id.iv_wx_photo),loginResp.wxurl)
    }

    private fun initListeners() {
        findViewById<Button>(R.id.bt_unbind).setOnClickListener({
            // The request is sent only after the dialog is confirmed; dismissing it does nothing.
            DialogManager.showConfirmDialog(this@BindWxInfoActivity,"确定要解除绑定吗?",object : ConfirmDialog.ConfirmListener{
                override fun onConfirm() {
                    unbindWechat()
                }
            })
        })
    }

    fun unbindWechat(){
        // Unlike the other screens here, this request is sent without a network check first.
        showLoadingDialog("请稍后")
        ApiClient.instance.createService(DriverApi::class.java)
                .unbindOpenId(AppPrefs2.driverId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<BaseNoDataResp>() {
                    override fun onError(e: Throwable?) {
                        // A generic server-error toast is shown only when a Throwable is supplied,
                        // and the dialog is dismissed either way.
                        if(e!=null){
                            Toast.makeText(this@BindWxInfoActivity,"服务器出错",Toast.LENGTH_SHORT).show()
                        }
                        dismissLoading() // 取消对话框
                    }
                    override fun onNext(resp: BaseNoDataResp) {
                        if (resp.code == 200) {
                         // On success the cached login is set to "B" and persisted, so later reads
                         // of AppPrefs2.getLogin() see the changed binding.
                         loginResp.ifbind = "B"
                            AppPrefs2.saveLoginJson(loginResp)
                            this@BindWxInfoActivity.finish()
                        }
                        // Shown for success and failure alike, so a rejected unbind still reports
                        // the server's reason.
                        Toast.makeText(this@BindWxInfoActivity,resp.msg,Toast.LENGTH_SHORT).show()
                        dismissLoading() // 取消对话框
                    }
                    override fun onCompleted() {
                    }
                })
    }
}
