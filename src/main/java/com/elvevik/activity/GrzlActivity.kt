/*
 * Shows the user's details in two stages. onCreate fills the photo, name, job number and phone
 * from the locally stored login. It then asks an AuthPresenter to load authentication info, which
 * comes back through showAuthInfo as an AuthenReq. showAuthInfo loads the four ID and licence
 * images and fills the remaining fields. It also overwrites the sex field, which showUserInfo
 * first set to a fixed value.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.elvevik.R
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.AuthenReq
import com.elvevik.utils.ViewUtils.loadImageDefault
import com.elvevik.presenter.auth.AuthPresenter
import com.elvevik.presenter.auth.AuthenView
import com.elvevik.utils.ImageUtils
import com.elvevik.utils.LoginInfoUtils

public class GrzlActivity : BaseMvpActivity<AuthPresenter>(), AuthenView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_grzl)
        titleBar?.setTitle("用户详情")
        // The presenter is created and given this view before loadAuthInfo, so its result can
        // reach showAuthInfo.
        presenter = AuthPresenter()
        presenter.setView(this)
        showUserInfo()
        presenter.loadAuthInfo()
    }

    fun showUserInfo() {
        val login = LoginInfoUtils.getLogin()
        ImageUtils.loadDrawable(
            this,
            login.url,
            findViewById<ImageView>(R.id.iv_touxiang)
        )
        findViewById<TextView>(R.id.tv_grzl_name).setText(login.username)
        findViewById<TextView>(R.id.tv_grzl_sex).setText("男")
        findViewById<TextView>(R.id.tv_grzl_sjbh).setText(login.jobnumber)
        findViewById<TextView>(R.id.tv_grzl_phone).setText(login.phone)
    }

    /**
     * A null req throws at the first !! before any view changes. The region text joins province,
     * city and county with commas, e.g. A,B,C.
     */
    @SuppressLint("SetTextI18n")
    override fun showAuthInfo(req: AuthenReq?) {
        loadImageDefault(findViewById(R.id.iv_sfzZheng), req!!.cardurl)
        loadImageDefault(findViewById(R.id.iv_sfzFan), req.backurl)
        loadImageDefault(findViewById(R.id.iv_jszZheng), req.licenseurl)
        loadImageDefault(findViewById(R.id.iv_jszFan), req.licensebackurl)
        findViewById<TextView>(R.id.tv_grzl_sex).setText(req.sex)
        findViewById<TextView>(R.id.tv_grzl_sfz).setText(req.idcard)
        findViewById<TextView>(R.id.tv_grzl_lxr).setText(req.contact)
        findViewById<TextView>(R.id.tv_grzl_lxrphone).setText(req.contactphone)
        findViewById<TextView>(R.id.tv_grzl_diqu).setText("${req.provincename},${req.cityname},${req.countyname}")
        findViewById<TextView>(R.id.tv_grzl_xxdz).setText(req.homeaddress)
    }
}
