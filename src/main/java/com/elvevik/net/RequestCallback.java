package com.elvevik.net;

import f.h0;
import f.j0;

import java.io.IOException;

/**
 * 网络请求回调。
 */
public interface RequestCallback {
    void onRequest(h0 request);

    void onFailure(h0 request, Exception exception);

    /**
     * Only onResponse declares IOException; the other callbacks must handle their own errors.
     */
    void onResponse(j0 response) throws IOException;

    void onResponseError(j0 response);
}
