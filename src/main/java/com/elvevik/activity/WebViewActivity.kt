/*
 * Shows a web page in a WebView, taking the URL and the title from the "webUrl" and "webtitle"
 * extras. It enables JavaScript, DOM storage and cache-first loading.
 */
package com.elvevik.activity

import android.os.Bundle
import android.webkit.WebSettings
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseUiActivity
import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity : BaseUiActivity() {

    private var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // If the extra is absent, toString() on null gives the text "null", which becomes the
        // title.
        getTitleBar()?.setTitle(intent.getStringExtra("webtitle").toString())
        initWebView()
    }

    private fun initWebView() {
        url = intent.getStringExtra("webUrl").toString()
        base_webview.loadUrl(url)
        val webSettings = base_webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true
    }


    override fun onResume() {
        super.onResume()
        // resumeTimers is process-wide and restarts JavaScript timers for every WebView, not just
        // this one.
        base_webview.resumeTimers()
    }

}
