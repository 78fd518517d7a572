/*
 * Shows the privacy agreement in a WebView whose address comes from the app metadata key YSXY_URL.
 * onCreate sets the layout and title, and setupWebView then starts the load and configures
 * scripting, caching and the page clients.
 */
package com.elvevik.activity

import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import com.elvevik.util.AppMetaData
import kotlinx.android.synthetic.main.activity_ysxy.*

class YsxyActivity : BaseUiActivity() {
    private fun setupWebView() {

        webview_ysxy.loadUrl(AppMetaData.readMetaData("YSXY_URL"))
        webview_ysxy.settings.javaScriptEnabled = true
        webview_ysxy.settings.javaScriptCanOpenWindowsAutomatically = true
        // Uses a cached copy whenever one exists, even a stale one, and goes to the network only
        // when nothing is cached.
        webview_ysxy.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webview_ysxy.webViewClient = InAppWebViewClient()
        webview_ysxy.webViewClient = SslCheckingClient()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ysxy)
        titleBar?.setTitle("隐私协议")

        setupWebView()
    }

    private class InAppWebViewClient : WebViewClient() {
        /**
         * Loads every clicked link inside the same WebView rather than handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    private class SslCheckingClient : WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // 证书校验失败时不继续加载
            handler.cancel()
        }
    }
}
