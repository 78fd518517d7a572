/*
 * Declares four hooks, each given the OkHttp request or response, for reporting the stages of a
 * network call.
 */
package com.elvevik.net;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * 网络请求回调。
 */
public interface RequestCallback {
    void onRequest(Request request);

    void onFailure(Request request, Exception exception);

    void onResponse(Response response) throws IOException;

    void onResponseError(Response response);
}
