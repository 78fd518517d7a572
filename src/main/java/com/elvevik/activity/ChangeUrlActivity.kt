/*
 * Switches the server address the app uses: each of three text views stores a different address
 * choice from Constants in AppPrefs2 and then restarts the app, so the choice takes effect from
 * the splash screen.
 */
package com.elvevik.activity

import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.view.View
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.util.AppPrefs2
import com.elvevik.util.Constants
import kotlinx.android.synthetic.main.activity_changeurl.*

class ChangeUrlActivity : BaseUiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changeurl)

        // 设置标题
        titleBar?.setTitle("修改测试链接地址")

        setupUrlListeners()
    }

    private fun setupUrlListeners() {
        tv_waiwang.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppPrefs2.instance.setUrlType(Constants.externalUrl())
                restartApp()
            }
        })
        tv_xiaohuang.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppPrefs2.instance.setUrlType(Constants.secondaryTestUrl())
                restartApp()
            }
        })
        tv_laojiang.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppPrefs2.instance.setUrlType(Constants.primaryTestUrl())
                restartApp()
            }
        })
    }

    // Starts SplashActivity in a new task and then kills the current process, so in-memory state
    // is dropped and the app comes back up in a fresh process through the splash screen; the
    // preference must be stored before this call.
    fun restartApp() {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        Process.killProcess(Process.myPid())
    }
}
