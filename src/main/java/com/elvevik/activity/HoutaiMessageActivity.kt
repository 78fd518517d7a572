/*
 * Screen with two buttons that each open a system settings page: one opens the
 * battery-optimization list, the other opens this app's own details page.
 */
package com.elvevik.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import kotlinx.android.synthetic.main.activity_houtai_message.*

public class HoutaiMessageActivity : BaseUiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_houtai_message)
        titleBar?.setTitle("后台收消息权限设置")
        initClick()
    }

    private fun initClick() {
        bt_fangshuimian.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
            }
        })
        bt_houtaibaohu.setOnClickListener((object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The package: URI built from packageName makes the details page open for this app
                // rather than for another one.
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)))
            }
        }))

    }
}
