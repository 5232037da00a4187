/*
 * Gives fragments a loading spinner and three placeholder views (load error, bad network, no
 * content) shown over a root view that a subclass must pass in through onCreateView(view) before
 * any show call can work. Each placeholder is inflated from a ViewStub the first time it is shown.
 * After that, the first three show methods just make the cached view visible again, while the
 * five-argument showNoContentView rebinds its text, image and click handler on each call.
 * startLoading hides all placeholders and shows the spinner; loadFinished and loadFailed hide the
 * spinner. The fragment registers with EventBus once its activity exists and stores network-change
 * events in a shared preference under "wifi".
 */
package com.belvibex.runtimelibrary

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.event.GoMianActicityFragmentEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.NetworkChangeEvent
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.SharedUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.alibaba.android.arouter.launcher.ARouter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseFragment : Fragment(), RequestLifecycle, OnRefreshLoadMoreListener {

    /**
     * Set by onCreateView(view). While it is null, each show method does nothing and no stub is
     * looked up.
     */
    protected var rootView: View? = null

    /**
     * Found by R.id.loading in onCreateView and may be null if the layout lacks it; the spinner
     * toggles check for null before use.
     */
    protected var loading: ProgressBar? = null
    /**
     * These fields stay null until the matching ViewStub is inflated. A stub can inflate only once
     * and is removed from the hierarchy by inflate(), so the inflated view is kept here for later
     * visibility toggles.
     */
    private var loadErrorView: View? = null
    private var badNetworkView: View? = null
    private var noContentView: View? = null
    private var isWifi = false

    /**
     * 显加载失败的view
     *
     * @param tip
     */
    protected fun showLoadErrorView(tip: String) {
        // Only the first call applies tip; later calls show the cached view with the text it
        // already has.
        if (loadErrorView != null) {
            loadErrorView!!.visibility = View.VISIBLE
        } else {
            if (rootView != null) {
                val stub = rootView!!.findViewById<ViewStub>(R.id.loadErrorView)
                if (stub != null) {
                    loadErrorView = stub.inflate() as View?



                    val texterror = if (loadErrorView != null) loadErrorView!!.findViewById<View>(R.id.loadErrorText) as TextView? else null
                    texterror?.setText(tip)

                }
            }
        }
    }

    /**
     * 显示没有数据网络
     *
     * @param listener
     */
    protected fun showBadNetworkView(listener: View.OnClickListener) {
        // The listener is attached only when the view is first inflated, so later calls keep the
        // first listener.
        if (badNetworkView != null) {
            badNetworkView!!.visibility = View.VISIBLE
        } else {
            if (rootView != null) {
                val stub = rootView!!.findViewById<ViewStub>(R.id.badNetworkView)
                if (stub != null) {


                    badNetworkView = stub.inflate()


                    val rootlayout = if (badNetworkView != null) badNetworkView!!.findViewById<View>(R.id.badNetworkRootView) else null


                    val ivChongshi = if (badNetworkView != null) badNetworkView!!.findViewById<View>(R.id.ivChongshi) as ImageView? else null


                    // The retry image is the one click target wired here; what a retry does is
                    // left to the caller's listener.
                    ivChongshi?.setOnClickListener(listener)


                }
            }
        }
    }

    /**
     * 显示没有数据View
     *
     * @param tip
     */
    protected fun showNoContentView(tip: String) {
        // All three overloads share noContentView, so whichever one inflates it first fixes its
        // text and button state, and the plain overloads only reveal it later.
        if (noContentView != null) {
            noContentView!!.visibility = View.VISIBLE
        } else {
            if (rootView != null) {
                val stub = rootView!!.findViewById<ViewStub>(R.id.noContentView)
                if (stub != null) {
                    noContentView = stub.inflate() as View?

                    val noContentText = if (noContentView != null) noContentView!!.findViewById<View>(R.id.noContentText) as TextView? else null

                    noContentText?.setText(tip)

                }
            }
            MyLog.Logd("5555")
        }
    }

    /**
     * 显示没有数据View
     *
     * @param tip
     */
    protected fun showNoContentView(tip: String, btn: String, type: Int) {
        if (noContentView != null) {
            noContentView!!.visibility = View.VISIBLE
        } else {
            if (rootView != null) {
                val stub = rootView!!.findViewById<ViewStub>(R.id.noContentView)
                if (stub != null) {
                    noContentView = stub.inflate()

                    val noContentText = if (noContentView != null) noContentView!!.findViewById<View>(R.id.noContentText) as TextView? else null

                    val tvOrderCourse = if (noContentView != null) noContentView!!.findViewById<View>(R.id.tvOrderCourse) as TextView? else null

                    noContentText?.setText(tip)
                    tvOrderCourse?.setText(btn)
                    // The button is made visible here, while the one-argument overload leaves it
                    // as the layout defines it.
                    tvOrderCourse?.setVisibility(View.VISIBLE)
                    tvOrderCourse?.setOnClickListener(object : View.OnClickListener {

                        override fun onClick(v: View) {

                            // Login is checked when the button is tapped, not at inflation. Type 1
                            // opens the main activity route and then posts
                            // GoMianActicityFragmentEvent(2); any other type posts
                            // GoMianActicityFragmentEvent(0) without navigating.
                            if (Zsb.isLogin()) {
                                if (type == 1) {
                                    ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                                    EventBus.getDefault().post(GoMianActicityFragmentEvent(2))
                                } else {
                                    EventBus.getDefault().post(GoMianActicityFragmentEvent(0))
                                }

                            } else {
                                LoginUtil.showLoginTip()
                            }


                        }
                    })

                }
            }
            MyLog.Logd("5555")
        }
    }

    /**
     * 显示没有数据View
     */
    protected fun showNoContentView(tip: String, btn: String, type: Int, pic: Int, onclick: OnItemViewClickListener<Int>) {
        // An already inflated view is rebound with new text, image and listener. This branch does
        // not set the button visible and keeps whatever background and colour an earlier call gave
        // it.
        if (noContentView != null) {
            noContentView!!.visibility = View.VISIBLE

            val noContentText = if (noContentView != null) noContentView!!.findViewById<View>(R.id.noContentText) as TextView? else null
            val noContentbtn = if (noContentView != null) noContentView!!.findViewById<View>(R.id.tvOrderCourse) as TextView? else null

            val noContentImage = if (noContentView != null) noContentView!!.findViewById<View>(R.id.noContentImage) as ImageView? else null
            // The fragment must be attached, and the layout must contain all three ids, otherwise
            // the !! operators throw.
            Glide.with(activity!!).load(pic).into(noContentImage!!)

            noContentText!!.setText(tip)
            noContentbtn!!.setText(btn)

            noContentbtn.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    if (Zsb.isLogin()) {
                        onclick.onItemViewClick(type)
                    } else {
                        LoginUtil.showLoginTip()
                    }


                }
            })
        } else {
            if (rootView != null) {
                val stub = rootView!!.findViewById<ViewStub>(R.id.noContentView)
                if (stub != null) {
                    noContentView = stub.inflate()

                    val noContentText = if (noContentView != null) noContentView!!.findViewById<View>(R.id.noContentText) as TextView? else null
                    val noContentbtn = if (noContentView != null) noContentView!!.findViewById<View>(R.id.tvOrderCourse) as TextView? else null

                    val noContentImage = if (noContentView != null) noContentView!!.findViewById<View>(R.id.noContentImage) as ImageView? else null
                    Glide.with(activity!!).load(pic).into(noContentImage!!)

                    noContentText!!.setText(tip)
                    noContentbtn!!.setText(btn)
                    noContentbtn.setVisibility(View.VISIBLE)

                    // Styling is fixed once, at inflation, from the login state. Logged in with
                    // type 2 gives a green button with white text, and any other type gives a gray
                    // one. Logged out shows a fixed login label in the gray style, so type 2 while
                    // logged out is still gray.
                    if (Zsb.isLogin()) {

                        if (type == 2) {
                            noContentbtn.text = btn
                            noContentbtn.background = context!!.getDrawable(R.drawable.bg_btn_green_r20)
                            noContentbtn.setTextColor(context!!.getColor(R.color.white))
                        } else {
                            noContentbtn.text = btn
                            noContentbtn.background = context!!.getDrawable(R.drawable.bg_btn_gray_r20)
                            noContentbtn.setTextColor(context!!.getColor(R.color.text_00B07F))
                        }

                    } else {

                        noContentbtn.text = "去登录"

                        noContentbtn.background = context!!.getDrawable(R.drawable.bg_btn_gray_r20)
                        noContentbtn.setTextColor(context!!.getColor(R.color.text_00B07F))
                    }


                    // The click rechecks login, so the label chosen above may be out of date but
                    // the action is still guarded.
                    noContentbtn.setOnClickListener(object : View.OnClickListener {

                        override fun onClick(v: View) {
                            if (Zsb.isLogin()) {
                                onclick.onItemViewClick(type)
                            } else {
                                LoginUtil.showLoginTip()
                            }


                        }
                    })
                }
            }
            MyLog.Logd("5555")
        }
    }

    /**
     * 隐藏加载失败的View
     */
    protected fun hideLoadErrorView() {
        // The hide methods do nothing until the matching show method has inflated the view.
        if (loadErrorView != null) {
            loadErrorView!!.visibility = View.GONE
        }
    }

    /**
     * 隐藏没有数据的View
     */
    protected fun hideNoContentView() {
        if (noContentView != null) {
            noContentView!!.visibility = View.GONE
        }
    }

    /**
     * 隐藏网络断开的View
     */
    protected fun hideBadNetworkView() {
        if (badNetworkView != null) {
            badNetworkView!!.visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The isRegistered check prevents EventBus from throwing on a second registration if
        // onActivityCreated runs again on this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * This is not the framework's onCreateView override. Subclasses call it with their inflated
     * layout, and it returns that same view so they can return it from their own onCreateView.
     */
    fun onCreateView(view: View): View {
        this.rootView = view
        this.loading = view.findViewById<View>(R.id.loading) as ProgressBar?
        return view
    }

    /**
     * Clears every placeholder so a new request starts from a bare screen. If loading is null,
     * only the hides run.
     */
    override fun startLoading() {
        if (loading != null) {
            loading!!.visibility = View.VISIBLE
        }
        hideBadNetworkView()
        hideNoContentView()
        hideLoadErrorView()
    }

    override fun loadFinished() {
        if (loading != null) {
            loading!!.visibility = View.GONE
        }

    }

    /**
     * msg is not used. Only the spinner is hidden; no error view is shown here.
     */
    override fun loadFailed(msg: String?) {
        if (loading != null) {
            loading!!.visibility = View.GONE
        }

    }


    /**
     * Reads the preference directly without updating the isWifi field. Like getWifi, it returns
     * false when nothing has been saved.
     */
    fun getisWifi(): Boolean {

        return SharedUtil.read("wifi", false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        TODO("Not yet implemented")
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        TODO("Not yet implemented")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(messageEvent: MessageEvent) {
        if (messageEvent is NetworkChangeEvent) {
            // Any value other than 0 counts as wifi, so both 1 and -1 store true.
            if (messageEvent.networkChange == 0) {
                setWifi(false)

            } else {
                setWifi(true)
            }
        }

    }

    /**
     * The preference is written along with the field, so getWifi, which reloads from preferences,
     * returns the same value.
     */
    fun setWifi(iswifi: Boolean) {
        SharedUtil.save("wifi", iswifi)
        this.isWifi = iswifi
    }

    fun getWifi(): Boolean {
        isWifi = SharedUtil.read("wifi", false)
        return isWifi
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration made in onActivityCreated.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 固定字体缩放为 0.5
     */
    protected fun initFontScale() {
        val resources = resources
        val configuration = resources.configuration
        // A fixed scale of 0.5 overrides the system font setting. For example, with density 3.0
        // the scaledDensity becomes 1.5, so 16sp draws as 24px instead of 48px. The fragment must
        // be attached, because activity!! throws otherwise.
        configuration.fontScale = 0.5f
        val metrics = DisplayMetrics()
        val w = activity!!.windowManager
        val d = w.defaultDisplay
        d.getMetrics(metrics)
        metrics.scaledDensity = configuration.fontScale * metrics.density
        resources.updateConfiguration(configuration, metrics)
    }
}
