/*
 * Displays a static rules page for bad-weather price increases; it only sets the layout and the
 * title.
 */
package com.elvevik.activity

import android.os.Bundle
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity

class ElietianqiGuizeActivity : BaseUiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elietianqiguize)
        titleBar?.setTitle("恶劣天气加价规则")
    }
}
