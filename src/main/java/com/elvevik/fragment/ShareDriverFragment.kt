/*
 * Shows a driver's share screen: a share link built from the stored login and app metadata, plus
 * three counters fetched from the driver API. initListener builds shareUrl, so both share buttons
 * send an empty link until it has run. requestShareInfo runs on every resume, caches the reply in
 * yaoqingResp and fills the counters. Tapping tv_chakan opens ShareXqActivity with that cached
 * reply as JSON, or fetches again if no reply has arrived yet. Pending requests are kept in
 * requests and dropped when the view goes away.
 */
package com.elvevik.fragment

import android.os.Bundle
import android.widget.Toast
import com.huayanglaobindriver.R
import com.elvevik.activity.ShareXqActivity
import com.elvevik.activity.getUrlErweimaActivity
import com.elvevik.api2.ApiClient
import com.elvevik.api.DriverApi
import com.elvevik.base.ui.BaseUiFragment
import com.elvevik.base.ui.TitleBar
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.LoginResp
import com.elvevik.data.procotol.YaoqingResp
import com.elvevik.util.AppMetaData
import com.elvevik.util.AppPrefs2
import com.elvevik.util.NetworkChecker
import com.elvevik.util.StringUtils
import com.elvevik.util.WeChatHelper
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import kotlinx.android.synthetic.main.fragment_sharedriver.*
import org.jetbrains.anko.startActivity

class ShareDriverFragment: BaseUiFragment() {
    private var yaoqingResp: YaoqingResp? = null
    private var shareUrl = ""
    private lateinit var loginResp: LoginResp
    // Requests still in flight; cleared with the view, so a late reply touches no destroyed view.
    private val requests = CompositeSubscription()
    /**
     * Sent to getRecommendInfo as its second argument and also passed to ShareXqActivity, so the
     * request and the detail screen use the same value.
     */
    var retype="B"
    override fun initView() {
        ll_fx_friend.setOnClickListener {
            WeChatHelper.shareToFriend(shareUrl)
        }
        tv_chakan.setOnClickListener {
            if (yaoqingResp==null){
                requestShareInfo()
            }else{
                requireActivity().startActivity<ShareXqActivity>("yaoqingResp" to yaoqingResp!!.toJson(),
                    "retype" to retype)
            }

        }
        ll_fx_erweima.setOnClickListener {
            requireActivity().startActivity<getUrlErweimaActivity>("getErWeimaUrl" to shareUrl,"flag" to "B")
        }
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun retry() {
    }

    /**
     * Returns with no loading indicator and no message when the network is unavailable. The call
     * runs on the io scheduler and delivers on the main thread, which the handlers need because
     * they write to text views and show toasts.
     */
    fun requestShareInfo() {
        if ( !NetworkChecker.isNetworkAvailable(requireContext())){
            return
        }
        showLoading(" 请稍后")
        requests.add(ApiClient.instance.createService(DriverApi::class.java)
            .getRecommendInfo(AppPrefs2.driverId,retype)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseResp<YaoqingResp>>() {
                override fun onNext(t: BaseResp<YaoqingResp>) {
                    dismissLoading()
                    // Only code 200 stores the data and updates the counters. Any other code keeps
                    // the earlier counters and cached reply and shows the server's msg.
                    if (t.code==200){
                       yaoqingResp=t.data
                        tv_yq_money.text=t.data.moneys
                        tv_yq_people.text=t.data.peoplenum
                        tv_yq_succese.text=t.data.successnum
                    }else{
                        Toast.makeText(requireActivity(),t.msg,Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onCompleted() {
                }

                override fun onError(e: Throwable?) {
                    Toast.makeText(requireActivity(),"服务器错误",Toast.LENGTH_SHORT).show()
                    dismissLoading()
                }

            }))
    }

    override fun createTitleBar(): TitleBar? {
        return null
    }

    override fun initListener() {
        // The !! needs a login saved in AppPrefs2, or this throws. The username and the APP_NAME
        // metadata are URL-encoded, while the other values are appended unchanged.
        loginResp= AppPrefs2.getLogin()!!
        shareUrl="https://driver-app.example/driver-recommend/#/" +
                "?recommendname=" + StringUtils.urlEncode(loginResp.username) +
                "&recommendnum=" + loginResp.DRcode +
                "&gsname=" + StringUtils.urlEncode(  AppMetaData.readMetaData("APP_NAME")) +
                "&tenantid=" + loginResp.tenantid +
                "&cid="+AppMetaData.readMetaData("gsid")+
                "&recommendid="+loginResp.userid

    }

    override fun initViews() {
    }

    override fun initParams(bundle: Bundle?) {
        initBaseLayout(R.layout.fragment_sharedriver)
    }

    override fun onDestroyView() {
        // clear unsubscribes every pending request but, unlike unsubscribe, leaves the composite
        // usable, so a recreated view can add new requests to it.
        requests.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the counters each time the fragment comes back to the foreground.
        requestShareInfo()
    }
}
