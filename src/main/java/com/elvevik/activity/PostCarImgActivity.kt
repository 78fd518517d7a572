/*
 * Lets the user capture photos, shows them in a three-column grid and uploads one for the order id
 * taken from the intent. photoPaths holds the captured paths newest first, followed by one
 * placeholder entry that stays last. Tapping the placeholder starts a capture through a new
 * TakePictureManager; tapping a photo opens it in SeePhotoActivity. Commit chooses photoPath and
 * sends it as a multipart request with the order id and type "B", and a 200 response closes the
 * screen. Activity results and permission results are forwarded to the manager once it exists.
 */
package com.elvevik.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvevik.R
import com.elvevik.adapter.BaseRecyclerViewAdapter
import com.elvevik.adapter.PhotoAdapter
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.util.TakePictureManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.startActivity
import java.io.File

class PostCarImgActivity : BaseUiActivity() {
    private lateinit var adapter: PhotoAdapter
    /**
     * The placeholder is the launcher icon's resource id as text; new photos are inserted at index
     * 0, so it always stays the last entry.
     */
    private val photoPaths: MutableList<String> = mutableListOf(com.huayanglaobindriver.R.mipmap.ic_launcher.toString())
    private var orderId: String = ""
    /**
     * The path of the latest captured photo, which is the one commit uploads.
     */
    var photoPath: String = ""

    /**
     * Created only when the placeholder is tapped, so both forwarding callbacks check
     * isInitialized first.
     */
    lateinit var takePictureManager: TakePictureManager

    private fun initTakePicture() {
        // Each tap on the placeholder builds a new manager and replaces the previous one.
        takePictureManager = TakePictureManager(this)
        takePictureManager.setCrop(1, 1, 350, 350)
        takePictureManager.startTakePicture()
        takePictureManager.setCallback(object :TakePictureManager.TakePictureCallback{
            override fun onFailure(code: Int, cause: MutableList<String>?) {
                Toast.makeText(this@PostCarImgActivity,cause.toString()+"拍照失败",  Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(fromCamera: Boolean, imgFile: File?, imgUri: Uri?) {
                photoPath = imgFile.toString()
                // Inserting at the front keeps the newest photo first, e.g. after two captures the
                // list is [second, first, placeholder].
                photoPaths.add(0, imgFile.toString())
                adapter.setItems(photoPaths)
            }

        })
    }

    private fun initRecyclerView() {
        orderId = intent.getStringExtra("orderid").toString()
        val layoutManager = GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.recyclerview_photo).setLayoutManager(layoutManager)
        adapter = PhotoAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerview_photo).setAdapter(adapter)
        adapter.setItems(photoPaths)
        adapter.setListener(object : BaseRecyclerViewAdapter.OnItemClickListener<String> {
            override fun onItemClick(item: String, position: Int) {
                // the last item is the placeholder for adding a new photo
                if (photoPaths[photoPaths.size-1] == photoPaths[position]){
                    // The check compares values, not positions, so any entry equal to the last one
                    // also starts a capture.
                    initTakePicture()
                }else{
                    // Any other entry opens the viewer with its path passed as "url".
                    startActivity<SeePhotoActivity>("url" to photoPaths[position])
                }
            }
        })
    }

    private fun uploadPhoto(){
        // Both the success and the failure branch below dismiss this dialog.
        showLoadingDialog("上传中 请稍后")
        val file = File(photoPath)
        val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
        // The image goes under the form field "file" with its own file name; the order id and the
        // type "B" follow as plain-text parts.
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val orderIdBody = RequestBody.create(MediaType.parse("text/plain"),orderId)
        val typeBody = RequestBody.create(MediaType.parse("text/plain"),"B")

        // The message is shown and the loader closed; on a 200 code the screen closes too. An
        // exception shows an error and dismisses the loading dialog, so the user can retry.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val resp = ApiClient.getInstanceLazy().createService(DriverApi::class.java).uploadAttachment(body,orderIdBody,typeBody)
                Toast.makeText(this@PostCarImgActivity,resp.msg,Toast.LENGTH_SHORT).show()
                dismissLoading()
                // Any other code leaves the screen open with the server's message shown, so the
                // user can commit again.
                if (resp.code == 200){
                    finish()
                }
            } catch (e: Exception) {
                Toast.makeText(this@PostCarImgActivity,"服务器错误",Toast.LENGTH_SHORT).show()
                dismissLoading()
            }
        }
    }

    private fun initListeners() {
        findViewById<Button>(R.id.bt_commit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A deleted latest photo is not uploaded: the newest one left takes its place.
                if (!photoPaths.contains(photoPath)) photoPath = if (photoPaths.size > 1) photoPaths[0] else ""
                // Empty when only the placeholder is left, e.g. size 1 gives "", which shows the
                // toast and sends nothing.
                if (photoPath.length == 0){
                    Toast.makeText(this@PostCarImgActivity,"请上传车辆照片",Toast.LENGTH_SHORT).show()
                }else{
                    uploadPhoto()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so TakePictureManager can deliver the capture or crop result to its callback;
        // a screen recreated meanwhile has no manager and drops the result.
        if (::takePictureManager.isInitialized) takePictureManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the manager can act on the permission it asked for, when it exists.
        if (::takePictureManager.isInitialized) takePictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.huayanglaobindriver.R.layout.activity_postcarimg)
        titleBar?.setTitle("客户车辆照片")
        // Reads the order id and sets up the adapter and item listener before the commit listener
        // can use them.
        initRecyclerView()
        initListeners()
    }
}
