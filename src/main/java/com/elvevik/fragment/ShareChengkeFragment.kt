/*
 * Lets the user share a recommendation link and see the counters returned by getRecommendInfo.
 * initListener builds shareUrl from the stored login, and the QR-code entry passes that link on.
 * Each onResume calls loadYaoqingData, which fills three counters and caches a successful response
 * in yaoqingResp. The detail entry opens ShareXqActivity with that cached response, or starts
 * another fetch if none has arrived yet. Fetches run on the IO scheduler, deliver on the main
 * thread and are held in requests.
 */
package com.elvevik.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.huayanglaobindriver.R as AppR
import com.elvevik.R
import com.elvevik.activity.ShareXqActivity
import com.elvevik.activity.getUrlErweimaActivity
import com.elvevik.base.ui.BaseUiFragment
import com.elvevik.base.ui.TitleBar
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.LoginResp
import com.elvevik.data.procotol.YaoqingResp
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.util.AppPrefs2
import com.elvevik.util.NetworkChecker
import com.elvevik.util.StringUtils
import com.elvevik.util.WeChatHelper
import rx.Subscriber
import org.jetbrains.anko.internals.AnkoInternals
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ShareChengkeFragment : BaseUiFragment() {

    /**
     * Null until a fetch returns code 200; the tv_chakan tap branches on it.
     */
    private var yaoqingResp: YaoqingResp? = null
    /**
     * Sent as the second argument of getRecommendInfo and also passed to ShareXqActivity, so the
     * request and the detail page use the same value.
     */
    val retype = "A"
    private lateinit var loginResp: LoginResp
    private var shareUrl = ""
    // Requests still in flight; cleared with the view, so a late reply touches no destroyed view.
    private val requests = CompositeSubscription()

    override fun createTitleBar(): TitleBar? = null

    override fun initListener() {
        // The !! throws if AppPrefs2 has no stored login, so this screen assumes a logged-in user.
        loginResp = AppPrefs2.getLogin()!!
        // Only username is URL-encoded; DRcode, tenantid and userid are appended as they are, so
        // they must already be valid inside a query string.
        shareUrl = "https://invite.example/qq/login#/?recommendname=" +
                StringUtils.urlEncode(loginResp.username) +
                "&recommendnum=" + loginResp.DRcode +
                "&tenantid=" + loginResp.tenantid +
                "&recommendid=" + loginResp.userid
    }

    override fun retry() {
    }

    override fun initViews() {
        // The bitmap is decoded from resources again on every tap and handed to WeChatHelper with
        // the share title.
        requireView().findViewById<LinearLayout>(R.id.ll_fx_friend).setOnClickListener {
            val bmp = BitmapFactory.decodeResource(resources, AppR.mipmap.icon_share_xiaochengxu)
            WeChatHelper.shareMiniProgram(bmp, getString(AppR.string.wx_share_title))
        }
        requireView().findViewById<Button>(R.id.bt_fenxiang).setOnClickListener { }
        requireView().findViewById<TextView>(R.id.tv_chakan).setOnClickListener {
            // Without a cached response the tap only refetches; the user has to tap again after
            // the reply arrives to open the detail page.
            if (yaoqingResp != null) {
                AnkoInternals.internalStartActivity(requireActivity(),
                    ShareXqActivity::class.java,
                    arrayOf("yaoqingResp" to yaoqingResp!!.toJson(), "retype" to retype))
            } else {
                loadYaoqingData()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_fx_erweima).setOnClickListener {
            // shareUrl is read at tap time, so it carries whatever initListener built; flag is
            // always passed as C.
            AnkoInternals.internalStartActivity(requireActivity(), getUrlErweimaActivity::class.java,
                arrayOf("getErWeimaUrl" to shareUrl, "flag" to "C"))
        }
    }

    override fun initContent() {
    }

    fun loadYaoqingData() {
        val context = requireContext()
        // Returns before showLoading, so no loading indicator is left open when there is no
        // network.
        if (!NetworkChecker.checkNetwork(context)) {
            return
        }

        showLoading(" 请稍后")
        requests.add(ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            .getRecommendInfo(AppPrefs2.getDriverId(), retype)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseResp<YaoqingResp>>() {
                override fun onCompleted() {}

                // Transport or parsing failures end here: a generic toast is shown and the loading
                // indicator is dismissed so it does not stay up.
                override fun onError(ex: Throwable) {
                    Toast.makeText(requireActivity(), "服务器错误", Toast.LENGTH_SHORT).show()
                    dismissLoading()
                }

                override fun onNext(resp: BaseResp<YaoqingResp>) {
                    dismissLoading()
                    // Only code 200 updates the cache and the three counters; any other code keeps
                    // the earlier yaoqingResp and shows the server's msg.
                    if (resp.code == 200) {
                        yaoqingResp = resp.data
                        requireView().findViewById<TextView>(R.id.tv_yq_money).text =
                            resp.data.moneys
                        requireView().findViewById<TextView>(R.id.tv_yq_people).text =
                            resp.data.peoplenum
                        requireView().findViewById<TextView>(R.id.tv_yq_succese).text =
                            resp.data.successnum
                    } else {
                        Toast.makeText(requireActivity(), resp.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }))
    }

    override fun onDestroyView() {
        // clear(), unlike unsubscribe(), leaves the composite usable, so a later view of the same
        // fragment instance can still add requests.
        requests.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, so coming back from ShareXqActivity or the QR-code screen
        // refreshes the counters.
        loadYaoqingData()
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initParams(savedInstanceState: Bundle?) {
        initBaseLayout(AppR.layout.fragment_sharechengke)
    }
}
