/*
 * Runs a withdrawal screen that shows the withdrawable balance, pre-fills saved bank details, and
 * submits a withdrawal either to WeChat or to a bank card. The submit click checks the input, then
 * either confirms and calls withdraw, or starts WeChat authorization when WeChat is not yet bound.
 * Authorization comes back as an event that drives a chain: requestWxToken, then
 * requestWxUserInfo, then bindWx, which saves the bound state into the stored login. loginData is
 * reloaded in every onResume, and every click handler reads it, so the handlers depend on onResume
 * having run first.
 */
package com.elvevik.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.huayanglaobindriver.R
import com.elvevik.R.id
import com.elvevik.api2.ApiClient
import com.elvevik.api.DriverApi
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.common.AppConfig
import com.elvevik.data.procotol.BankMsgResp
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.EventCode
import com.elvevik.data.procotol.EventMessage
import com.elvevik.data.procotol.LoginResp
import com.elvevik.data.procotol.getWxLoginToken
import com.elvevik.data.procotol.getWxLoginUserInfo
import com.elvevik.net.RequestCallback
import com.elvevik.util.AppMetaData
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DialogManager
import com.elvevik.util.HttpClient
import com.elvevik.util.NetworkChecker
import com.elvevik.util.StringUtils
import com.elvevik.util.WeChatHelper
import com.elvevik.utils.formatOneDecimal
import com.elvevik.utils.parseDoubleOrZero
import com.elvevik.widgets.ConfirmDialog
import okhttp3.Request
import okhttp3.Response
import org.jetbrains.anko.startActivity
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import org.jetbrains.anko.toast
import java.util.HashMap

class TixianActivity : BaseUiActivity() {

