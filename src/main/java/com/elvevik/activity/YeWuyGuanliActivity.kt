/*
 * Shows a driver's salesman-management page: it fetches two figures for the current driver into
 * text views and offers three actions built on one invite address. onCreate sets the layout and
 * title, then fills shareUrl from stored driver data and app metadata, wires the click handlers,
 * and finally starts the network request. shareUrl is the shared state. The share-to-friend
 * handler and the QR-code page both read it when clicked, so it has to be built before any click
 * can happen.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Toast
import com.huayanglaobindriver.R
import com.elvevik.api2.ApiClient
import com.elvevik.api.DriverApi
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.YwyGuanliShouyeResp
import com.elvevik.util.AppMetaData
import com.elvevik.util.AppPrefs2
import com.elvevik.util.StringUtils
import com.elvevik.util.WeChatHelper
import kotlinx.android.synthetic.main.activity_ywyguanli.*
import org.jetbrains.anko.startActivity
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class YeWuyGuanliActivity : BaseUiActivity() {
    private var shareUrl = ""

    // 拼接分享用的邀请页面地址
    private fun buildUrl() {
        // Only the username and the app name are URL-encoded. Phone, tenant id, gsid and driver id
        // go in as they are, and all parameters sit after the '#/' marker.
        shareUrl = "https://invite-portal.example/custmanagerapply/index.html#/" +
                "?tel=${AppPrefs2.driverPhone}" +
                "&tname=${StringUtils.urlEncode(AppPrefs2.username)}" +
                "&tenantid=${AppPrefs2.tenantId}" +
                "&companyName=${StringUtils.urlEncode(AppMetaData.readMetaData("APP_NAME"))}" +
                "&gsid=${AppMetaData.readMetaData("gsid")}" +
                "&driverid=${AppPrefs2.driverId}"
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    fun loadStats() {
        showLoadingDialog("请稍后")
        // The request runs on an IO thread and its result is delivered on the main thread, which
        // onNext needs because it writes to views.
        ApiClient.instance.createService(DriverApi::class.java)
            .selectSalesmanRelation(AppPrefs2.driverId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseResp<YwyGuanliShouyeResp>>() {
                // A failed request only closes the loading dialog. No message is shown, and the
                // two figures keep whatever the layout gave them.
                override fun onError(t: Throwable?) {
                    dismissLoading()
                }

                @SuppressLint("SetTextI18n")
                override fun onNext(resp: BaseResp<YwyGuanliShouyeResp>) {
                    // Only code 200 counts as success. Any other code shows the server's msg as a
                    // toast instead of updating the figures.
                    if (resp.code == 200) {
                        tv_yq_money.text = resp.data.amount
                        tv_yq_people.text = resp.data.peopleNum
                    } else {
                        Toast.makeText(this@YeWuyGuanliActivity, resp.msg, Toast.LENGTH_SHORT).show()
                    }
                    // Runs after either branch, so the loading dialog closes whether or not the
                    // figures were updated.
                    dismissLoading()
                }

                override fun onCompleted() {

                }
            })
    }

    fun setClickListeners() {
        ll_yiyaoqing.setOnClickListener{
            startActivity<KefuJingliListActivity>()
        }
        ll_fx_friend.setOnClickListener{
            WeChatHelper.shareToFriend(shareUrl)
        }
        ll_fx_erweima.setOnClickListener{
            // Opens the QR-code page with the same invite address as the friend share, plus a
            // fixed flag value.
            startActivity<getUrlErweimaActivity>("getErWeimaUrl" to shareUrl, "flag" to "A")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ywyguanli)
        titleBar?.setTitle("业务员管理")

        buildUrl()

        setClickListeners()

        loadStats()
    }
}
