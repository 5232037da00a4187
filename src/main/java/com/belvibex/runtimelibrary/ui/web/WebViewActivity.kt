/*
 * Shows one web page in a WebView with JavaScript and DOM storage turned on, chosen by the
 * intent's "type" extra. The page comes from a fixed URL in Zsb, a bundled asset page, a URL
 * fetched from the server, or the "urll" extra. The toolbar uses the "title" extra, or else each
 * finished page's own title. The server request's Disposable is kept so onDestroy can cancel it
 * before the WebView is destroyed, and Back walks the page history before leaving the screen.
 */
package com.belvibex.runtimelibrary.ui.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.widget.CustomToolBar
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 应用内网页。type：1 客服，2 隐私政策，3 用户协议，4 第三方 SDK 说明，6 邀请页，
 * 其余(5、10、11...)打开传入的 urll；title 为空时用页面自己的标题。
 */
class WebViewActivity : BaseActivity() {

    private lateinit var webView: WebView
    private lateinit var toolBar: CustomToolBar
    /**
     * Set in onSubscribe, so it stays null unless type 6 started the server request.
     */
    private var inviteDisposable: Disposable? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        toolBar = findViewById(R.id.toolbarCustomToolBar)
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        val title = intent.getStringExtra("title")
        if (!title.isNullOrEmpty()) toolBar.setCustomTitle(title)
        // Installed before any load so every page's onPageFinished reaches it; the captured title
        // decides once whether the toolbar follows page titles.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                if (title.isNullOrEmpty() && !view.title.isNullOrEmpty()) toolBar.setCustomTitle(view.title)
            }
        }
        // A missing type gives 10, which falls to the else branch, as do 5 and 11; each of these
        // loads the "urll" extra.
        when (intent.getIntExtra("type", 10)) {
            1 -> load(Zsb.consultUrl)
            2 -> load("file:///android_asset/html/privacy.html")
            3 -> load("file:///android_asset/html/agreement.html")
            4 -> load("file:///android_asset/html/sdk.html")
            6 -> loadInvitePage()
            else -> load(intent.getStringExtra("urll"))
        }
    }

    /**
     * A null or empty URL, such as a missing "urll" extra, leaves the WebView blank instead of
     * loading anything.
     */
    private fun load(url: String?) {
        if (!url.isNullOrEmpty()) webView.loadUrl(url)
    }

    /**
     * Each string the request emits is loaded, so a later emission replaces the page; errors are
     * ignored and the page stays blank.
     */
    private fun loadInvitePage() {
        ServiceCreator.create(Api::class.java).getUrlForH5()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    inviteDisposable = d
                }
                override fun onNext(t: String) = load(t)
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // Disposing first stops a late onNext from calling loadUrl on a WebView that has already
        // been destroyed.
        inviteDisposable?.dispose()
        webView.destroy()
        super.onDestroy()
    }
}
