package com.elvevik.activity

import android.os.Bundle
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.base.ui.TitleBar
import com.elvevik.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_seephoto.*

class SeePhotoActivity : BaseUiActivity() {

    // Returning null gives this image viewer no title bar.
    override fun createTitleBar(): TitleBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seephoto)
        // If the "url" extra is missing, the text "null" is passed as the address.
        ViewUtils.loadImageDefault(imageview_seephoto, intent.getStringExtra("url").toString())
        // Tapping the image closes the viewer.
        imageview_seephoto.setOnClickListener {
            finish()
        }
    }


}
