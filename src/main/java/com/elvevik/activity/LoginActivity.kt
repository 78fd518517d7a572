/*
 * A login and registration screen that shows two inflated pages, login at index 0 and register at
 * index 1, in a pager whose header labels switch the page and are restyled to match it. onCreate
 * builds the presenter, pages, view references and listeners in that order, and every button
 * handler checks its fields on the client before calling LoginPresenter. Results come back through
 * the LoginView callbacks, which route by response flag or code to other activities, toasts or a
 * verify-code countdown. The area picked in the register page is held in fields that
 * sendVerifyCode and register read later.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.huayanglaobindriver.R
import com.elvevik.adapter.LoginRegisterPageAdapter
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.base.ui.TitleBar
import com.elvevik.common.BaseApplication
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.BaseResp
import com.elvevik.data.procotol.LoginResp
import com.elvevik.data.procotol.getVersionResp
import com.elvevik.login.contract.LoginPresenter
import com.elvevik.login.contract.LoginView
import com.elvevik.util.AppPrefs2
import com.elvevik.util.AppUpdater
import com.elvevik.util.AppVersionUtil
import com.elvevik.util.CityLocator
import com.elvevik.util.DeviceIdUtil
import com.elvevik.util.StringUtils
import com.elvevik.widgets.AddressPickerDialog
import com.elvevik.widgets.MyloginPageListner
import com.elvevik.widgets.VerifyText
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.layout_login.*
import kotlinx.android.synthetic.main.layout_register.*
import org.jetbrains.anko.startActivity

class LoginActivity : BaseMvpActivity<LoginPresenter>(), LoginView {
    /**
     * Wraps pageList; built in initViewPager, so nothing here may be touched before onCreate has
     * run it.
     */
    lateinit var loginRegisterAdapter: LoginRegisterPageAdapter
    lateinit var pageList: ArrayList<View>
    lateinit var loginButton: Button
    /**
     * True while the matching password field shows plain text; each eye icon click flips it and
     * picks the icon and input type to match.
     */
    private var loginEyeOpen = false
    private var registerEyeOpen = false

    lateinit var loginEyeView: ImageView
    lateinit var loginAgreementLayout: LinearLayout
    lateinit var loginCheckBox: CheckBox
    private lateinit var forgetPasswordView: TextView

    lateinit var registerButton: Button
    private lateinit var verifyCodeView: VerifyText
    lateinit var registerEyeView: ImageView
    lateinit var registerCheckBox: CheckBox
    lateinit var registerAgreementLayout: LinearLayout

    lateinit var registerCityView: TextView

    /**
     * Filled by the CityLocator callback when it gets a non-null location; they stay null until
     * then.
     */
    private var locatedCity: String? = null
    private var locatedDistrict: String? = null

    /**
     * Set together only by the address picker callback. cityCode and countyCode start empty and
     * are sent to the presenter as they stand.
     */
    private var provinceCode: String? = null
    private var provinceName: String = ""
    private var cityName: String = ""
    private var cityCode: String = ""
    private var countyName: String = ""
    private var countyCode: String = ""

    @SuppressLint("InflateParams")
    private fun initViewPager() {
        // Index 0 must stay the login layout and index 1 the register layout, because bindViews,
        // the page listener and the header clicks all rely on these positions.
        pageList = ArrayList()
        pageList.add(layoutInflater.inflate(R.layout.layout_login, null, false))
        pageList.add(layoutInflater.inflate(R.layout.layout_register, null, false))
        loginRegisterAdapter = LoginRegisterPageAdapter(pageList)
        viewpager_loginRegister.adapter = loginRegisterAdapter
        // Bolds and enlarges the selected tab's label to 20sp and sets the other to normal at
        // 16sp, so swiping and tapping restyle the labels in the same way.
        viewpager_loginRegister.addOnPageChangeListener(object : MyloginPageListner() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        // 切换到 login，加粗 login
                        tv_top_login.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        tv_top_login.textSize = 20f

                        // 取消加粗 register
                        tv_top_register.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        tv_top_register.textSize = 16f
                    }
                    1 -> {
                        // 切换到 register，取消加粗 login
                        tv_top_login.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        tv_top_login.textSize = 16f

                        // 加粗 register
                        tv_top_register.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        tv_top_register.textSize = 20f
                    }
                }
            }
        })
        // Setting currentItem fires onPageSelected above, so tapping a label also restyles the
        // labels.
        tv_top_login.setOnClickListener {
            viewpager_loginRegister.currentItem = 0
        }
        tv_top_register.setOnClickListener {
            viewpager_loginRegister.currentItem = 1
        }
    }

    /**
     * Looks views up inside the inflated pages rather than the activity layout, so it must run
     * after initViewPager has filled pageList.
     */
    private fun bindViews() {
        loginAgreementLayout = pageList[0].findViewById(R.id.ll_login_ysxy)
        loginCheckBox = pageList[0].findViewById(R.id.checkbox_login)
        loginButton = pageList[0].findViewById(R.id.bt_login)
        forgetPasswordView = pageList[0].findViewById(R.id.vp_tv__fingPassWord)
        loginEyeView = pageList[0].findViewById(R.id.iv_login_chanVisble)

        // The register page's views come from index 1. VerifyText is the control that later runs
        // startCountdown after a code is sent.
        verifyCodeView = pageList[1].findViewById(R.id.tv_getVerifyCode)
        registerButton = pageList[1].findViewById(R.id.bt_regisger)
        registerEyeView = pageList[1].findViewById(R.id.iv_register_chanVisble)
        registerCheckBox = pageList[1].findViewById(R.id.checkbox_register)
        registerAgreementLayout = pageList[1].findViewById(R.id.ll_register_ysxy)
        registerCityView = pageList[1].findViewById(R.id.tv_register_city)
    }

    /**
     * Must run before anything that uses presenter: the button handlers and onResume's
     * checkVersion both rely on it being attached.
     */
    private fun initPresenterAndLocation() {
        bt_qiehuan.setOnClickListener {
            startActivity<ChangeUrlActivity>()
        }
        presenter = LoginPresenter()
        presenter.attachView(this)
        // Location comes back through a callback, so locatedCity and locatedDistrict stay null
        // until a fix arrives; a null location leaves them unchanged.
        CityLocator.instance.startLocation(BaseApplication.appContext, object : CityLocator.LocationListener {
            override fun onLocation(location: AMapLocation?) {
                if (location != null) {
                    locatedCity = location.city
                    locatedDistrict = location.district
                }
            }
        })
    }

    private fun bindListeners() {
        // Each tap builds a new picker shown at the bottom of the screen, 50px up. Only a
        // completed selection writes the fields, so closing it without a choice keeps the earlier
        // values.
        registerCityView.setOnClickListener {
            val picker = AddressPickerDialog(this, 0)
            picker.showAtLocation(registerCityView, Gravity.BOTTOM, 0, 50)
            picker.setOnAddressSelectedListener(object : AddressPickerDialog.OnAddressSelectedListener {
                override fun onAddressSelected(provinceName: String, provinceCode: String, cityName: String, cityCode: String, countyName: String, countyCode: String) {

                    // The qualified names are needed because the callback parameters shadow the
                    // activity fields of the same names.
                    this@LoginActivity.provinceName = provinceName
                    this@LoginActivity.provinceCode = provinceCode
                    this@LoginActivity.cityName = cityName
                    this@LoginActivity.cityCode = cityCode
                    this@LoginActivity.countyName = countyName
                    this@LoginActivity.countyCode = countyCode

                    // For example, picking provinceName "P", cityName "C" and countyName "X" shows
                    // "P,C,X". The non-empty text is what the verify-code and register checks test
                    // for a chosen area.
                    registerCityView.text = provinceName + "," + cityName + "," + countyName
                }
            })
        }

        loginAgreementLayout.setOnClickListener {
            startActivity<YsxyActivity>()
        }

        registerAgreementLayout.setOnClickListener {
            startActivity<YsxyActivity>()
        }

        // Closed state uses a text-class password type, which masks input; the open state switches
        // to the visible-password variation and swaps the icon.
        registerEyeView.setOnClickListener {
            if (registerEyeOpen) {
                registerEyeOpen = false
                et_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                registerEyeView.setBackgroundResource(R.mipmap.ic_psd_visvible)
            } else {
                if (registerEyeOpen) {
                    return@setOnClickListener
                }
                registerEyeOpen = true
                et_password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                registerEyeView.setBackgroundResource(R.mipmap.ic_psd_gone)
            }
        }

        // Same toggle as the register eye, applied to the login password field with its own flag.
        loginEyeView.setOnClickListener {
            if (loginEyeOpen) {
                loginEyeOpen = false
                et_login_psd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                loginEyeView.setBackgroundResource(R.mipmap.ic_psd_visvible)
            } else {
                if (loginEyeOpen) {
                    return@setOnClickListener
                }
                loginEyeOpen = true
                et_login_psd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                loginEyeView.setBackgroundResource(R.mipmap.ic_psd_gone)
            }
        }

        forgetPasswordView.setOnClickListener {
            startActivity<ForgetPassWordActivity>()
        }

        // Checks run in order (phone, then password, then the agreement checkbox) and the first
        // failure shows a toast and stops, so at most one message appears per tap.
        loginButton.setOnClickListener {
            if (StringUtils.isEmpty(et_login_phone.text.toString())) {
                Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (StringUtils.isEmpty(et_login_psd.text.toString())) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The device id from DeviceIdUtil is sent with the phone and password; the outcome
            // arrives in onLoginResult.
            if (loginCheckBox.isChecked) {
                presenter.login(et_login_phone.text.toString(), et_login_psd.text.toString(), DeviceIdUtil.fetcher.getDeviceId(this))
            } else {
                Toast.makeText(this, "请勾选服务协议及隐私政策", Toast.LENGTH_SHORT).show()
            }
        }

        // The area is checked before the phone, so a user with neither filled in sees only the
        // area message.
        verifyCodeView.setOnClickListener {
            if (StringUtils.isEmpty(registerCityView.text.toString())) {
                Toast.makeText(this, "请选择服务地区", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (StringUtils.isEmpty(et_phone.text.toString())) {
                Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Only the county code goes with the phone number; success starts the countdown in
            // onVerifyCodeResult.
            presenter.sendVerifyCode(et_phone.text.toString(), countyCode)
        }

        // Checks area, phone, code and password in that order, stopping at the first empty one,
        // and only then looks at the agreement checkbox.
        registerButton.setOnClickListener {
            if (StringUtils.isEmpty(registerCityView.text.toString())) {
                Toast.makeText(this, "请选择服务地区", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (StringUtils.isEmpty(et_phone.text.toString())) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (StringUtils.isEmpty(et_verifycode.text.toString())) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (StringUtils.isEmpty(et_password.text.toString())) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Sends both cityCode and countyCode from the last picker selection along with the
            // device id; the reply lands in onRegisterResult.
            if (registerCheckBox.isChecked) {
                presenter.register(et_phone.text.toString(), et_password.text.toString(), et_verifycode.text.toString(),
                    DeviceIdUtil.fetcher.getDeviceId(this), cityCode, countyCode)
            } else {
                Toast.makeText(this, "请勾选服务协议及隐私政策", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Flags "A" and "C" both open AuthenActivity with the user id, "B" opens
     * PostAuthenSucceseActivity, and only "D" stores data and closes this screen. Any other flag
     * does nothing.
     */
    override fun onLoginResult(resp: LoginResp) {
        when (resp.flag) {
            "A" -> startActivity<AuthenActivity>("id" to resp.userid)
            "B" -> startActivity<PostAuthenSucceseActivity>()
            "C" -> startActivity<AuthenActivity>("id" to resp.userid)
            "D" -> {
                // Credentials are read back from the login fields, not from the request, so they
                // must still hold what was sent.
                AppPrefs2.instance.run {
                    setLoginCredentials(et_login_phone.text.toString(), et_login_psd.text.toString())
                }
                // finish follows only this branch, so for every other flag the user can come back
                // to this screen.
                AppPrefs2.instance.saveLogin(resp)
                startActivity<MainActivity>()
                finish()
            }
        }
    }

    /**
     * Any code other than 200 shows the server's message and skips the version check entirely.
     */
    override fun onVersionResult(resp: BaseResp<getVersionResp>) {
        if (resp.code == 200) {
            // The server version string is parsed as an integer and compared with the installed
            // version code. For example, "12" against an installed 11 starts the update and "11"
            // does not; a string that does not parse throws NumberFormatException.
            if (resp.data.version.toInt() > AppVersionUtil.getVersionCode(this)) {
                AppUpdater.helper.checkUpdate(resp.data, this)
            }
        } else {
            Toast.makeText(this, resp.msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The countdown starts only on code 200; on any other code the control stays as it was and the
     * server message is shown.
     */
    override fun onVerifyCodeResult(resp: BaseNoDataResp) {
        if (resp.code == 200) {
            Toast.makeText(this, "获取成功", Toast.LENGTH_SHORT).show()
            // startCountdown is what keeps the user from requesting another code at once after a
            // success.
            verifyCodeView.startCountdown()
        } else {
            Toast.makeText(this,resp.msg,Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On success the pager jumps to the login page and logs in straight away with the same phone
     * and password.
     */
    override fun onRegisterResult(resp: BaseNoDataResp) {
        if (resp.code == 200) {
            viewpager_loginRegister.currentItem = 0
            // The login tab gets the registered account, which onLoginResult stores.
            et_login_phone.setText(et_phone.text.toString())
            et_login_psd.setText(et_password.text.toString())
            presenter.login(et_phone.text.toString(), et_password.text.toString(), DeviceIdUtil.fetcher.getDeviceId(this))
        } else {
            Toast.makeText(this,resp.msg,Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Returning null leaves the base class without a title bar; the header here is the pager's own
     * label pair.
     */
    override fun createTitleBar(): TitleBar? {
        return null
    }

    /**
     * onCreate sets the window flags and disables the status bar before setContentView, then runs
     * the init steps in an order where each step relies on the one before.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags let the layout draw under the system bars, which suits the status bar being
        // disabled just after.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        setStatusBarEnabled(false)
        setContentView(R.layout.activity_login)
        // The presenter is created first so it exists before any listener that calls it can be
        // clicked.
        initPresenterAndLocation()
        initViewPager()
        bindViews()
        bindListeners()
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the version check repeats each time, for
        // example after coming back from the agreement screen.
        presenter.checkVersion()
    }
}
