/*
 * Builds one shared Retrofit client for the app and hands out service interfaces from it. The base
 * URL is fixed when the singleton is first created, and every service shares one OkHttp client,
 * whose interceptors add the content type, charset and stored auth token, then log traffic in
 * debuggable builds. Callers reach the singleton through any companion accessor, then call
 * createService or one of its aliases.
 */
package com.elvevik.api2

import android.content.pm.ApplicationInfo
import com.elvevik.common.AppConfig
import com.elvevik.common.BaseApplication
import com.elvevik.common.RequestInterceptor

import com.elvevik.util.AppPrefs2
import com.elvevik.util.StringUtils
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit客户端
 */

class ApiClient private constructor() {
    companion object {
        /**
         * The lazy delegate builds ApiClient on first access and is synchronized by default, so
         * concurrent first calls still get one instance.
         */
        @get:JvmName("instance")
        val instance by lazy { ApiClient() }
        /**
         * These accessors all return the same instance under different names.
         */
        val instanceLazy @JvmName("instanceLazy") get() = instance
        fun getInstance() = instance
        fun getInstanceLazy() = instance
        fun get() = instance
    }

    //HeaderInterceptor中携带的身份认证token
    //HttpLoggingInterceptor 对接口的相关信息进行log打印，用于调试

    private var baseUrl = ""

    private val headerInterceptor = HeaderInterceptor()
    private val retrofit: Retrofit

    init {
        // Read once when the singleton is first built; later changes to AppConfig.serverUrl do not
        // reach this client.
        // The server chosen on the switch screen wins over the manifest's SERVER_URL.
        val urlType = AppPrefs2.getUrlType()
        // An empty stored value falls back to the config URL, and Retrofit rejects a base URL
        // whose path lacks a trailing slash.
        baseUrl = if (StringUtils.isEmpty(urlType)) AppConfig.serverUrl else urlType
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())

            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(buildHttpClient())
            .build()
    }

    /**
     * 请求头拦截器
     */

    private class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val build = request.newBuilder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("charset", "utf-8")
            // The token is read on every request, so a token saved after login applies without
            // rebuilding the client.
            if (!StringUtils.isEmpty(AppPrefs2.token)) {
                build.header("Authorization", AppPrefs2.token)
            }
            return chain.proceed(build.build())
        }
    }

    private fun buildHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // Application interceptors run in the order they are added, so the logging interceptor,
        // added last, sees the headers set here.
        builder.addInterceptor(RequestInterceptor())
        builder.addInterceptor(headerInterceptor)
        //HttpLog拦截器
        builder.addInterceptor(buildLoggingInterceptor())
        //超时
        builder.connectTimeout(10L, TimeUnit.SECONDS)
        builder.readTimeout(15L, TimeUnit.SECONDS)
        return builder.build()
    }

    private fun buildLoggingInterceptor(): Interceptor =
        HttpLoggingInterceptor().apply {
            // Only a debuggable build logs: bodies carry the token, passwords and personal data.
            val debuggable = BaseApplication.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            level = if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }

    fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }

    fun <T> create(service: Class<T>) = createService(service)

    fun <T> getService(service: Class<T>) = createService(service)

}
