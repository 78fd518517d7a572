/*
 * Supplies an SSL socket factory backed by the platform's default trust store, along with the
 * default HttpsURLConnection hostname verifier, for use in HTTPS clients.
 */
package com.elvevik.common;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {

    /**
     * 使用系统默认信任库创建 SSL 套接字工厂。
     */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Passing null key managers means no client certificate is offered.
            sslContext.init(null, createDefaultTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any checked failure is rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * 返回系统默认的主机名校验器。
     */
    public static HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    private static TrustManager[] createDefaultTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system default trust anchors.
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }
}
