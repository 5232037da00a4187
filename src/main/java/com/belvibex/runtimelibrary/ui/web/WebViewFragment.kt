/*
 * Fills a fragment with a WebView that loads url, keeping links inside it. url is written to the
 * instance state and read back in onCreate, because a fragment the system recreates is built
 * through the no-argument constructor and would start with "".
 */
package com.belvibex.runtimelibrary.ui.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * 整页显示一个网页的 Fragment，url 为空时不加载。
 */
class WebViewFragment(private var url: String = "") : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored here, before onCreateView reads url; on a first creation the bundle is null and
        // the constructor value stays.
        savedInstanceState?.getString("url")?.let { url = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("url", url)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.webViewClient = WebViewClient()
        if (url.isNotEmpty()) {
            webView.loadUrl(url)
        }
        return webView
    }
}
