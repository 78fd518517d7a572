/*
 * Passes each request to the next link untouched and returns that link's response, so adding or
 * removing it changes neither request nor reply.
 */
package com.elvevik.common

import okhttp3.Interceptor
import okhttp3.Response

/**
 * First interceptor of the API client: hands each request on unchanged. The headers are set by
 * ApiClient's HeaderInterceptor after it.
 */
class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
