/*
 * Shows a screen with only a fixed layout and a title bar text, with no further logic.
 */
package com.elvevik.activity

import android.os.Bundle
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity

class PostAuthenSucceseActivity : BaseUiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_postauthensuccese)
        titleBar?.setTitle("审核")

    }
}
