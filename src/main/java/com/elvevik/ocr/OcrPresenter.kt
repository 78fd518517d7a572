/*
 * Runs document recognition and driver verification for an OcrView. Two methods send a driving
 * license or ID card image as base64 to an OCR endpoint under the AI_URL metadata and pass the
 * parsed result to the view. One submits an AuthenReq to the driver API, and one uploads an image
 * file as a multipart attachment. Results reach the view only through mView callbacks. The OCR
 * calls use HttpClient callbacks, submitAuthen uses an RxJava subscription that works on io and
 * delivers on the main thread, and uploadFile uses a coroutine on the main dispatcher.
 */
package com.elvevik.ocr

import android.util.Log
import android.widget.Toast
import com.elvevik.api2.ApiClient
import com.elvevik.api.DriverApi
import com.elvevik.common.BaseApplication
import com.elvevik.base.BasePresenter
import com.elvevik.data.procotol.AuthenReq
import com.elvevik.data.procotol.BaiduIdCardFanResp
import com.elvevik.data.procotol.BaiduIdCardZhengResp
import com.elvevik.data.procotol.BaiduJszResp
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.net.RequestCallback
import com.elvevik.util.AppMetaData
import com.elvevik.util.AppPrefs2
import com.elvevik.util.BitmapUtils
import com.elvevik.util.HttpClient
import com.alibaba.fastjson.JSON
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class OcrPresenter : BasePresenter<OcrView>() {
    /**
     * Reads the file at path as base64 into the "image" form field and posts it to the
     * driving_license path with the stored baiduCardToken as access_token. Only onResponse reaches
     * the view. Failures and error responses are ignored, so the view gets no callback for them.
     */
    fun recognizeDrivingLicense(path: String) {
        val map = HashMap<String, String>()
        map["image"] = BitmapUtils.fileToBase64(path)
        HttpClient.instance.post(
            AppMetaData.readMetaData("AI_URL") + "/rest/2.0/ocr/v1/driving_license?access_token=" + AppPrefs2.baiduCardToken,
            map, object : RequestCallback {
                override fun onResponseError(response: Response?) {
                }

                override fun onRequest(request: Request) {
                    Log.d("OkHttpUtils", "onLoadingBefore")
                }

                override fun onFailure(request: Request, e: Exception) {
                }

                override fun onResponse(response: Response?) {
                    // parse the response body as a JSON object
                    val json = JSON.parseObject(response?.body()?.string().toString())
                    // The parsed object is turned back into text because CommonConfig.fromJson
                    // takes a string and a target class.
                    val resp = CommonConfig.fromJson(json.toString(), BaiduJszResp::class.java)
                    mView.onDrivingLicenseResult(resp)
                }
            })

    }

    /**
     * side goes into the id_card_side field and also picks the result type. "front" maps to
     * BaiduIdCardZhengResp and onIdCardFrontResult, "back" maps to BaiduIdCardFanResp and
     * onIdCardBackResult, and any other value gets no callback.
     */
    fun recognizeIdCard(path: String, side: String) {
        val map = HashMap<String, String>()
        map["image"] = BitmapUtils.fileToBase64(path)
        map["id_card_side"] = side
        HttpClient.instance.post(
            AppMetaData.readMetaData("AI_URL") + "/rest/2.0/ocr/v1/idcard?access_token=" + AppPrefs2.baiduCardToken,
            map, object : RequestCallback {
                override fun onResponseError(response: Response?) {
                }

                override fun onRequest(request: Request) {
                    Log.d("OkHttpUtils", "onLoadingBefore")
                }

                override fun onFailure(request: Request, e: Exception) {
                }

                override fun onResponse(response: Response?) {
                    when (side) {
                        "front" -> {

                            val json = JSON.parseObject(response?.body()?.string().toString())
                            val resp = CommonConfig.fromJson(json.toString(), BaiduIdCardZhengResp::class.java)
                            mView.onIdCardFrontResult(resp)
                        }
                        "back" -> {
                            val json = JSON.parseObject(response?.body()?.string().toString())
                            Log.e("OcrPresenter",json.toString())
                            val resp = CommonConfig.fromJson(json.toString(), BaiduIdCardFanResp::class.java)
                            mView.onIdCardBackResult(resp)
                        }
                    }
                }
            })
    }

    /**
     * hideProgress runs after every onNext and onError, whatever the result. A null reply only
     * hides progress. A code other than 200 shows the server's msg and does not call
     * onNoDataResult.
     */
    fun submitAuthen(req: AuthenReq) {
        if (!checkNetwork()) {
            return
        }
        ApiClient.instance.createService(DriverApi::class.java)
            .editServicePersonal(req)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Subscriber<BaseNoDataResp>() {
                override fun onCompleted() {
                }

                override fun onNext(t: BaseNoDataResp?) {
                    if (t != null) {
                        if (t.code == 200) {
                            mView.onNoDataResult(t)
                        } else {
                            Toast.makeText(BaseApplication.getAppContext(), t.msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                    mView.hideProgress()
                }

                override fun onError(e: Throwable?) {
                    if (e != null) {
                        Toast.makeText(BaseApplication.getAppContext(), e.message, Toast.LENGTH_SHORT).show()
                    }
                    mView.hideProgress()
                }
            })
    }

    /**
     * type only decides whether a progress message is shown, which happens for type 1. The
     * request's type part is always "C". The multipart body carries the file as part "file" under
     * its own name with an image/jpg type, plus the stored driverId as plain text.
     */
    fun uploadFile(path: String, type: Int) {
        if (!checkNetwork()) {
            return
        }
        if (type == 1) {
            mView.showProgress("正在提交,请稍后")
        }
        val file = File(path)
        val req = RequestBody.create(MediaType.parse("image/jpg"), file)
        val part = MultipartBody.Part.createFormData("file", file.name, req)
        val driverBody = RequestBody.create(MediaType.parse("text/plain"), AppPrefs2.driverId)
        val typeBody = RequestBody.create(MediaType.parse("text/plain"), "C")
        // Launching on the main dispatcher runs the view callbacks and the toast on the main
        // thread. Any exception from the upload is caught here, shown as a toast, and hides
        // progress.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val resp = ApiClient.instance.createService(DriverApi::class.java).uploadAttachment(part, driverBody, typeBody)
                mView.onFileUploaded(resp.data)
            } catch (e: Exception) {
                Toast.makeText(BaseApplication.getAppContext(), e.message, Toast.LENGTH_SHORT).show()
                mView.hideProgress()
            }
        }
    }
}
