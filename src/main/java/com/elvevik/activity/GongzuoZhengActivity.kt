/*
 * Displays the logged-in user's stored profile as a pass screen. onCreate sets the layout and
 * title, then calls bindUserInfo. That first runs applyCustomFont to give eight text views one
 * asset typeface, then reads the login from LoginInfoUtils and fills the photo, name, number,
 * years and grade views. Every view is looked up by id after setContentView, so both helpers
 * depend on the layout already being set.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.elvevik.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.utils.ViewUtils
import com.elvevik.utils.LoginInfoUtils

public class GongzuoZhengActivity : BaseUiActivity() {

    /**
     * Reads the login once and writes its fields into views found by id. Name, years and grade are
     * trimmed, and the years text gets a fixed suffix appended.
     */
    @SuppressLint("SetTextI18n")
    private fun bindUserInfo() {
        applyCustomFont()
        val uinfo = LoginInfoUtils.getLogin()
        val ivTou = findViewById<ImageView>(com.elvevik.R.id.iv_gongzuozheng_photo)
        ViewUtils.loadImage(ivTou,uinfo.url)
        val tvname = findViewById<TextView>(com.elvevik.R.id.tv_driver_name)
        tvname.setText(uinfo.username?.trim())
        val tvBianhao = findViewById<TextView>(com.elvevik.R.id.tv_driver_bianhao)
        tvBianhao.setText(uinfo.jobnumber)
        val tvJiaoling = findViewById<TextView>(com.elvevik.R.id.tv_driver_jialing)
        // Because the safe call sits inside a template, a null certificate shows as the text null
        // followed by the suffix, e.g. "null" plus the suffix.
        tvJiaoling.setText("${uinfo.certificate?.trim()}" + "年")
        val tvDengji = findViewById<TextView>(com.elvevik.R.id.tv_driver_dengji)
        tvDengji.setText(uinfo.servgrade?.trim())
    }

    /**
     * Creates the typeface from the app's assets on each call and applies it to the heading view
     * and to the label and value views. The driver number has no separate label view here.
     */
    private fun applyCustomFont() {
        val typeface = Typeface.createFromAsset(assets, "fonts/huakangweibei.TTF")
        val shanggangzheng = findViewById<TextView>(R.id.tv_shanggangzheng)
        shanggangzheng.setTypeface(typeface)
        val tvname = findViewById<TextView>(R.id.tv_driver_name)
        tvname.setTypeface(typeface)
        val tvBianhao = findViewById<TextView>(R.id.tv_driver_bianhao)
        tvBianhao.setTypeface(typeface)
        val tvDriverViewName= findViewById<TextView>(R.id.tv_driver_view_name)
        tvDriverViewName.setTypeface(typeface)
        val tvViewJialing= findViewById<TextView>(R.id.tv_view_jialing)
        tvViewJialing.setTypeface(typeface)
        val tvJiaoling = findViewById<TextView>(R.id.tv_driver_jialing)
        tvJiaoling.setTypeface(typeface)
        val tvViewDengji= findViewById<TextView>(R.id.tv_view_dengji)
        tvViewDengji.setTypeface(typeface)
        val tvDengji = findViewById<TextView>(R.id.tv_driver_dengji)
        tvDengji.setTypeface(typeface)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout comes from com.huayanglaobindriver.R while views are found through
        // com.elvevik.R, so those ids must match views in this layout.
        setContentView(com.huayanglaobindriver.R.layout.activity_gongzuozheng)
        titleBar?.setTitle("电子上岗证")
        // Must follow setContentView, because findViewById returns null before the layout is
        // inflated, and the first setTypeface call would then throw.
        bindUserInfo()
    }
}
