/*
 * Shows a QR code, built from the stored login data, for a customer to scan. On every resume it
 * asks the driver API for the tenant's admin parameters. Flag "A" shows a radio group where the
 * user picks cooperation point A or D, and each pick redraws the code. Flag "B" hides the group
 * and draws the code at once with point "E". generateQrCode reads loginResp, which is set only in
 * initViews, so initViews must run before any code is drawn.
 */
package com.elvevik.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.elvevik.R
import com.elvevik.api2.ApiClient
import com.elvevik.api.DriverApi
import com.elvevik.base.ui.BaseUiFragment
import com.elvevik.base.ui.TitleBar
import com.elvevik.data.procotol.LoginResp
import com.elvevik.util.AppPrefs2
import com.elvevik.util.QrCodeGenerator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class CustomerSaomaFragment() : BaseUiFragment() {

    // The order type rides in the arguments, so a fragment the system recreates keeps it.
    constructor(order_leixing: String) : this() {
        arguments = Bundle().apply { putString("order_leixing", order_leixing) }
    }

    /**
     * Read anew on each access. requireArguments throws if no arguments were set, and a missing
     * key gives the text "null" through toString.
     */
    private val order_leixing: String
        get() = requireArguments().getString("order_leixing").toString()

    /**
     * Null means this screen has no title bar.
     */
    override fun createTitleBar(): TitleBar? {
        return null
    }


    private lateinit var loginResp: LoginResp

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initListener() {

    }
    /**
     * Holds the last generated code until the next pick or resume replaces it.
     */
    private var qrBitmap: Bitmap? = null//二维码图片


    override fun initViews() {
        // The !! throws when no login is stored, so this screen needs a signed-in user.
        loginResp = AppPrefs2.getLogin()!!
    }


    /**
     * 协作点标识
     * A合作点
     * D非合作点
     */
    override fun initView() {
        requireView().findViewById<RadioGroup>(R.id.group_saoma)
            .setOnCheckedChangeListener { group, _ ->
                val checkedId = group?.checkedRadioButtonId!!
                var cooperationstring=""

                if (checkedId == requireView().findViewById<RadioButton>(R.id.rb_hezuodian_true).id) {
                    cooperationstring = "A"
                } else if (checkedId == requireView().findViewById<RadioButton>(R.id.rb_hezuodian_false).id) {
                    cooperationstring = "D"
                } else {
                    // Any other id, such as -1 when the group is cleared, keeps the code already
                    // shown.
                    return@setOnCheckedChangeListener
                }
                generateQrCode(cooperationstring)
            }
    }

    override fun retry() {
    }

    /**
     * 根据运营参数决定是否显示协作点选择
     * A显示选择
     * B隐藏选择并直接生成二维码
     */
    @SuppressLint("SetTextI18n")
    fun checkAdminFlag() {
        // Launched on the main dispatcher so that the visibility changes and generateQrCode touch
        // views on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val driverApi = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                val adminParams = driverApi.getAdminParams(AppPrefs2.getTenantId())
                // A non-200 code leaves the group and the image as they were.
                if (adminParams.code != 200) {
                    return@launch
                }
                // A flag other than "A" or "B" changes nothing on screen.
                if (adminParams.data.flagd == "A"){
                    requireView().findViewById<RadioGroup>(R.id.group_saoma).visibility = View.VISIBLE
                }else if (adminParams.data.flagd == "B"){
                    requireView().findViewById<RadioGroup>(R.id.group_saoma).visibility = View.GONE
                    // "E" stands in the code whenever the user gets no choice.
                    generateQrCode("E")
                }
            } catch (e: Exception) {
                // 请求失败时不做处理
            }
        }
    }

    fun generateQrCode(cooperationstring: String) {
        // The payload is a query string starting with "?" and carrying a fixed weight of 10.
        // Picking D, for example, puts cooperationpoint=D after the login fields and before
        // typedriving.
        qrBitmap = QrCodeGenerator.createQrCode(
            "?" +
                    "id=${loginResp.userid}" +
                    "&age=${loginResp.certificate}" +
                    "&realname=${loginResp.username}" +
                    "&weight=10" +
                    "&safetytimes=${loginResp.safetytimes}" +
                    "&servicegrade=${loginResp.servgrade}" +
                    "&url=${loginResp.url}" +
                    "&cooperationpoint=${cooperationstring}" +
                    "&typedriving=${order_leixing}",
            650,650,
            "UTF-8",
            "H",
            "1",
            resources.getColor(com.amap.api.navi.R.color.amap_navi_color_forbidden_yellow_subtitle),
            resources.getColor(com.huayanglaobindriver.R.color.white),
            null, 0.2f, null
        )
        requireView().findViewById<ImageView>(R.id.imageview_erweima).setImageBitmap(qrBitmap)
    }


    override fun initParams(bundle: Bundle?) {
        // The layout is set here, during parameter setup, not in onCreateView.
        initBaseLayout(com.huayanglaobindriver.R.layout.fragment_customer_saoma)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Asking again on each resume means a changed tenant flag takes effect when the user comes
        // back to this screen.
        checkAdminFlag()
    }
}
