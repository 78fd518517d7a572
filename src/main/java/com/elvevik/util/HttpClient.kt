/*
 * One shared instance wraps one OkHttpClient with a 10-second connect timeout and a 15-second read
 * timeout. request, post and postJson only build the Request and hand it to send, which reports
 * each stage to the RequestCallback.
 */
package com.elvevik.util

import com.elvevik.net.RequestCallback
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * OkHttp client for the web calls outside the app server. The callbacks after onRequest run on
 * OkHttp's worker thread, so callers move UI work to the main thread themselves.
 */
class HttpClient private constructor() {
    companion object {
        @JvmField
        val instance = HttpClient()
        fun getInstance() = instance
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(15L, TimeUnit.SECONDS)
        .build()

    /** GET, with the map as query parameters. */
    fun request(url: String, query: Map<String, String>, callback: RequestCallback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, on the caller's thread
        // and before onRequest runs.
        val builder = HttpUrl.get(url).newBuilder()
        query.forEach { (key, value) -> builder.addQueryParameter(key, value) }
        send(Request.Builder().url(builder.build()).build(), callback)
    }

    /** POST of the map as a form. */
    fun post(url: String, form: Map<String, String>, callback: RequestCallback) {
        val body = FormBody.Builder()
        form.forEach { (key, value) -> body.add(key, value) }
        send(Request.Builder().url(url).post(body.build()).build(), callback)
    }

    /** POST of a JSON text. */
    fun postJson(url: String, json: String, callback: RequestCallback) {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        send(Request.Builder().url(url).post(body).build(), callback)
    }

    private fun send(request: Request, callback: RequestCallback) {
        // onRequest runs synchronously on the caller's thread, before the call is queued.
        callback.onRequest(request)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.onFailure(request, e)

            // use closes the response after the callback returns, so the callback must read the
            // body inside onResponse. A non-2xx status goes to onResponseError, and an IOException
            // thrown while reading goes to onFailure.
            override fun onResponse(call: Call, response: Response) = response.use {
                if (!it.isSuccessful) {
                    callback.onResponseError(it)
                } else try {
                    callback.onResponse(it)
                } catch (e: IOException) {
                    callback.onFailure(request, e)
                }
            }
        })
    }
}
