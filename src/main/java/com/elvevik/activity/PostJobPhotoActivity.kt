/*
 * Lets the user capture two work photos, one per tapped frame, and submits them through
 * FacePresenter. Each tap sets pictureSide before starting the camera, and the capture callback
 * passes the image path to showPhoto, which stores it in frontPhotoPath or backPhotoPath according
 * to that flag. Commit requires both paths, and an admin parameter chooses between face
 * verification and a direct upload of the front photo. The presenter calls back through the
 * PostJobPhotoView methods to chain uploads, report errors or finish with a result.
 */
package com.elvevik.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.elvevik.R
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.face.presenter.FacePresenter
import com.elvevik.face.presenter.PostJobPhotoView
import com.elvevik.util.AppPrefs2
import com.elvevik.util.StringUtils
import com.elvevik.util.TakePictureManager
import com.elvevik.utils.loadBackground
import java.io.File

class PostJobPhotoActivity : BaseMvpActivity<FacePresenter>(), PostJobPhotoView {

    private var frontPhotoPath: String = "" // 正面照片路径
    private var backPhotoPath: String = "" // 反面照片路径
    /**
     * Shared by the click handlers and the capture callback, so it must be set before startCamera
     * for the photo to land on the right side. Any value other than 1 or 2 makes showPhoto drop
     * the path.
     */
    private var pictureSide = 1 // 标记当前拍摄的是正面还是反面，1 表示正面，2 表示反面

    lateinit var takePictureManager: TakePictureManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_postjobphoto)
        titleBar?.setTitle("上传工作照")
        // The presenter must exist with its view attached before any click handler can reach it.
        presenter = FacePresenter()
        presenter.setView(this)
        initTakePictureManager()
        bindClickListeners()
    }
    private fun initTakePictureManager() {
        takePictureManager = TakePictureManager(this)
    }
    override fun showToast2(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
    // 绑定点击事件
    private fun bindClickListeners() {
        findViewById<RelativeLayout>(R.id.rl_zheng).setOnClickListener {
            pictureSide = 1
            startCamera()
        }

        findViewById<RelativeLayout>(R.id.rl_fan).setOnClickListener {
            pictureSide = 2
            startCamera()
        }

        findViewById<Button>(R.id.bt_commit).setOnClickListener {
            // Both paths start empty, so commit is refused until each side has been captured at
            // least once.
            if (!StringUtils.isEmpty(frontPhotoPath) && !StringUtils.isEmpty(backPhotoPath)) {
                // Null admin params or an unmatched value fall to the else branch, which behaves
                // the same as "A".
                when (AppPrefs2.getAdminParams()?.paraname61) {
                    "A"-> presenter.verifyFace(this,frontPhotoPath)
                    "B"-> presenter.uploadImage(frontPhotoPath)

                    else -> presenter.verifyFace(this,frontPhotoPath)
                }

            } else {
                    Toast.makeText(this, "请上传工作照", Toast.LENGTH_SHORT).show()


            }
        }
    }

    // 启动相机
    private fun startCamera() {
        // Asks for a 3:4 crop, sized to the front frame's measured width and height at tap time.
        takePictureManager.setCrop(
            3,
            4,
            findViewById<RelativeLayout>(R.id.rl_zheng).width,
            findViewById<RelativeLayout>(R.id.rl_zheng).height
        )
        takePictureManager.startTakePicture()
        // A new callback object is set on every start, so only the latest one receives the result.
        takePictureManager.setCallback(object : TakePictureManager.TakePictureCallback {
            override fun onSuccess(
                crop: Boolean,
                imagePath: File,
                uri: Uri
            ) {

                Log.d("assdasd", imagePath.toString() + packageName)
                showPhoto(imagePath.toString())

            }

            override fun onFailure(what: Int, msg: List<String>) {
                Toast.makeText(
                    this@PostJobPhotoActivity,
                    "${msg}拍照失败",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
    // 显示照片
    fun showPhoto(path: String) {
        // pictureSide is read when the callback fires, not when capture starts, so it relies on no
        // other frame being tapped in between.
        when (pictureSide) {
            1 -> {
                frontPhotoPath = path
                findViewById<ImageView>(R.id.iv_shangbanshen).loadBackground(
                    path,
                    findViewById<RelativeLayout>(R.id.rl_zheng)
                )
                // Once a photo is set, the placeholder icon and label for that side are hidden.
                findViewById<ImageView>(R.id.iv_shangbanshen).visibility = View.GONE
                findViewById<TextView>(R.id.tv_shangbanshen).visibility = View.GONE
            }
            2 -> {
                backPhotoPath = path
                findViewById<ImageView>(R.id.iv_xiabanshen).loadBackground(
                    path,
                    findViewById<RelativeLayout>(R.id.rl_fan)
                )
                findViewById<ImageView>(R.id.iv_xiabanshen).visibility = View.GONE
                findViewById<TextView>(R.id.tv_xiabanshen).visibility = View.GONE
            }
        }
    }

    // 上传正面照片
    override fun uploadFrontPhoto() {
        // Wrapped so the upload starts on the main thread whichever thread the presenter calls
        // from.
        runOnUiThread {
            presenter.uploadImage(frontPhotoPath)
        }
    }

    // 上传反面照片
    override fun uploadBackPhoto() {
        presenter.uploadImage(backPhotoPath)
    }

    override fun showError(message: String?) {
        // Shows the message and ends the loading state together on the main thread.
        runOnUiThread {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            dismissLoading2()
        }
    }

    override fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("isPostSuccese", 1)
        // The caller reads result code 2 and the extra isPostSuccese set to 1.
        setResult(2, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so takePictureManager receives the results of the activities it started.
        takePictureManager.onActivityResult(requestCode, resultCode, data)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so takePictureManager can act on the permissions it requested.
        takePictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
