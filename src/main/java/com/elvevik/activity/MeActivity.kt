/*
 * Shows the driver's personal center: onCreate inflates the layout, sets the title and calls
 * initViews. initViews fills the name, customer-service phone and avatar from stored preferences
 * and wires each row to open another screen. Most rows start their screen with no extras, and the
 * insurance row passes a web URL and a title. The rl_ywygl row first asks the server for the
 * driver's record through checkYewuyuanStatus. That request runs on an IO thread and reports back
 * on the main thread, where the returned flagywy value picks which screen opens, if any.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.elvevik.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.DriverInfoResp
import com.elvevik.data.procotol.PostSqYewuyuanReq
import com.elvevik.utils.ViewUtils
import com.elvevik.util.AppPrefs
import com.elvevik.util.AppPrefs2
import com.elvevik.util.StringUtils
import com.elvevik.common.AppConfig
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 个人中心页面
 */
class MeActivity : BaseUiActivity() {

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        // The name comes from AppPrefs2, while the phone and avatar URL below come from AppPrefs
        // under the keys "kfphone" and "url".
        findViewById<TextView>(R.id.tv_name).setText(AppPrefs2.username)
        // When the stored phone is empty, the TextView keeps whatever text the layout gives it;
        // otherwise it shows the phone after the 客服电话: label, read from prefs a second time.
        if (!StringUtils.isEmpty(AppPrefs.getString("kfphone"))) {
            findViewById<TextView>(R.id.tv_kefuPhone).setText(
                    "客服电话:" + AppPrefs.getString(
                            "kfphone"
                    )
            )
        }
        // ViewUtils loads the avatar into iv_touxiang from the URL saved under "url".
        ViewUtils.loadImage(
                findViewById<ImageView>(R.id.iv_touxiang),
                AppPrefs.getString("url")
        )

        // Each row listener below starts its target activity through AnkoInternals with an empty
        // extras array, unless a comment says otherwise.
        findViewById<RelativeLayout>(R.id.rl_shezhi).setOnClickListener {
            AnkoInternals.internalStartActivity(this@MeActivity, SheZhiActivity::class.java, arrayOf())
        }

        findViewById<RelativeLayout>(R.id.rl_ddgl).setOnClickListener {
            AnkoInternals.internalStartActivity(this@MeActivity, OrderAdminActivity::class.java, arrayOf())
        }

        findViewById<RelativeLayout>(R.id.rl_fujin).setOnClickListener {
            AnkoInternals.internalStartActivity(this@MeActivity, NewFujinZhanyouActivity::class.java, arrayOf())
        }

        findViewById<RelativeLayout>(R.id.rl_money).setOnClickListener {
            AnkoInternals.internalStartActivity(this@MeActivity, MyMoneyActivity::class.java, arrayOf())
        }

        findViewById<RelativeLayout>(R.id.rl_message).setOnClickListener {
            AnkoInternals.internalStartActivity(this@MeActivity, MsgZxActivity::class.java, arrayOf())
        }

        // This row does not open a screen directly; the screen it leads to depends on the server
        // reply handled in checkYewuyuanStatus.
        findViewById<RelativeLayout>(R.id.rl_ywygl).setOnClickListener {
            checkYewuyuanStatus()
        }

        findViewById<RelativeLayout>(R.id.rl_yinsi).setOnClickListener {
            AnkoInternals.internalStartActivity(this@MeActivity, YsxyActivity::class.java, arrayOf())
        }

        findViewById<TextView>(R.id.tv_me_grzl).setOnClickListener {
            AnkoInternals.internalStartActivity(this@MeActivity, GrzlActivity::class.java, arrayOf())
        }

        findViewById<RelativeLayout>(R.id.rl_baoxian).setOnClickListener {
            // Passes two string extras for WebViewActivity to read: webUrl set to
            // AppConfig.privacyUrl and webtitle set to 购买保险.
            AnkoInternals.internalStartActivity(this@MeActivity,  WebViewActivity::class.java,
                    arrayOf("webUrl" to AppConfig.privacyUrl,
                    "webtitle" to "购买保险"))

        }

        findViewById<RelativeLayout>(R.id.rl_address).setOnClickListener {
            AnkoInternals.internalStartActivity(this@MeActivity, MyAddressActivity::class.java, arrayOf())
        }

        findViewById<RelativeLayout>(R.id.rl_driver_phb).setOnClickListener {
            AnkoInternals.internalStartActivity(this@MeActivity, DriverPaihangBangActivity::class.java, arrayOf())
        }
    }

    /**
     * Shows a loading dialog and fetches the driver record for AppPrefs2.driverId, then on the
     * main thread opens a screen chosen from the record's flagywy value. The dialog is closed in
     * onNext or onError, because onCompleted does nothing.
     */
    fun checkYewuyuanStatus() {
        showLoadingDialog("请稍后")
        val req = PostSqYewuyuanReq()
        req.id = AppPrefs2.driverId
        req.flagywy = "A"
        // subscribeOn moves the network call to the IO scheduler and observeOn delivers the
        // callbacks on the main thread, so the toasts and activity starts below run on the UI
        // thread.
        ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                .getDriverInfo(AppPrefs2.driverId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<BaseResp<DriverInfoResp>>() {
                    override fun onNext(resp: BaseResp<DriverInfoResp>) {
                        if (resp.code == 200) {
                            // Only "A", "B" and "C" open a screen. "A" and "C" both open
                            // YeWuYuanShenqingActivity with the value passed as the flagywy extra,
                            // and "B" opens YeWuyGuanliActivity with no extras. Any other value
                            // closes the dialog without navigating.
                            when (resp.data.flagywy) {
                                "A" -> {
                                    AnkoInternals.internalStartActivity(this@MeActivity,
                                            YeWuYuanShenqingActivity::class.java,
                                            arrayOf("flagywy" to resp.data.flagywy))
                                }
                                "B" -> {
                                    AnkoInternals.internalStartActivity(this@MeActivity, YeWuyGuanliActivity::class.java, arrayOf())
                                }
                                "C" -> {
                                    AnkoInternals.internalStartActivity(this@MeActivity, YeWuYuanShenqingActivity::class.java,
                                            arrayOf("flagywy" to resp.data.flagywy))
                                }
                                else -> {
                                }
                            }
                        } else {
                            // A reply with a code other than 200 shows the server's msg text and
                            // opens nothing.
                            Toast.makeText(this@MeActivity, resp.msg, Toast.LENGTH_SHORT).show()
                        }
                        // Runs after either branch, so the dialog closes whether or not a screen
                        // was started.
                        dismissLoading()
                    }

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        // A failed request closes the dialog and opens nothing.
                        Toast.makeText(this@MeActivity, "服务器错误", Toast.LENGTH_SHORT).show()
                        dismissLoading()
                    }
                })
    }

    /**
     * initViews needs the layout set first, because every findViewById call in it looks up views
     * from activity_me.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_me)
        titleBar?.setTitle("个人中心")
        initViews()
    }
}
