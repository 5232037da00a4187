/*
 * Hosts a course video screen with a player on top and a two-tab pager (details and comments)
 * below, configured from route-injected beans, title and url. onCreate builds the pager, adds the
 * PlayerFragment, then resolves a state number that decides whether the exchange views show or the
 * player gets the url. Exchange clicks open a popup; a confirmed exchange posts an encrypted
 * request, and success comes back as a CourseDetailSignEvent that unlocks playback. VideoTimer is
 * driven by the player callbacks, and its count is uploaded as watch time on completion or on back
 * while playing.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.eduol.wxapi.WXPayClient
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.ui.course.model.VideoListBean
import com.belvibex.questionlibrary.ui.courseinfo.model.CourseVideoDataBean
import com.belvibex.questionlibrary.ui.player.VideoTimer
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.CourseDetailSignEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.player.PlayerFragment
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.runtimelibrary.util.SharedUtil
import com.belvibex.runtimelibrary.util.dialog.ShareDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.prilanor.umeng.UmengClient

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_detail_comment.*

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

/**
 * 视频详情
 */
class CourseDeatailCommentActivity : BaseActivity(), PlayerFragment.OnPlayerListener {
    @JvmField
    var courseVideo: CourseVideoDataBean? = null

    @JvmField
    var videoListBean: VideoListBean? = null

    @JvmField
    var title = ""

    @JvmField
    var url = ""

    /**
     * Set when initData gets past its url check and reset to 0 in onDestroy.
     */
    private var enterTime: Long = 0
    private lateinit var pagerAdapter: CourseInfoActivity.Adapter
    private var courseDetailFragment: CourseDetailFragment? = null
    private var courseCommentFragment: CourseCommentFragment? = null
    private var currentPagerPosition = 0
    private var itemId = 0
    private var playerFragment: PlayerFragment? = null

