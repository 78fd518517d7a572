/*
 * Makes the login screen's network calls: version check, SMS code request, login and registration.
 * Each one first clears the stored token, so no request carries an old session. The results go to
 * LoginView. The calls use three async styles: launchSafely, a GlobalScope coroutine on the main
 * dispatcher, and RxJava with ApiSubscriber. Only login stores a new token, and only when the
 * response code is 200.
 */
package com.elvevik.login.contract

import android.util.Log
import android.widget.Toast

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.common.BaseApplication
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.rx.ApiSubscriber
import com.elvevik.util.AppMetaData
import com.elvevik.util.AppPrefs2
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoginPresenter : BasePresenter<LoginView>() {

    fun checkVersion() {
        AppPrefs2.setToken("")
        launchSafely({
            val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            val gsid = AppMetaData.readMetaData("gsid")
            val body  =  driverApi.getMessageFlag("Android","A",gsid)
            view.onVersionResult(body)
        },ErrorLogger)
    }

    /**
     * Passed to launchSafely by checkVersion as its error handler; it only logs the message, so a
     * failed version check shows the user nothing.
     */
    object ErrorLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Log.d("getNewVersion", throwable.message.toString())
        }
    }

    fun sendVerifyCode(phoneNumber:String,countyId:String){
        if(!checkNetwork()){return}
        AppPrefs2.setToken("")
        view.showLoading("获取中,请稍后")
        // Runs on the main dispatcher, so the view callbacks and the Toast run on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                val params = ApiParamsBuilder.buildRegisterPhoneParams(phoneNumber,countyId)
                val body = driverApi.sendMessageInApp(params)
                view.onVerifyCodeResult(body)
                view.hideLoading()
            }catch (e: Exception) {
                view.hideLoading()
                Toast.makeText(BaseApplication.appContext,"服务器错误",Toast.LENGTH_SHORT).show()

          }
        }
    }

    fun login(phoneNumber:String,password:String,smstext:String){
        AppPrefs2.setToken("")
        view.showLoading("登录中 请稍后")
        launchSafely({
            val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            val request = ApiParamsBuilder.buildLoginRequest(phoneNumber,password,smstext)
            val body = driverApi.login(request)
            // The token is saved before onLoginResult, so the view already has the new session
            // when it is notified; on other codes only a toast with msg is shown.
            if(body.code == 200){
                AppPrefs2.setToken(body.token)
                view.onLoginResult(body)
            }else{
                Toast.makeText(BaseApplication.appContext,body.msg,Toast.LENGTH_LONG).show()
            }
        })
    }



    fun register(name:String,mobile:String,password:String,smsCode:String,inviteCode:String,deviceId:String){
        if(!checkNetwork()){return}
        AppPrefs2.setToken("")
        view.showLoading("注册中 请稍后")
        val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
        // subscribeOn(io) makes the request off the UI thread and observeOn(mainThread) delivers
        // onNext on it; only onNext is overridden here.
        driverApi.loginAsync(ApiParamsBuilder.buildRegisterRequest(name,mobile,password,smsCode,inviteCode,deviceId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object:ApiSubscriber<BaseNoDataResp>(view) {
                override fun onNext(t: BaseNoDataResp) {
                    view.onRegisterResult(t)
                }
            })


    }

}
