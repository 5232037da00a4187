/*
 * Serves as a shared base for activities. On create it records itself in ActivityCollector through
 * a weak reference, registers with EventBus and lets ARouter inject fields; on destroy it undoes
 * the collector and EventBus steps. Overriding setContentView runs setupViews right after a layout
 * resource is set. Loading state flows through the RequestLifecycle callbacks: startLoading shows
 * the progress bar and hides the bad-network, no-content and load-error views, which are inflated
 * from ViewStubs the first time a show method runs and only toggled visible after that. A
 * persisted wifi flag and a NO_NETWORK value taken from NetworkChangeEvent give subclasses
 * connection state.
 */
package com.belvibex.runtimelibrary

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.NetworkChangeEvent
import com.belvibex.runtimelibrary.util.ActivityCollector
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.SharedUtil
import com.belvibex.runtimelibrary.widget.NoPasteEditText
import com.quxianggif.core.util.AndroidVersion
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseActivity : AppCompatActivity(), RequestLifecycle, OnRefreshLoadMoreListener {

    /**
     * Holds the networkChange value of the latest NetworkChangeEvent delivered to onMessageEvent;
     * it stays 0 until such an event arrives.
     */
    var NO_NETWORK = 0

    /**
     * Set to this in onCreate and cleared in onDestroy; only this class and subclasses can set it,
     * and the Glide calls in showNoContentView assert it is non-null.
     */
    var activity: Activity? = null
        protected set

    /**
     * True between onResume and onPause, so it tells whether the activity is in the foreground.
     */
    protected var isActive: Boolean = false
    /**
     * The same reference object is added to and removed from ActivityCollector, so both calls
     * refer to one entry; being lateinit, onDestroy relies on onCreate having run.
     */
    private lateinit var weakRefActivity: WeakReference<Activity>

    private var isWifi: Boolean = false

    protected var loading: ProgressBar? = null
    /**
     * Each of these three views stays null until its ViewStub is first inflated, and is then
     * reused.
     */
    private var noContentView: View? = null
    private var badNetworkView: View? = null         // 网络错误界面
    private var loadErrorView: View? = null         // 加载失败界面

    var toolbar: Toolbar? = null

    /**
     * Each read goes to SharedUtil under the "wifi" key with a default of false and refreshes
     * isWifi; each write saves first, then updates the cache.
     */
    var wifi: Boolean
        get() {
            isWifi = SharedUtil.read("wifi", false)
            return isWifi
        }
        set(iswifi) {
            SharedUtil.save("wifi", iswifi)
            this.isWifi = iswifi
        }

    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        weakRefActivity = WeakReference(this)
        ActivityCollector.add(weakRefActivity)
        // Pairs with unregister in onDestroy; the @Subscribe method onMessageEvent gives EventBus
        // a subscriber method to register.
        EventBus.getDefault().register(this)
        ARouter.getInstance().inject(this)
    }

    override fun onResume() {
        super.onResume()
        isActive = true
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    override fun onDestroy() {
        super.onDestroy()
        activity = null
        ActivityCollector.remove(weakRefActivity)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only the resource-id overload is overridden, so setting a View directly does not run
     * setupViews.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setupViews()
    }

    /**
     * 完成视图操作
     */
    protected open fun setupViews() {
        // Stays null when the layout has no R.id.loading, and the loading callbacks then change
        // nothing; overrides should call super to keep it bound.
        loading = findViewById<ProgressBar>(R.id.loading)
    }

    /**
     * 配置toolbar
     */
    protected fun setupToolbar() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // The Up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        actionBar?.setDisplayHomeAsUpEnabled(true)


    }

    /**
     * 沉浸式状态栏
     */
    protected fun transparentStatusBar() {
        // On Lollipop and later, LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the
        // status bar, which is then made transparent; older versions are left unchanged.
        if (AndroidVersion.hasLollipop()) {
            val decorView = window.decorView
            val option =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * 隐藏软键盘
     */
    fun hideSoftKeyboard() {
        try {
            val currentFocus = currentFocus
            // The window token comes from the focused view, so nothing is hidden when no view has
            // focus; exceptions are logged rather than thrown.
            if (currentFocus != null) {
                val windowToken = currentFocus.windowToken
                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        } catch (e: Exception) {
            MyLog.Logd("BaseActivity hideSoftKeyboard exception " + e.message)
        }

    }


    /**
     * 弹出软件盘
     * @param editText
     */
    fun showSoftKeyboard(editText: NoPasteEditText?) {
        // A null field does nothing; focus is requested first so the input method targets this
        // field, and flag 0 asks for no special behaviour.
        if (editText != null) {
            try {
                editText.requestFocus()
                val inputManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(editText, 0)
            } catch (e: Exception) {
                MyLog.Logd("BaseActivity hideSoftKeyboard exception " + e.message)
            }

        }
    }

    /**
     * 显示加载失败界面
     */
    protected fun showLoadErrorView(tip: String) {
        // On later calls the view is only made visible again, so the new tip is ignored and the
        // text from the first inflation stays.
        if (loadErrorView != null) {
            loadErrorView?.visibility = View.VISIBLE
            return
        }
        // When the layout has no stub with this id nothing is shown and the field stays null, so
        // the next call looks the stub up again.
        val errorViewInflate = findViewById<View>(R.id.loadErrorView) as ViewStub?
        if (errorViewInflate != null) {
            loadErrorView = errorViewInflate.inflate()
            val loadErrorText = loadErrorView?.findViewById<TextView>(R.id.loadErrorText)
            loadErrorText?.text = tip
        }
    }

    /**
     * 显示网络异常界面
     *
     * @param listener 网络异常界面点击事件
     */
    protected fun showBadNetworkView(listener: View.OnClickListener) {
        // The listener is attached only on first inflation; later calls ignore the listener they
        // are given.
        if (badNetworkView != null) {
            badNetworkView?.visibility = View.VISIBLE
            return
        }
        val badNetworkViewInflate = findViewById<View>(R.id.badNetworkView) as ViewStub?
        if (badNetworkViewInflate != null) {
            badNetworkView = badNetworkViewInflate.inflate()
            val badNetworkRootView =
                badNetworkView?.findViewById<View>(R.id.badNetworkRootView)
            badNetworkRootView?.setOnClickListener(listener)
        }
    }

    /**
     * 显示没有内容界面
     */
    protected fun showNoContentView(tip: String) {
        // As with the load error view, a second call only makes the view visible and keeps the
        // first tip.
        if (noContentView != null) {
            noContentView?.visibility = View.VISIBLE
            return
        }
        val errorViewInflate = findViewById<View>(R.id.noContentView) as ViewStub?
        if (errorViewInflate != null) {
            noContentView = errorViewInflate.inflate()
            val loadErrorText = noContentView?.findViewById<TextView>(R.id.noContentText)
            loadErrorText?.text = tip
        }
    }

    /**
     * All three overloads share noContentView, so whichever inflates it first decides the text,
     * image and button; later calls of any overload only make it visible.
     */
    protected fun showNoContentView(
        tip: String,
        @DrawableRes pic: Int
    ) {
        if (noContentView != null) {
            noContentView?.visibility = View.VISIBLE
            return
        }
        val errorViewInflate = findViewById<View>(R.id.noContentView) as ViewStub?
        if (errorViewInflate != null) {
            noContentView = errorViewInflate.inflate()
            val loadErrorText = noContentView?.findViewById<TextView>(R.id.noContentText)
            val image: ImageView? = noContentView?.findViewById(R.id.noContentImage)
            Glide.with(activity!!)
                .load(pic)
                .into(image!!)
            loadErrorText?.text = tip
        }
    }

    /**
     * 显示没有内容界面
     */
    fun showNoContentView(
        tip: String,
        @DrawableRes pic: Int,
        butContent: String,
        onclick: OnItemViewClickListener<Int>
    ) {
        // Beyond the image and tip, this overload shows the tvOrderCourse button with a gray
        // rounded background and green text.
        if (noContentView != null) {
            noContentView?.visibility = View.VISIBLE
            return
        }
        val errorViewInflate = findViewById<View>(R.id.noContentView) as ViewStub?
        if (errorViewInflate != null) {
            noContentView = errorViewInflate.inflate()
            val loadErrorText = noContentView?.findViewById<TextView>(R.id.noContentText)
            val image: ImageView? = noContentView?.findViewById(R.id.noContentImage)
            val tv = noContentView!!.findViewById<TextView>(R.id.tvOrderCourse)
            tv.setBackground(getDrawable(R.drawable.bg_btn_gray_r20))
            tv.setTextColor(getColor(R.color.text_00B07F))
            Glide.with(activity!!)
                .load(pic)
                .into(image!!)
            loadErrorText?.text = tip
            tv.text = butContent
            tv.visibility = View.VISIBLE
            tv.setOnClickListener {
                // The view has a single button, so the listener always receives position 0.
                onclick.onItemViewClick(0)
            }
        }
    }


    /**
     * Each hide method does nothing until its view has been inflated.
     */
    protected fun hideLoadErrorView() {
        loadErrorView?.visibility = View.GONE
    }

    fun hideNoContentView() {
        noContentView?.visibility = View.GONE
    }

    protected fun hideBadNetworkView() {
        badNetworkView?.visibility = View.GONE
    }

    /**
     * 显示ProgressDialog
     *
     * @param title   ProgressDialog的标题
     * @param message ProgressDialog的内容
     */
    fun showProgressDialog(title: String?, message: String) {
        // Title and message are applied only when the dialog is created, so later calls show it
        // again with the first text; it cannot be cancelled by the user.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            if (title != null) {
                progressDialog?.setTitle(title)
            }
            progressDialog?.setMessage(message)
            progressDialog?.setCancelable(false)
        }
        progressDialog?.show()
    }

    /**
     * 关闭ProgressDialog
     */
    fun closeProgressDialog() {
        // Does nothing when no dialog has been created or it is already hidden.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Starting a load clears all three state views so only the progress bar is visible.
     */
    override fun startLoading() {
        loading?.visibility = View.VISIBLE
        hideBadNetworkView()
        hideNoContentView()
        hideLoadErrorView()
    }

    override fun loadFinished() {
        loading?.visibility = View.GONE
    }

    /**
     * The message is unused here; only the progress bar is hidden.
     */
    override fun loadFailed(msg: String?) {
        loading?.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(messageEvent: MessageEvent) {
        // Only NetworkChangeEvent is handled and other MessageEvent types are ignored; overrides
        // should call super to keep NO_NETWORK updated.
        when (messageEvent) {
            is NetworkChangeEvent -> {
                NO_NETWORK = messageEvent.networkChange
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        TODO("Not yet implemented")
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        TODO("Not yet implemented")
    }

    companion object {
        private const val TAG = "BaseActivity"
    }

    /**
     * Forces font scale 1 on this activity's Resources so sp sizes ignore the system text size
     * setting.
     */
    protected fun initFontScale() {
        val res = resources
        val configuration = res.configuration
        configuration.fontScale = 1f //1 设置正常字体大小的倍数

        val dm = DisplayMetrics()
        // Metrics come from the default display so scaledDensity is rebuilt from the real screen
        // density.
        windowManager.defaultDisplay.getMetrics(dm)
        // scaledDensity follows the forced fontScale. For example, density 3.0 at scale 1 gives
        // 3.0, so 10sp draws as 30px.
        dm.scaledDensity = res.configuration.fontScale * dm.density
        res.updateConfiguration(configuration, dm)
    }


}
