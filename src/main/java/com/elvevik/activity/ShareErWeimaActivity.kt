/*
 * Fetches a share QR code image from a server, shows it with a watermark and lets the user save
 * it. onCreate calls initData, which posts a JSON request built from stored account values and app
 * metadata. When the reply code is 200, its msg is loaded by Glide as a bitmap and passed through
 * BitmapUtils.addWatermark. The result is shown, stored in qrBitmap and the save button is
 * revealed, all in one UI-thread block. The save button asks for write-storage permission and,
 * once granted, hands qrBitmap to ImageSaver.
 */
package com.elvevik.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.elvevik.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.ShareErweimaReq
import com.elvevik.net.RequestCallback
import com.elvevik.util.AppMetaData
import com.elvevik.util.AppPrefs2
import com.elvevik.util.BitmapUtils
import com.elvevik.util.HttpClient
import com.elvevik.util.ImageSaver
import com.elvevik.util.NetworkChecker
import com.elvevik.util.PermissionHelper
import com.elvevik.utils.ViewUtils
import okhttp3.Request
import okhttp3.Response

class ShareErWeimaActivity : BaseUiActivity() {

    /**
     * Rebuilt on every request from the SHARE_URL metadata value plus a fixed path.
     */
    private var url: String = ""
    /**
     * Set only in the success path, in the same UI block that makes the save button visible; the
     * save handler reads it from there.
     */
    private var qrBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_share_erweima)
        initData()
    }

    /**
     * The request starts before the title and button are bound, so its loading dialog is already
     * up while the rest of onCreate runs.
     */
    fun initData() {
        requestQrCode()
        setupTitle()
        bindSaveButton()
    }

    fun setupTitle() {
        titleBar?.setTitle("")
    }

    fun bindSaveButton() {
        findViewById<Button>(R.id.bt_baocun).setOnClickListener {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            PermissionHelper(this@ShareErWeimaActivity).requestPermissions(permissions, object : PermissionHelper.PermissionCallback {
                override fun onGranted(context: Context, permissions: List<String>) {
                    // Relies on the button being revealed only in the block that also assigns
                    // qrBitmap.
                    ImageSaver.saveBitmapAsync(this@ShareErWeimaActivity, qrBitmap!!, "")
                }

                // Both denial outcomes do nothing, so the user sees no message.
                override fun onDenied(context: Context, permissions: List<String>) {}
                override fun onPermanentlyDenied(context: Context, permissions: List<String>) {}
            })
        }
    }


    fun requestQrCode() {
        // When offline, returns before the loading dialog, so no request is sent and nothing is
        // shown.
        if (!NetworkChecker.isConnected(this)) {
            return
        }
        // Every callback path below, including a Glide load failure, ends with dismissLoading.
        showLoadingDialog("")
        val req = ShareErweimaReq().apply {
            flag = ""
            recommendid = AppPrefs2.driverId.toString()
            recommendname = AppPrefs2.username.toString()
            tenantid = AppPrefs2.tenantId.toString()
            gsflag = AppMetaData.readMetaData("gsflag").toString()
        }

        url = AppMetaData.readMetaData("SHARE_URL") + "/pushflow/generatecodeshare"
        HttpClient.getInstance().postJson(url, req.toJson(), object : RequestCallback {

            override fun onRequest(request: Request) {

            }

            override fun onResponse(response: Response?) {
                // A null response or body turns into the text "null" here, which is handed to the
                // JSON parser.
                val resp = CommonConfig.fromJson(response?.body()?.string().toString(), BaseNoDataResp::class.java)
                // Code 200 means msg carries the image source; any other code shows msg as a toast
                // instead.
                when (resp.code) {
                    200 -> {
                        val builder = Glide.with(this@ShareErWeimaActivity).asBitmap()
                        builder.load(resp.msg)
                        // into() must run on the main thread; this callback runs on OkHttp's.
                        runOnUiThread { builder.into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                                // The processed bitmap, not the raw download, is what gets
                                // displayed and later saved.
                                val processedBitmap = BitmapUtils.addWatermark(
                                    this@ShareErWeimaActivity,
                                    bitmap,
                                    AppPrefs2.jobNumber,
                                    10f,
                                    Color.BLACK,
                                    5f
                                )
                                runOnUiThread {
                                    dismissLoading()
                                    val imageView = findViewById<ImageView>(R.id.imageview_erweima)
                                    ViewUtils.loadBitmap(imageView, processedBitmap)
                                    qrBitmap = processedBitmap
                                    findViewById<Button>(R.id.bt_baocun).visibility =
                                        View.VISIBLE
                                }
                            }

                            // A failed image load only closes the dialog; the save button stays as
                            // it was.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                dismissLoading()
                            }
                        }) }
                    }
                    else -> runOnUiThread {
                        dismissLoading()
                        Toast.makeText(this@ShareErWeimaActivity, resp.msg, Toast.LENGTH_SHORT).show()
                    }
                }

            }


            // HTTP error responses and transport failures both close the dialog with no message.
            override fun onResponseError(response: Response?) {
                runOnUiThread {
                    dismissLoading()
                }
            }

            override fun onFailure(request: Request, e: Exception) {
                runOnUiThread {
                    dismissLoading()
                }
            }
        })
    }
}
