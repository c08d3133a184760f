/*
 * Shows a web page inside a WebView it builds in code and adds to the action bar layout's
 * container, taking the title and URL from the launching Intent's extras.
 */
package com.valtabex.android.common.base

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.valtabex.android.common.R

/**
 * 网页页面，extra "title" 为标题，"path" 为网页地址
 */
class WebActivity : BaseActionBarActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the extra is missing, getStringExtra gives null, and toString turns that into the
        // text "null" instead of failing.
        setActionBarTitle(intent.getStringExtra("title").toString())
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // 链接在本页面内打开
        webView.webViewClient = WebViewClient()
        findViewById<FrameLayout>(R.id.container_layout).addView(webView)
        webView.loadUrl(intent.getStringExtra("path").toString())
    }

    override fun onDestroy() {
        // The WebView is created in onCreate, so destroying it here releases its resources with
        // the activity.
        webView.destroy()
        super.onDestroy()
    }
}
