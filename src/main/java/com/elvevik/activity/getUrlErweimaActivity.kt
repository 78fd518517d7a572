/*
 * Shows a QR code for a URL passed in the launch intent and, in one mode, lets the user save a
 * watermarked copy. onCreate sets the layout and title, then calls initQrCode, which reads the
 * extras, builds qrBitmap and picks a display mode by flag. setupSaveButton then wires the save
 * button to a storage-permission request, and a grant saves shareBitmap.
 */
package com.elvevik.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.huayanglaobindriver.R
import com.elvevik.R.id
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.util.AppPrefs2
import com.elvevik.util.BitmapUtils
import com.elvevik.util.ImageSaver
import com.elvevik.util.PermissionHelper
import com.elvevik.util.QrCodeGenerator

class getUrlErweimaActivity : BaseUiActivity() {
    private var qrBitmap: Bitmap? = null
    /**
     * Assigned only in the "C" branch, and the save handler reads it with !!, so saving depends on
     * that mode.
     */
    private var shareBitmap: Bitmap? = null
    private var erweimaUrl: String = ""
    private var flag: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geturlerweima)
        getTitleBar()?.setTitle("二维码分享")
        initQrCode()
        setupSaveButton()
    }

    private fun initQrCode() {
        // toString turns a missing extra into the text "null", so flag is never null. An absent
        // flag then matches no branch and leaves the image empty.
        flag = intent.getStringExtra("flag").toString()
        erweimaUrl = intent.getStringExtra("getErWeimaUrl").toString()
        qrBitmap = QrCodeGenerator.createQrCode(
            erweimaUrl, 650, 650,
            "UTF-8", "H", "5",
            resources.getColor(com.amap.api.navi.R.color.amap_navi_color_forbidden_yellow_subtitle),
            resources.getColor(R.color.white),
            BitmapFactory.decodeResource(resources, R.drawable.ic_login_logo),
            0.2f, null
        )

        when (flag) {
            "A" -> {
                findViewById<TextView>(id.tv_fxtext).visibility = View.VISIBLE
                findViewById<TextView>(id.tv_fxtext).text = "必须是小程序注册用户才可申请成为客户经理，请使用微信或浏览器扫一扫申请注册。"
                findViewById<ImageView>(id.imageview_erweima).setImageBitmap(qrBitmap)
            }

            "B" -> {
                findViewById<ImageView>(id.imageview_erweima).setImageBitmap(qrBitmap)
            }

            "C" -> {
                // Mode C is the only branch that shows the save button, which pairs the save path
                // with a non-null shareBitmap.
                findViewById<Button>(id.bt_baocun).visibility = View.VISIBLE
                // Only mode C derives a second bitmap, from qrBitmap plus a label built from
                // AppPrefs2.jobNumber, and the image view shows that one instead.
                shareBitmap = BitmapUtils.addWatermark(this, qrBitmap!!, "工号:${AppPrefs2.jobNumber}",14f,Color.BLACK,3f)
                findViewById<ImageView>(id.imageview_erweima).setImageBitmap(shareBitmap)
            }
        }
    }

    private fun setupSaveButton() {
        findViewById<Button>(id.bt_baocun).setOnClickListener {
            // Only onGranted acts: it hands shareBitmap to ImageSaver.saveBitmapAsync with the
            // activity as context.
            PermissionHelper(this).requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                object : PermissionHelper.PermissionCallback {
                    override fun onGranted(
                        context: Context,
                        permissions: List<String>
                    ) {
                        ImageSaver.saveBitmapAsync(
                            this@getUrlErweimaActivity,
                            shareBitmap!!,
                            "分享二维码"
                        )
                    }

                    override fun onDenied(
                        context: Context,
                        permissions: List<String>
                    ) {

                    }

                    override fun onPermanentlyDenied(
                        context: Context,
                        permissions: List<String>
                    ) {

                    }
                })


        }
    }
}
