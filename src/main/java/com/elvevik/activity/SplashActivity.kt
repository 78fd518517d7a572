/*
 * Start screen that, 3 s after it becomes visible, picks the next screen. With no stored phone it
 * goes to login. Otherwise it tries an automatic login with the stored phone, password and device
 * id, unless the network is down. A 200 reply saves the login and token, and the app opens
 * MainActivity only when flag is "D"; every other result goes to LoginActivity. The login
 * coroutine is kept so onDestroy can cancel it.
 */
package com.elvevik.activity

import android.os.Bundle
import android.os.Handler
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.base.ui.TitleBar
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.util.AppPrefs
import com.elvevik.util.AppPrefs2
import com.elvevik.util.DeviceIdUtil
import com.elvevik.util.NetworkChecker
import com.elvevik.util.StringUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

//启动页
class SplashActivity : BaseUiActivity() {

    /**
     * Held only so onDestroy can cancel a login still in flight.
     */
    private var loginJob: Job? = null

    fun goToLogin() {
        startActivity<LoginActivity>()
        finish()
    }

    fun startAutoLogin() {
        // Offline, the login screen opens at once and no request is made.
        if (!NetworkChecker.isNetworkAvailable(this)) {
            goToLogin()
            return
        }
        // The token stays empty until a 200 reply sets it again below.
        AppPrefs2.setToken("")
        // Runs on the main dispatcher, so the login reply is handled and screens are started on
        // the UI thread.
        loginJob = GlobalScope.launch(Dispatchers.Main) {
            try {
                val api = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
                val request = ApiParamsBuilder.buildLoginRequest(
                    AppPrefs.getString("LgPhone"),
                    AppPrefs.getString("LgPassWord"),
                    DeviceIdUtil.getDeviceId(this@SplashActivity)
                )
                val resp = api.login(request)
                if (resp.code == 200) {
                    AppPrefs2.saveLogin(resp)
                    AppPrefs2.setToken(resp.token)
                    // A successful login with any flag other than "D" still saves the login and
                    // token, then goes to the login screen.
                    if (resp.flag == "D") {
                        startActivity<MainActivity>()
                        finish()
                    } else goToLogin()
                } else goToLogin()
            } catch (e: Exception) {
                // A login cancelled with the screen opens nothing.
                if (e !is CancellationException) goToLogin()
            }
        }

    }

    override fun createTitleBar(): TitleBar? = null

    /**
     * Created during activity construction, so it posts to the main thread's looper.
     */
    private val handler = Handler()

    private val checkLoginRunnable = object : Runnable {
        // The handler already runs this on the main thread, so runOnUiThread executes the block
        // directly.
        override fun run() = runOnUiThread {
            // Uses the same "LgPhone" key that startAutoLogin sends; an empty value means there is
            // nothing to auto-login with.
            val Phonenumber = AppPrefs.getString("LgPhone")
            if (StringUtils.isEmpty(Phonenumber)) {
                startActivity<LoginActivity>()
                finish()
            } else startAutoLogin()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_splash)
    }
    override fun onResume() {
        // Posted on every resume and removed on pause, so the login check runs once, 3 s after
        // the last return to this screen.
        handler.postDelayed(checkLoginRunnable, 3000)
        super.onResume()
    }
    override fun onPause() {
        handler.removeCallbacks(checkLoginRunnable)
        super.onPause()
    }
    override fun onDestroy() {
        loginJob?.cancel()
        super.onDestroy()
    }
}
