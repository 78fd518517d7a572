/*
 * Runs a two-stage identity check for a driver. verifyFace sends a local photo and the stored
 * reference image URL to the Baidu face match REST endpoint, and a match score of at least 70
 * tells the view to upload the front photo. uploadImage posts a photo as multipart data with the
 * driver id and a fixed type. The shared step field then picks what comes next: the first success
 * asks for the back photo and the second finishes the screen. So on one presenter instance the
 * uploads must come front first, then back.
 */
package com.elvevik.face.presenter

import android.app.Activity
import android.util.Log
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.google.gson.Gson

import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import com.elvevik.base.BasePresenter
import com.elvevik.data.procotol.BaiduFaceReq
import com.elvevik.net.RequestCallback
import com.elvevik.util.AppPrefs
import com.elvevik.util.AppMetaData
import com.elvevik.util.AppPrefs2
import com.elvevik.util.BitmapUtils
import com.elvevik.util.ErrorMessages
import com.elvevik.util.HttpClient
import com.elvevik.util.NetworkChecker
import com.elvevik.util.StringUtils

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import java.io.File
import java.io.IOException

class FacePresenter : BasePresenter<PostJobPhotoView>(){

    /**
     * Holds 1 until the first upload succeeds and 2 after that; this class never sets it back to
     * 1, so a third successful upload triggers nothing.
     */
    private var step = 1

    /**
     * 百度人脸比对
     */
    fun verifyFace(activity: Activity, image1: String) {
        // The reference photo is a URL saved under the key "url"; if it is empty, the check stops
        // with a toast before any network work.
        val image2 = AppPrefs.getString("url")
        if (StringUtils.isEmpty(image2)) {
            Toast.makeText(activity, "请先与工作人员联系上传本人照片", Toast.LENGTH_SHORT).show()
        } else if (!NetworkChecker.checkNetwork(activity)) {
            Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show()
        } else {
            view.showLoading("身份对比中 请稍后")
            // The camera photo is sent as base64 content and the reference as a URL, and each
            // image_type tells the endpoint how to read its entry in the two-element array.
            val img1 = BitmapUtils.fileToBase64(image1)
            val cameraImg1 = BaiduFaceReq()
            cameraImg1.image = img1
            cameraImg1.image_type = "BASE64"
            val cameraImg2 = BaiduFaceReq()
            cameraImg2.image = image2
            cameraImg2.image_type = "URL"
            val paramsList = ArrayList<BaiduFaceReq>()
            paramsList.add(cameraImg1)
            paramsList.add(cameraImg2)
            val postjson = Gson().toJson(paramsList)

            val token = AppPrefs2.baiduFaceToken
            // The host comes from the manifest metadata "AI_URL" and the access token from
            // preferences; this callback is the only path by which the match outcome reaches the
            // view.
            HttpClient.instance.postJson(AppMetaData.readMetaData("AI_URL") + "/rest/2.0/face/v3/match?access_token=$token",
                postjson ,
                object : RequestCallback {
                    override fun onFailure(request: Request, e: Exception) {
                        view.showError("网络错误")
                    }

                    override fun onResponseError(response: Response) {
                        view.showError("网络错误")
                    }

                    @Throws(IOException::class)
                    override fun onResponse(response: Response?) {
                        val responseStr = response?.body()?.string()
                        val json = JSON.parseObject(responseStr.toString())
                        Log.d("errCodeStr",json.toString())
                        val errCode = json.getString("error_code")
                        // An error_code of 0 means the comparison ran; any other code is turned
                        // into a message through ErrorMessages.errorMessage.
                        if (errCode.toInt() == 0){//接口返回状态码
                            val jsonResult = json.getJSONObject("result")
                            val score:  String = jsonResult.getString("score")
                            // For example, a score of 82.5 passes and calls uploadFrontPhoto,
                            // while 65 shows the not-the-same-person error.
                            if (score.toFloat() >= 70) {
                                view.uploadFrontPhoto()
                            } else {
                                view.showError("系统识别非本人操作")
                            }

                        }else{
                            view.showError(ErrorMessages.errorMessage(errCode.toInt()))
                        }

                    }

                    override fun onRequest(request: Request) {
                        Log.d("OkHttpUtils","onLoadingBefore")
                    }

                })
        }


    }

    /**
     * 上传图片
     */
    fun uploadImage(path:String) {
        view.showLoading("上传图片中 请稍后")
        val file = File(path)
        // The file goes in a part named "file" under its own file name, and the driver id and the
        // type "B" go as plain-text parts.
        val imageBody = RequestBody.create(MediaType.parse("image/jpg"), file)
        val body = MultipartBody.Part.createFormData("file",file.name,imageBody)
        val driverBody = RequestBody.create(MediaType.parse("text/plain"), AppPrefs2.driverId)
        val typeBody = RequestBody.create(MediaType.parse("text/plain"), "B")
        launchSafely({
            val apiService = ApiClient.getInstanceLazy().createService(DriverApi::class.java)
            val response = apiService.uploadAttachment(body, driverBody, typeBody)
            // Only code 200 moves step forward; any other code shows the server's msg and leaves
            // step unchanged, so the same side can be retried.
            if (response.code ==200) {
                if (step==1) {
                    step=2
                    view.uploadBackPhoto()
                }else if(step==2){
                    view.finishWithResult()
                }
            } else {
                view.showToast2(response.msg)
            }

        })

    }





}
