/*
 * Collects the old password and the new password twice, validates them, and sends a change
 * request. Checks run in a fixed order: empty old, empty new, empty confirmation, then equality.
 * The first failing check shows a toast and stops. The empty-confirmation case reuses the same
 * message as the empty-new case. changePassword passes all three values to ApiParamsBuilder. It
 * finishes the screen on code 200 and shows the server's message for every response.
 */
package com.elvevik.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.huayanglaobindriver.R
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.utils.ConvertUtils

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 修改登录密码
 */
class ChangePassWordActivity : BaseUiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changepassword)
        titleBar?.setTitle("修改密码")
        initListeners()
    }

    private fun initListeners() {
        findViewById<Button>(R.id.bt_commit).setOnClickListener({
            val oldPassword = findViewById<EditText>(R.id.et_old).text.toString()
            // Each field is checked only for emptiness; length and content rules are left to the
            // server.
            if(ConvertUtils.isNullOrEmpty(oldPassword)){
                Toast.makeText(this@ChangePassWordActivity,"请输入原登录密码",Toast.LENGTH_SHORT).show()
            } else {
                val newPassword = findViewById<EditText>(R.id.et_xinmima).text.toString()
                if(ConvertUtils.isNullOrEmpty(newPassword)){
                    Toast.makeText(this@ChangePassWordActivity,"请输入新登录密码",Toast.LENGTH_SHORT).show()
                } else {
                    val confirmPassword = findViewById<EditText>(R.id.et_xinmima_two).text.toString()
                    if(ConvertUtils.isNullOrEmpty(confirmPassword)){
                        Toast.makeText(this@ChangePassWordActivity,"请输入新登录密码",Toast.LENGTH_SHORT).show()
                    } else {
                        // Plain string equality, so a trailing space in one field, e.g. "abc "
                        // against "abc", counts as a mismatch.
                        if(confirmPassword == newPassword){
                            changePassword(oldPassword,newPassword,confirmPassword);
                        } else{
                            Toast.makeText(this@ChangePassWordActivity,"两次输入不一致",Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
    }

    /**
     * confirmPassword is always equal to newPassword here, because the caller checks equality
     * before calling; both are still sent.
     */
    fun changePassword(oldPassword:String,newPassword:String,confirmPassword:String){
        showLoadingDialog("请稍后")
        ApiClient.instance.createService(DriverApi::class.java)
                .updateServicePassword(ApiParamsBuilder.buildChangePasswordParams(oldPassword,newPassword,confirmPassword))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<BaseNoDataResp>() {
                    // Network or parse errors only close the dialog, with no toast, so the user
                    // gets no message that the change failed.
                    override fun onError(e: Throwable?) {
                        dismissLoading() // 取消对话框
                    }
                    override fun onNext(resp: BaseNoDataResp) {
                        if (resp.code == 200) {
                            this@ChangePassWordActivity.finish()
                        }
                        // Shown after finish() on success as well, since the toast outlives the
                        // finishing activity.
                        Toast.makeText(this@ChangePassWordActivity,resp.msg,Toast.LENGTH_SHORT).show()
                        dismissLoading() // 取消对话框
                    }
                    override fun onCompleted() {
                    }
                })
    }
}