    /**
     * Holds the amount text captured by the latest withdraw call, so that the success callback can
     * subtract exactly what was submitted even if the field is edited meanwhile.
     */
    private var money: String = ""
    /**
     * Filled from the "myMoney" extra; showWithdrawable subtracts myAmount from it.
     */
    private var myMoney: String = ""
    /**
     * Filled from the "MyAmount" extra; note its capital M, unlike the "myMoney" key.
     */
    private var myAmount: String = ""
    /**
     * Assigned in onResume rather than onCreate, so it is refreshed whenever the screen returns to
     * the foreground.
     */
    lateinit var loginData: LoginResp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tixian)
        titleBar?.setTitle("提现")
        myMoney = intent.getStringExtra("myMoney").toString()
        myAmount = intent.getStringExtra("MyAmount").toString()
        // The balance label must be set before any click, because the submit handler compares the
        // input against this label's text.
        showWithdrawable()
        initListeners()
        // Its loading dialog is dismissed in both onNext and onError.
        loadBankInfo()
    }

    /**
     * Wires the submit button, the two mutually exclusive method checkboxes and the WeChat bind
     * row.
     */
    fun initListeners() {
        findViewById<Button>(id.bt_tixian_tixian).setOnClickListener {
            val tv_jine = findViewById<EditText>(id.tv_tixian_jine)
            val inputLength = tv_jine.text.toString().length
            val message: String
            // message is only assigned on paths that end at the toast below; every other branch
            // leaves through an early return.
            if (inputLength == 0) {
                message = "请输入提现金额"
            } else if (tv_jine.text.toString().parseDoubleOrZero() > findViewById<TextView>(id.tv_ketixian_money).text.toString().parseDoubleOrZero()) {
                message = "可提余额不足"
            } else {
                if (findViewById<CheckBox>(id.ck_wx).isChecked) {
                    // Only "A" and "B" act; any other ifbind value ignores the click with no
                    // feedback.
                    when (loginData.ifbind) {
                        "A" -> {
                            DialogManager.instance.showLoadingDialog(this, "确认提现到微信?", object :
                                ConfirmDialog.ConfirmListener {
                                override fun onConfirm() {
                                    // The WeChat path sends empty name, card and bank strings,
                                    // with type "A".
                                    withdraw("A", "", "", "")
                                }

                            })
                            return@setOnClickListener
                        }
                        "B" -> {
                            // The withdrawal is not sent here; the authorization result arrives
                            // later through onReceiveEvent and only binds the account, so the user
                            // must tap again.
                            WeChatHelper.sendAuthRequest()
                            return@setOnClickListener
                        }
                        else -> return@setOnClickListener
                    }
                } else if (findViewById<CheckBox>(id.ck_yhk).isChecked) {
                    // Card number and bank are required, but the holder name is sent as it is,
                    // even when empty.
                    if (findViewById<EditText>(id.et_bankcard).text.toString().isEmpty()) {
                        message = "请输入银行卡号"
                    } else if (findViewById<EditText>(id.et_bank).text.toString().isEmpty()) {
                        message = "请输入开户行"
                    } else {
                        DialogManager.instance.showLoadingDialog(this, "确认提现到银行卡?", object :
                            ConfirmDialog.ConfirmListener {
                            override fun onConfirm() {
                                // The fields are read at confirm time, so edits made while the
                                // dialog is open are what gets submitted.
                                val name = findViewById<EditText>(id.et_name).text.toString()
                                val cardNumber = findViewById<EditText>(id.et_bankcard).text.toString()
                                val bank = findViewById<EditText>(id.et_bank).text.toString()
                                withdraw("B", name, cardNumber, bank)

                            }

                        })
                        return@setOnClickListener
                    }
                } else {
                    // With neither method checked, the click does nothing and shows no message.
                    return@setOnClickListener
                }
            }
            toast(message)
        }

        // Checking WeChat hides the bank panel and unchecks the bank box; the bank listener below
        // does the reverse. Together they keep at most one method selected.
        findViewById<CheckBox>(id.ck_wx).setOnClickListener { findViewById<LinearLayout>(id.ll_yhk).visibility = View.GONE
        findViewById<CheckBox>(id.ck_yhk).setChecked(false)  }
        findViewById<CheckBox>(id.ck_yhk).setOnClickListener {
            findViewById<LinearLayout>(id.ll_yhk).visibility = View.VISIBLE
            findViewById<CheckBox>(id.ck_wx).setChecked(false)
        }

        // When already bound, the row opens BindWxInfoActivity; when not bound, it starts the same
        // WeChat authorization as the submit button.
        findViewById<RelativeLayout>(id.rl_bind_wx).setOnClickListener {
            when (loginData.ifbind) {
                "A" -> {
                    startActivity<BindWxInfoActivity>()
                    return@setOnClickListener
                }

                "B" -> {
                    WeChatHelper.sendAuthRequest()
                    return@setOnClickListener
                }
            }

        }
    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        // 1002 carries the WeChat authorization code
        if (event.code == EventCode.EVENT_WX_LOGIN) {
            // The event payload is turned into text with toString and used as the OAuth code.
            requestWxToken(event.data.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reading the stored login here picks up a binding saved by bindWx or changed on
        // another screen; the !! throws if no login is stored.
        loginData = AppPrefs2.getLogin()!!
        // "A": WeChat already bound, "B": not bound yet
        when (loginData.ifbind) {
            "A" -> {
                findViewById<TextView>(id.tv_bind_wx).text = "已绑定"
            }
            "B" -> {
                findViewById<TextView>(id.tv_bind_wx).text = "立即绑定"
            }
        }
    }

    /**
     * Requests the driver's saved bank record and pre-fills the card, bank and name fields, but
     * only when the response code is 200.
     */
    private fun loadBankInfo() {
        showLoadingDialog("请稍后")
        // The network call is subscribed on the IO scheduler and observed on the main thread, so
        // the onNext view updates run on the UI thread.
        ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            .getBankInfo(AppPrefs2.getDriverId()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object : Subscriber<BaseResp<BankMsgResp>>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable?) {
                    dismissLoading()
                }

                override fun onNext(resp: BaseResp<BankMsgResp>) {
                    if (resp.code == 200) {
                        findViewById<EditText>(id.et_bankcard).setText(resp.data.cardnumber)
                        findViewById<EditText>(id.et_bank).setText(resp.data.bank)
                        findViewById<EditText>(id.et_name).setText(resp.data.name)
                    }
                    dismissLoading()

                }


            })

    }

    // Shows the withdrawable balance: total money minus the amount already taken
    fun showWithdrawable() {
        // For example, myMoney "100" and myAmount "30.5" give 69.5 before formatOneDecimal, and
        // that result is shown as text.
        findViewById<TextView>(id.tv_ketixian_money).text = (myMoney.parseDoubleOrZero() - myAmount.parseDoubleOrZero()).formatOneDecimal().toString()
    }

    override fun isRegisterEvents() = true

    /**
     * Returns the amount captured by the most recent withdraw call.
     */
    fun getAmount():String{
        return money
    }

    /**
     * type "A" means WeChat and "B" means bank card; the name, card and bank values are passed
     * together with the amount into ApiParamsBuilder.buildTixianChongzhiRequest.
     */
    fun withdraw( type: String,name : String,cardnumber : String,bank : String): Unit {
        // When the network check fails, it returns silently: no toast and no loading dialog.
        if (!NetworkChecker.isNetworkAvailable(this@TixianActivity)) {
            return
        }
        val tv_jine = findViewById<EditText>(id.tv_tixian_jine)
        // The amount is captured before the request, so getAmount in the callback matches what was
        // sent.
        money = tv_jine.text.toString()
        showLoadingDialog("提现中 请稍后")
        ApiClient.getInstanceLazy().createService(DriverApi::class.java).submitWithdrawal(
            ApiParamsBuilder.buildTixianChongzhiRequest(type,name,cardnumber,bank,money)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseNoDataResp>() {
                override fun onNext(resp: BaseNoDataResp) {
                    if (resp.code == 200) {
                        // The stored AppPrefs2.money is the base here, not the label. For example,
                        // stored "200" minus submitted "50" gives 150, which is shown and saved
                        // back.
                        val remaining = AppPrefs2.money.parseDoubleOrZero() - getAmount().parseDoubleOrZero()
                        val  numberValue = remaining.formatOneDecimal()
                        findViewById<TextView>(id.tv_ketixian_money).text = numberValue.toString()
                        AppPrefs2.setMoney("$numberValue")
                        // The server's message is still toasted after finish is called, and this
                        // happens whatever the response code.
                        finish()
                    }
                    toast(resp.msg)
                    dismissLoading()
                }

                // A null throwable skips the toast, but the loading dialog is dismissed either
                // way.
                override fun onError(e: Throwable?) {
                    if (e != null) {
                        toast("服务器出错")
                    }
                    dismissLoading()
                }

                override fun onCompleted() {
                }
            })

    }

    /**
     * Exchanges a WeChat authorization code for an access token. The loading dialog shown here
     * stays up through requestWxUserInfo and bindWx, until one of their handlers dismisses it.
     */
    fun requestWxToken(code: String) {
        showLoadingDialog("请稍后")
        val params = HashMap<String, String>()
        params.put("appid", AppConfig.wxAppId.toString())
        params.put("secret", AppConfig.getWxAppSecret().toString())
        params.put("code", code)
        // These four parameters form the standard WeChat OAuth2 code-for-token request; the base
        // URL comes from the WX_API_URL metadata through AppMetaData.
        params.put("grant_type", "authorization_code")
        HttpClient.getInstance().request(AppMetaData.readMetaData("WX_API_URL") + "/sns/oauth2/access_token", params, object : RequestCallback {
            override fun onRequest(request: Request?) {
                Log.d("OkHttpUtils", "onLoadingBefore")
            }

            override fun onFailure(call: Request?, e: Exception?) {
                // Failure paths go through runOnUiThread before touching the toast or the dialog.
                runOnUiThread {
                    toast("网络错误")
                    dismissLoading()
                }
            }

            override fun onResponse(response: Response?) {
                // The body is parsed into getWxLoginToken and passed straight on, with no check
                // that a token is present.
                requestWxUserInfo(CommonConfig.fromJson(response?.body()?.string().toString(), getWxLoginToken::class.java))
            }

            override fun onResponseError(response: Response?) {
                runOnUiThread {
                    toast("网络错误")
                    dismissLoading()
                }
            }

        })
    }

    /**
     * Fetches the WeChat profile for the token's openid, then hands the parsed profile to bindWx.
     */
    fun requestWxUserInfo(token:getWxLoginToken) {
        val params = HashMap<String, String>()
        params.put("access_token", token.access_token)
        params.put("openid", token.openid)
        HttpClient.getInstance().request(AppMetaData.readMetaData("WX_API_URL") + "/sns/userinfo", params, object : RequestCallback {
            override fun onRequest(request: Request?) {
                Log.d("OkHttpUtils", "onLoadingBefore")
            }

            override fun onFailure(call: Request?, e: Exception?) {
                runOnUiThread {
                    toast("网络错误")
                    dismissLoading()
                }
            }

            override fun onResponse(response: Response?) {
                // The success path calls bindWx directly, without runOnUiThread; bindWx's own
                // subscriber observes on the main thread.
                bindWx(CommonConfig.fromJson(response?.body()?.string().toString(), getWxLoginUserInfo::class.java))
            }

            override fun onResponseError(response: Response?) {
                runOnUiThread {
                    toast("网络错误")
                    dismissLoading()
                }
            }

        })
    }

    /**
     * Sends the openid, avatar URL and URL-encoded nickname to the server to link the WeChat
     * account.
     */
    fun bindWx(getWxLoginUserInfo: getWxLoginUserInfo) {
        ApiClient.getInstanceLazy().createService(DriverApi::class.java).bindOpenId(
            ApiParamsBuilder.buildWechatBindParams(getWxLoginUserInfo.openid,getWxLoginUserInfo.headimgurl,StringUtils.urlEncode(getWxLoginUserInfo.nickname))

        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseNoDataResp>() {
                override fun onNext(resp: BaseNoDataResp) {
                    if (resp.code == 200) {
                        // On success the in-memory login is updated and persisted, so the next
                        // onResume reads "A" and shows the bound label. The stored wxname is the
                        // raw nickname, not the encoded one.
                        loginData.ifbind = "A"
                        loginData.wxname = getWxLoginUserInfo.nickname
                        loginData.wxurl = getWxLoginUserInfo.headimgurl
                        AppPrefs2.saveLoginJson(loginData)
                        findViewById<TextView>(id.tv_bind_wx).text = "已绑定"
                    }
                    toast(resp.msg)
                    dismissLoading()
                }

                override fun onError(e: Throwable?) {
                    if (e != null) {
                        toast("服务器出错")
                    }
                    // This dismiss, along with the one in onNext, closes the dialog opened in
                    // requestWxToken.
                    dismissLoading()
                }

                override fun onCompleted() {
                }
            })
    }
}