    /**
     * Counts watch time. It starts in initPlayerFragment, is restarted, paused and resumed by the
     * player callbacks, and is read as watchTime by saveTimer.
     */
    private val videoTimer = VideoTimer()
    /**
     * 0 means not yet resolved; initData fills it once from videoListBean, or from courseVideo if
     * that is null, and keeps the value on later calls.
     */
    private var state = 0
    /**
     * Holds the subscription from signCourse(data) so onDestroy can dispose a request still in
     * flight.
     */
    private var signDisposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_comment)
        // Landscape adds fullscreen and no-limits window flags and hides the title bar; portrait
        // clears both flags. Other orientation values change neither.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //隐藏状态栏
            val uiFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN
            val lp = window.attributes
            lp.flags = lp.flags or uiFlags
            window.attributes = lp
            //布局不受屏幕边界限制
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            rlCourseTitle.visibility = View.GONE
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            run {
                val attrs = window.attributes
                attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                window.attributes = attrs
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }
        }
        // The order is needed: initData dereferences playerFragment with !! for states 4 and 5, so
        // initPlayerFragment has to run before it.
        setupViewPager(viewPager)
        tabs.setupWithViewPager(viewPager)
        tabs.addOnTabSelectedListener(tabSelectedListener)
        initPlayerFragment()
        initData()
        initListener()
    }

    private fun initListener() {
        // Titles over 12 characters are cut; a 15-character title shows its first 12 characters
        // plus "...", 15 in all.
        if (!TextUtils.isEmpty(title) && title.length > 12)
            titleTextView.text = title.substring(0, 12) + "..."
        else
            titleTextView.text = title
        backImageView.setOnClickListener {
            // Uploads the timer count only if the player is playing, preferring courseVideo's id
            // over videoListBean's, the opposite order from initData. The upload is not awaited
            // before finish.
            if (playerFragment!!.isPlay) {
                if (courseVideo != null) {
                    saveTimer(courseVideo!!.id, 0, videoTimer.count)
                } else if (videoListBean != null) {
                    saveTimer(videoListBean!!.id, 0, videoTimer.count)
                }
            }
            finish()
        }
        // Opens the share dialog with an empty title and description, picture type 3 and a
        // mini-program page path.
        rightImageView.setOnClickListener {
            shareDialog(
                "",
                3, "pages/member/myCourse/video/page"
            )
        }
        kefuTextView.setOnClickListener {
            WXPayClient.showMiniProgram(
                activity,
                "pages/home/jiaoliuqun/page"
            )
        }
        // The same checks as the rlSignVideo click below: only courseVideo is looked at, so a
        // screen opened with just videoListBean does nothing here.
        tvBuy.setOnClickListener {
            // 仅状态为 6 或 1 时可兑换
            if (courseVideo?.state == 6 || courseVideo?.state == 1) {
                // The null-safe comparison above is false when courseVideo is null, so these !!
                // calls run only with it set. A creditPrice of 0 or less shows nothing; a
                // logged-out user gets the login tip instead of the popup.
                if (courseVideo!!.creditPrice > 0) {
                    if (Zsb.isLogin()) {
                        showPop(1, courseVideo!!.creditPrice, courseVideo!!)
                    } else {
                        LoginUtil.showLoginTip()
                    }
                }
            }
        }
        // Logged-in users go to the task route; others get the login tip.
        llGrade.setOnClickListener {
            if (Zsb.isLogin()) {
                ARouter.getInstance()
                    .build("/userlibrary/taskactivitynew")
                    .navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }
        rlSignVideo.setOnClickListener {
            // 仅状态为 6 或 1 时可兑换
            if (courseVideo?.state == 6 || courseVideo?.state == 1) {
                if (courseVideo!!.creditPrice > 0) {
                    if (Zsb.isLogin()) {
                        showPop(1, courseVideo!!.creditPrice, courseVideo!!)
                    } else {
                        LoginUtil.showLoginTip()
                    }
                }
            }
        }
    }

    private fun shareDialog(content: String, type: Int, url: String) {
        ShareDialog.Builder(activity, false).setmShareTitle(content).setmShareDescription(
            content
        ).setShareLogo(R.mipmap.icon_app_logo).setmPictureType(type)
            .setmShareMinipath(url).show()
        SharedUtil.shareInterface()
    }

    private fun shareMiNi(path: String) {
        UmengClient.share(activity, 0, path, "", "")
    }

    @SuppressLint("NewApi")
    private fun initPlayerFragment() {
        videoTimer.startTimer()
        // Sizes the player box to 16:9 of the screen width. Integer division goes first, so 1080
        // gives 1080 / 16 = 67, then 67 * 9 = 603 instead of 607.5.
        flCourseDetailPlayer.layoutParams.height = getScreenWidth() / 16 * 9
        flCourseDetailPlayer.requestLayout()
        if (playerFragment != null) {
            playerFragment = null
        }
        // The fragment reports back through the OnPlayerListener methods of this activity. It is
        // added with an async commit, so its views may not exist yet when initData sets url and
        // title.
        playerFragment = PlayerFragment(2,this)
        supportFragmentManager.beginTransaction().add(
            R.id.flCourseDetailPlayer,
            playerFragment!!
        ).commit()
    }

    private fun initData() {
        // An empty url leaves state, the sign views and enterTime untouched and gives the player
        // nothing to play.
        if (url == "") {
            return
        }
        if (state == 0) {
            if (videoListBean != null) {
                state = videoListBean!!.state
            } else {
                if (courseVideo != null) {
                    state = courseVideo!!.state
                }
            }
        }
        // States 6 and 1 show the exchange views and give the player no url. States 4 and 5 hide
        // them and pass url and title to the player. Any other value leaves the views as the
        // layout defines them.
        when (state) {
            6, 1 -> {
                rlSignVideo.visibility = View.VISIBLE
                llSignCourseVideo.visibility = View.VISIBLE
            }
            4, 5 -> {
                rlSignVideo.visibility = View.GONE
                llSignCourseVideo.visibility = View.GONE
                playerFragment!!.url = url
                playerFragment!!.title = title
            }
        }
        enterTime = System.currentTimeMillis()
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // videoListBean's itemId wins over courseVideo's; with neither set, itemId stays 0 and
        // both tab fragments are built with 0.
        if (videoListBean != null) {
            itemId = videoListBean!!.itemId
        } else {
            if (courseVideo != null) {
                itemId = courseVideo!!.itemId
            }
        }
        courseDetailFragment = CourseDetailFragment(itemId)
        courseCommentFragment = CourseCommentFragment(itemId)
        pagerAdapter = CourseInfoActivity.Adapter(supportFragmentManager)
        pagerAdapter.addFragment(
            courseDetailFragment!!,
            "详情"
        )
        pagerAdapter.addFragment(
            courseCommentFragment!!,
            "评论"
        )
        viewPager.adapter = pagerAdapter
        // Only two pages exist, so a limit of 3 keeps both fragments alive when the user switches
        // tabs.
        viewPager.offscreenPageLimit = 3
        currentPagerPosition = 0
        if (currentPagerPosition < 0 || currentPagerPosition >= pagerAdapter.count) {
            currentPagerPosition = 0
        }
        viewPager.currentItem = currentPagerPosition
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                currentPagerPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }
        })
    }

    /**
     * Lazy so it is built on first use in onCreate, after the layout and its viewPager exist. The
     * ViewPagerOnTabSelectedListener base switches the pager page on tab selection.
     */
    private val tabSelectedListener by lazy {
        object : TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                super.onTabReselected(tab)
                if (tab != null) {
                    with(pagerAdapter) { getItem(tab.position) }
                }
                println("on tab onTabReselected ${tab?.position}")
            }
        }
    }

    private fun buyCourse() {
        val map: HashMap<String, String> = HashMap(15)
        map["provinceId"] = Zsb.cityId.toString()
        ServiceCreator.create(QuestionApi::class.java)
            .exchangeCourse(map)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : io.reactivex.Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("exchangeCourse onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("exchangeCourse onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("exchangeCourse onNext is ${Gson().toJson(t)}")
                    "兑换成功".showToastOnUiThread()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("exchangeCourse onError is ${Gson().toJson(e)}")
                }

            })
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getScreenWidth(): Int {
        // On API 17 and later getRealSize includes the system bars, so the width is the full
        // physical width in the current orientation.
        val wm = Zsb.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm?.let { windowManager ->
            with(windowManager) {
                Point().also {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // 包含系统栏
                        defaultDisplay.getRealSize(it)
                    } else {
                        // 不包含系统栏
                        defaultDisplay.getSize(it)
                    }
                }.also {
                    return it.x
                }
            }
        }
        return -1
    }

    private fun signCourse(
        chapterId: Int,
        creditPrice: Int,
        i: Int,
        itemId: Int,
        state: Int,
        subCourseId: Int,
        validDay: Int
    ) {
        val map = HashMap<String, Any>()
        map["chapterId"] = chapterId.toString()
        map["creditPrice"] = creditPrice.toString()
        map["duration"] = ""
        map["exchangeWay"] = "1"
        map["id"] = i.toString()
        map["itemId"] = itemId.toString()
        map["state"] = state.toString()
        map["subCourseId"] = subCourseId.toString()
        map["validDay"] = validDay.toString()
        ServiceCreator.create(QuestionApi::class.java)
            .exchangeVideo(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : io.reactivex.Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("exchangeCourse onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("exchangeCourse onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("exchangeCourse onNext is ${Gson().toJson(t)}")
                    "兑换成功".showToastOnUiThread()
                    initData()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("exchangeCourse onError is ${Gson().toJson(e)}")
                }

            })
    }


    /**
     * Uploads the final count for courseVideo, or else videoListBean, then stops the timer; with
     * neither bean set, only the stop happens.
     */
    override fun onComplete() {
        MyLog.Logd("player onComplete is " + videoTimer.count)
        if (courseVideo != null) {
            saveTimer(courseVideo!!.id, 0, videoTimer.count)
        } else if (videoListBean != null) {
            saveTimer(videoListBean!!.id, 0, videoTimer.count)
        }
        videoTimer.stopTimer()
    }

    /**
     * Resets the count when a video becomes ready and lets it run, so watch time is measured from
     * playback start rather than from screen entry.
     */
    override fun onPrepared() {
        MyLog.Logd("player onPrepared is " + videoTimer.count)
        videoTimer.reStartTimer()
        videoTimer.pauseTimer(false)
    }

    /**
     * Pausing the player pauses the timer; onVideoResume below unpauses it, so paused time is not
     * counted.
     */
    override fun onVideoPause() {
        MyLog.Logd("player onVideoPause is " + videoTimer.count)
        videoTimer.pauseTimer(true)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onVideoResume() {
        MyLog.Logd("player onVideoResume is " + videoTimer.count)
        videoTimer.pauseTimer(false)
    }

    override fun onShareButton() {

    }

    /**
     * Sends id, lastTime and watchTime as integers, unlike the exchange maps whose values are
     * strings, after passing them through CommonEncryptionUtils.getEncryptionMap. Shared by the
     * back button and onComplete, which both pass lastTime 0.
     */
    private fun saveTimer(id: Int, lastTime: Int, watchTime: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["lastTime"] = lastTime
        map["watchTime"] = watchTime
        ServiceCreator.create(QuestionApi::class.java)
            .saveUserVideoWatchRecord(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : io.reactivex.Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("exchangeCourse onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("exchangeCourse onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("exchangeCourse onNext is time $watchTime")
                    "上传成功".showToastOnUiThread()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("exchangeCourse onError is ${Gson().toJson(e)}")
                }

            })
    }

    class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val mFragments: MutableList<Fragment> = ArrayList()
        private val mFragmentTitles: MutableList<String> = ArrayList()

        fun addFragment(fragment: Fragment, title: String) {
            mFragments.add(fragment)
            mFragmentTitles.add(title)
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitles[position]
        }

    }

    /**
     * Shows CourseInfoPop with the price as text. Type 1 is used from the exchange clicks; type 2
     * with price 0 is shown after a failed exchange.
     */
    private fun showPop(type: Int, creditPrice: Int, data: CourseVideoDataBean) {
        XPopup.Builder(this@CourseDeatailCommentActivity).asCustom(
            CourseInfoPop(
                this@CourseDeatailCommentActivity,
                type,
                creditPrice.toString(),
                object : OnItemViewClickListener<Int> {
                    override fun onItemViewClick(position: Int) {
                        // Position 1 confirms the exchange with the given bean; any other position
                        // opens the task page.
                        if (position == 1) {
                            signCourse(data)
                        } else {
                            ARouter.getInstance()
                                .build("/userlibrary/taskactivitynew")
                                .navigation()
                        }
                    }
                }
            )
        ).show()
    }

    /**
     * Builds the exchange request from the bean's fields as strings, with duration empty and
     * exchangeWay "1", encrypts the map and posts it. The visible result arrives as a
     * CourseDetailSignEvent instead of a direct view update.
     */
    private fun signCourse(data: CourseVideoDataBean) {
        val map = HashMap<String, Any>()
        map["chapterId"] = data.chapterId.toString()
        map["creditPrice"] = data.creditPrice.toString()
        map["duration"] = ""
        map["exchangeWay"] = "1"
        map["id"] = data.id.toString()
        map["itemId"] = data.itemId.toString()
        map["state"] = data.state.toString()
        map["subCourseId"] = data.subCourseId.toString()
        map["validDay"] = data.validDay.toString()
        ServiceCreator.create(QuestionApi::class.java)
            .exchangeVideo(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : io.reactivex.Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("exchangeCourse onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("exchangeCourse onSubscribe")
                    // Kept so onDestroy can cancel the request if the screen closes before the
                    // reply.
                    signDisposable = d
                }

                override fun onNext(t: String) {
                    MyLog.Logd("exchangeCourse onNext is ${Gson().toJson(t)}")
                    // Unlocking playback is left to onMessageEvent, which receives this event on
                    // delivery.
                    EventBus.getDefault().post(CourseDetailSignEvent(0))
                    "兑换成功".showToastOnUiThread()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("exchangeCourse onError is ${Gson().toJson(e)}")
                    "兑换失败${e.message}".showToastOnUiThread()
                    // Reopens the popup in type 2; courseVideo is non-null here because only the
                    // exchange clicks lead to this method, and they check it first.
                    showPop(2, 0, courseVideo!!)
                }

            })
    }

    /**
     * Stops the timer and disposes any pending exchange request; watch-time uploads are not
     * disposed and may still finish.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoTimer?.stopTimer()
        signDisposable?.dispose()
        enterTime = 0
        playerFragment?.also {

        }
    }

    /**
     * On a successful exchange, hides the exchange views and starts the video from the injected
     * url and title without waiting for initData.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        when (messageEvent) {
            is CourseDetailSignEvent -> {
                rlSignVideo.visibility = View.GONE
                llSignCourseVideo.visibility = View.GONE
                playerFragment!!.url = url
                playerFragment!!.mvpPlayer.setUp(url, true,title )
                playerFragment!!.mvpPlayer.startPlayLogic()
            }
        }
    }
}
