/*
 * Implements a password-reset screen: one button requests a verification code for the typed phone
 * number, and the other validates phone, code and new password, then submits them. Both requests
 * check connectivity, clear the stored token and show a loading dialog. They then call DriverApi
 * on an IO thread and handle the reply on the main thread. The submit handler fills req before
 * calling changePassword. A reply code of 200 counts as success.
 */
package com.elvevik.activity

import android.os.Bundle
import android.widget.Toast
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.ChangePwdReq
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.util.AppMetaData
import com.elvevik.util.AppPrefs2
import com.elvevik.util.NetworkChecker
import com.elvevik.util.StringUtils
import kotlinx.android.synthetic.main.activity_fotgetpassword.*
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ForgetPassWordActivity : BaseUiActivity()
{

    /**
     * This is rebuilt on each valid submit. If changePassword runs before any submit, reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var req: ChangePwdReq;


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fotgetpassword)

        getTitleBar()?.setTitle("修改密码")
        initData()
        initListeners()
    }

    private fun initData()
    {

    }

    private fun initListeners()
    {

        tv_forget_getVerifyCode.setOnClickListener {

            if (!StringUtils.isEmpty(et_forget_phone.text.toString()))
                sendVerifyCode(et_forget_phone.text.toString())
            else
            {
                Toast.makeText(this@ForgetPassWordActivity, "手机号不能为空", Toast.LENGTH_SHORT).show()
            }
        }

        // Fields are checked in the order phone, code, password. The first empty one gets its own
        // toast, and the handler returns without building req.
        bt_forgetpassword_regisger.setOnClickListener {
            if (StringUtils.isEmpty(et_forget_phone.text.toString()))
            {
                Toast.makeText(this@ForgetPassWordActivity, "手机号不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (StringUtils.isEmpty(et__fotget_verifycode.text.toString()))
            {
                Toast.makeText(this@ForgetPassWordActivity, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (StringUtils.isEmpty(et_forget_password.text.toString()))
            {
                Toast.makeText(this@ForgetPassWordActivity, "请输入密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            req = ChangePwdReq()
            req.phon = et_forget_phone.text.toString()
            req.pwd = et_forget_password.text.toString();
            req.code = et__fotget_verifycode.text.toString()
            // The "gsid" metadata value is sent as cid, after toString() on whatever readMetaData
            // returns.
            req.cid = AppMetaData.readMetaData("gsid").toString()
            changePassword()
        }
    }


    fun changePassword()
    {
        // With no connection, this returns before the token is cleared or any dialog is shown.
        if (!NetworkChecker.isConnected(this))
        {
            return
        }
        // The stored token is blanked before the request is sent, so it stays empty whether the
        // reset succeeds or fails.
        AppPrefs2.token = ""
        showLoadingDialog("修改中,请稍后")
        val api = ApiClient.getInstanceLazy().getService(DriverApi::class.java)
        // subscribeOn runs the network call on the IO scheduler wherever it sits in the chain.
        // observeOn delivers onNext and onError on the main thread, where the Toasts, finish() and
        // the dialog calls run.
        api.updatePassword(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<BaseNoDataResp>()
                {
                    override fun onNext(resp: BaseNoDataResp)
                    {
                        // On 200 the activity is finished. dismissLoading still runs afterwards in
                        // both branches.
                        if (resp.code == 200)
                        {

                            Toast.makeText(this@ForgetPassWordActivity, "修改成功,请重新登录", Toast.LENGTH_SHORT).show()
                            finish()

                        }
                        else
                        {
                            Toast.makeText(this@ForgetPassWordActivity, "修改失败", Toast.LENGTH_SHORT).show()
                        }
                        dismissLoading()
                    }

                    override fun onCompleted()
                    {

                    }

                    // The dialog is closed here because onNext did not run for this request.
                    override fun onError(e: Throwable)
                    {
                        Toast.makeText(this@ForgetPassWordActivity, "服务器错误", Toast.LENGTH_SHORT).show()
                        dismissLoading()
                    }
                })
    }


    fun sendVerifyCode(phone: String)
    {

        if (!NetworkChecker.isConnected(this))
        {
            return
        }
        AppPrefs2.token = ""
        showLoadingDialog("获取中,请稍后")
        val api = ApiClient.getInstanceLazy().getService(DriverApi::class.java)
        api.sendPasswordUpdateCode(
                ApiParamsBuilder.buildCallParams(phone)
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<BaseNoDataResp>()
                {
                    // Unlike changePassword, a non-200 reply shows no toast here: the dialog just
                    // closes and the countdown does not start.
                    override fun onNext(resp: BaseNoDataResp)
                    {
                        if (resp.code == 200)
                        {
                            Toast.makeText(this@ForgetPassWordActivity, "获取成功", Toast.LENGTH_SHORT).show()
                            // The countdown starts only after the server replies with 200.
                            tv_forget_getVerifyCode.startCountdown();
                        }
                        dismissLoading()
                    }

                    override fun onCompleted()
                    {

                    }

                    override fun onError(e: Throwable)
                    {
                        Toast.makeText(this@ForgetPassWordActivity, "服务器错误", Toast.LENGTH_SHORT).show()
                        dismissLoading()

                    }
                })
    }

}
