/*
 * Shows the details of one course item, picked by itemId, in an inflated layout. Once the activity
 * is created, initData asks QuestionApi for the course info and fills the teacher, the validity
 * and class-hours line and the HTML description. itemId comes from the constructor and is kept in
 * the saved state under "itemId", so the same item is shown after recreation. The request's
 * Disposable is stored and disposed in onDestroyView. A WebView setup is also defined here, with a
 * client that remeasures the WebView after each page load.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.model.SelectCourseInfo
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import com.zzhoujay.richtext.RichText

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import md5.CommonEncryptionUtils

/**
 * itemId is 0 when the fragment is built without an argument, as the framework does on recreation;
 * onCreate then reads the real value back from the bundle.
 */
class CourseDetailFragment(var itemId : Int = 0) : BaseFragment() {
    /**
     * Set in onSubscribe and disposed in onDestroyView; it is the only link between the fragment
     * and the running request.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle is non-null only on recreation; if the key is missing, the current itemId
        // stays.
        savedInstanceState?.let { itemId = it.getInt("itemId", itemId) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("itemId", itemId)
    }

    override fun onDestroyView() {
        // Disposing before the view goes away keeps onNext from running after the view is gone.
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_course_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the layout's TextViews already exist when results arrive.
        initData()
    }

    private fun initData() {
        // One request parameter; for example, itemId 12 gives {itemId=12}, which is passed through
        // getEncryptionMap before the call.
        var  map = mutableMapOf<String, Any>().apply {
            put("itemId", itemId)
        }
        ServiceCreator.create(QuestionApi::class.java)
            .getCourseInfo(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<SelectCourseInfo> {
                override fun onComplete() {
                    MyLog.Logd("getCourseList onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getCourseList onSubscribe")
                    disposable = d
                }

                // The request is disposed with the view, so requireView() finds one here.
                override fun onNext(t: SelectCourseInfo) {
                    MyLog.Logd("getCourseList onNext is ${Gson().toJson(t)}")
                    requireView().findViewById<TextView>(R.id.tvVideoTeacher).text = t.teacher
                    // Joins endTime and courseDuration under the labels for validity period and
                    // class hours, so both values share one TextView.
                    requireView().findViewById<TextView>(R.id.tvVideoTimes).text = "有效期：${t.endTime}     课时：${t.courseDuration}"
                    // A null or empty description leaves the TextView as the layout defined it.
                    if (!TextUtils.isEmpty(t.description)) {
                        RichText.fromHtml(t.description).into(requireView().findViewById<TextView>(R.id.tvVideoDuration))
                        requireView().findViewById<TextView>(R.id.tvVideoDuration).text = Html.fromHtml(t.description)
                    }

                }

                override fun onError(e: Throwable) {
                    // Failures are only logged, so the views keep their earlier text.
                    MyLog.Logd("getCourseList onError is ${Gson().toJson(e)}")
                }
            })
    }

    /**
     * Enables JavaScript and, from Lollipop on, mixed content, makes the background transparent
     * and installs DemoWebViewClient.
     */
    private fun initWebView() {
        val settings = requireView().findViewById<WebView>(R.id.webView).settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上开启混合模式加载
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        requireView().findViewById<WebView>(R.id.webView).setBackgroundColor(0)
        requireView().findViewById<WebView>(R.id.webView).background.alpha = 0
        requireView().findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
        requireView().findViewById<WebView>(R.id.webView).webViewClient = DemoWebViewClient()

        // Single-column layout together with a wide viewport fits page content to the WebView's
        // width.
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.loadsImagesAutomatically = true// 支持自动加载图片
        settings.useWideViewPort = true //将图片调整到适应WebView的大小
        requireView().findViewById<WebView>(R.id.webView).setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
    }

    /**
     * Declared inner so it can reach the fragment's requireView.
     */
    inner class DemoWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            // Both specs are UNSPECIFIED with size 0, so measure lets the WebView take the full
            // size of the loaded content.
            val w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED)
            val h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED)
            //重新测量
            if (requireView().findViewById<WebView>(R.id.webView) !=null) {
                requireView().findViewById<WebView>(R.id.webView).measure(w, h)
            }
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Every link opens in the same WebView; returning true stops the system from handing
            // the URL to another app.
            view.loadUrl(url)
            return true
        }
    }
}
