/*
 * Keeps billing rules, waiting-time rules and two access tokens in the AppPrefs2 cache, and looks
 * up billing rules from that cache. fetchAllGuize and fetchWaitingTime start coroutines and return
 * at once, writing to the cache only when the reply code is 200. The two token requests go through
 * HttpClient callbacks and store each token in its own preference field. findGuize reads only what
 * is already cached, so it returns an empty rules object until a rule fetch has finished and
 * stored data.
 */
package com.elvevik.util

import android.util.Log
import com.elvevik.common.ApiParamsBuilder
import com.elvevik.data.procotol.BaiduFaceTokenResp
import com.elvevik.data.procotol.CommonConfig
import com.elvevik.data.procotol.JifeiGuizeListResp
import com.elvevik.net.RequestCallback
import com.elvevik.api.DriverApi
import com.elvevik.api2.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response

 object GuizeRepository {
    /**
     * Exposes the object itself so Java callers can write GuizeRepository.instance; it is the same
     * singleton.
     */
    @JvmField val instance: GuizeRepository = this

    /**
     * 启动异步刷新收费规则
     */
    fun fetchAllGuize() {
        // Runs in GlobalScope on the IO dispatcher, so the request outlives any caller. Every
        // exception, including a missing payload, is swallowed and the previously cached rules stay in
        // place.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val client = ApiClient.getInstanceLazy()
                val api = client.createService(DriverApi::class.java)
                val requestParams = ApiParamsBuilder.buildTenantParams()
                val response = api.listRules(requestParams)
                // Any code other than 200 leaves the stored rules unchanged, with nothing logged.
                if (response.code == 200) {
                    // 立即保存数据
                    AppPrefs2.instance.setAllJifeiRule(response.data)
                }
            } catch (_: Exception) {
                // 忽略异常
            }
        }
    }

     /**
     * 获取token 用于人脸识别
     */
    fun requestFaceToken() {
        // Client-credentials grant against the AI_URL metadata value plus /oauth/2.0/token; the
        // result arrives on the callback, not as a return value.
        val query = hashMapOf<String, String>()
        query["grant_type"] = "client_credentials"
        query["client_id"] = "YOUR_FACE_API_KEY"
        query["client_secret"] = "YOUR_FACE_SECRET_KEY"
        HttpClient.instance.request(AppMetaData.readMetaData("AI_URL") + "/oauth/2.0/token",query, //创建一个Request

            object: RequestCallback {
                override fun onRequest(request: Request) {
                    Log.d("OkHttpUtils", "onLoadingBefore")
                }

                override fun onResponse(response: Response?) {
                    // A null response or body leaves body null, and toString() then turns it into
                    // the text "null" before parsing.
                    val body = response?.body()?.string()
                    val resp = CommonConfig.fromJson(body.toString(), BaiduFaceTokenResp::class.java)
                    // Only a non-empty token replaces the stored one, so an error reply keeps the
                    // previous face token.
                    if (!StringUtils.isEmpty(resp.access_token)) {
                        AppPrefs2.instance.baiduFaceToken = resp.access_token
                    }
                }
                // HTTP errors and failures are only logged; the cached token is not touched.
                override fun onResponseError(response: Response?) {
                    Log.d("OkHttpUtils", "onError")
                }
                override fun onFailure(request: Request, e: Exception) {
                    Log.d("OkHttpUtils", "onFailure")
                }
            }
        )
    }
     /**
      * Same request and response type as requestFaceToken, but the token goes to baiduCardToken,
      * so the two tokens are cached independently.
      */
     fun requestOcrToken() {
         val query = hashMapOf<String, String>()
         query["grant_type"] = "client_credentials"
         query["client_id"] = "YOUR_OCR_API_KEY"
         query["client_secret"] = "YOUR_OCR_SECRET_KEY"

         HttpClient.instance.request(AppMetaData.readMetaData("AI_URL") + "/oauth/2.0/token",query, //创建一个Request

             object: RequestCallback {
                 override fun onRequest(request: Request) {
                     Log.d("OkHttpUtils", "onLoadingBefore")
                 }

                 override fun onResponse(response: Response?) {
                     val body = response?.body()?.string()
                     val resp = CommonConfig.fromJson(body.toString(), BaiduFaceTokenResp::class.java)
                     if (!StringUtils.isEmpty(resp.access_token)) {
                         AppPrefs2.instance.baiduCardToken = resp.access_token
                     }
                 }
                 override fun onResponseError(response: Response?) {
                     Log.d("OkHttpUtils", "onError")
                 }
                 override fun onFailure(request: Request, e: Exception) {

                     Log.d("OkHttpUtils", "onFailure")
                 }
             }
         )
     }

    /**
     * 启动异步刷新等待规则
     */
    fun fetchWaitingTime() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val client = ApiClient.getInstanceLazy()
                val api = client.createService(DriverApi::class.java)
                // Builds its parameters with a different builder from the tenant parameters used
                // by fetchAllGuize.
                val requestParams = ApiParamsBuilder.buildDengDaiGuiZeRequest()
                val response = api.getWaitingRules(requestParams)
                if (response.code == 200) {
                    val data = response.data
                    // Base waiting time and cost are written together in one call.
                    AppPrefs2.instance.setWaitingTimeAndCost(data.waitingtimebase, data.cost)
                }
            } catch (_: Exception) {
                // 忽略异常
            }
        }
    }

    /**
     * 一次性刷新全部数据
     */
    fun refreshAll() {
        // Each call launches its own coroutine, so refreshAll does not wait, and the two cache
        // writes may land in either order.
        fetchAllGuize()
        fetchWaitingTime()
    }

    /**
     * 根据时间在本地缓存的规则中查找收费规则
     * 返回最后一条匹配的收费规则，没有匹配时返回空对象
     */
    fun findGuize(time: String, flag: String?, type: String): JifeiGuizeListResp {
        // Returned unchanged when nothing is cached, when type is "C" or any unlisted value, or
        // when no entry contains time.
        var resp = JifeiGuizeListResp()
        val all = AppPrefs2.instance.allJifeiRule  ?: return resp

        // "A" reads normalModel and "B" reads timeModel; a null model or list is treated as empty.
        when (type) {
            "A" -> {
                // Flags "H" and "I" select listb; any other flag, including null, selects lista.
                if ("H" == flag || "I" == flag) {
                    for (info in all.normalModel?.listb.orEmpty()) {
                        // The loop does not stop at a match, so with overlapping ranges the last
                        // match wins: if entries one and three both contain time, entry three is
                        // returned. A null start or end time throws NullPointerException.
                        if (DateUtils.instance.isTimeInRange(info.startingtime!!, info.terminatiotime!!, time)) {
                            resp = info
                        }
                    }
                } else {
                    for (info in all.normalModel?.lista.orEmpty()) {
                        if (DateUtils.instance.isTimeInRange(info.startingtime!!, info.terminatiotime!!, time)) {
                            resp = info
                        }
                    }
                }
            }
            "B" -> {
                if ("H" == flag || "I" == flag) {
                    for (info in all.timeModel?.listb.orEmpty()) {
                        if (DateUtils.instance.isTimeInRange(info.startingtime!!, info.terminatiotime!!, time)) {
                            resp = info
                        }
                    }
                } else {
                    for (info in all.timeModel?.lista.orEmpty()) {
                        if (DateUtils.instance.isTimeInRange(info.startingtime!!, info.terminatiotime!!, time)) {
                            resp = info
                        }
                    }
                }
            }
            "C" -> {
                // 未设置
            }
        }

        return resp
    }
}
