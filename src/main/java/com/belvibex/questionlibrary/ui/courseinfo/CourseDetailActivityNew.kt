/*
 * Shows one course's details and lets the user buy it with money or exchange credits for it. The
 * course object and the typeCredits flag come from intent extras and must be set before onCreate,
 * because initView dereferences the course throughout; a typeCredits of 1 switches the price area
 * to credit mode. A two-page ViewPager, linked to the XTabLayout, holds the description and
 * catalogue fragments. An exchange calls the QuestionApi exchangeItem endpoint. On success it
 * marks the course state 2, refreshes the bottom bar through initState and reloads the cached
 * credit balance into Zsb.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.androidkun.xtablayout.XTabLayout
import com.bumptech.glide.Glide
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.ErrorHandle
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.CourseDetailSignEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.model.FollwersRow
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.runtimelibrary.pop.IntegralExchangPop
import com.belvibex.runtimelibrary.pop.IntegralNoPop
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToast
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_course_detail_new.*
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

class CourseDetailActivityNew : BaseActivity() {

    /**
     * Filled from the route extra of the same name. Every screen method reads it with !!, so a
     * launch without it fails at the first access in initView.
     */
    @JvmField
    var selectCourseCourse: SelectCourseNew? = null

    /**
     * Pricing mode read from the intent. The default 0 remains when the extra is missing, which
     * selects the cash layout.
     */
    @JvmField
    var typeCredits: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail_new)
        initView()

    }

    private fun initView() {
        // Runs before any listener is attached, so the bottom bar already matches the course
        // state; for example, state 1 hides llBottom.
        initState(selectCourseCourse!!.state)
        findViewById<CustomToolBar>(R.id.customToolBar).setCustomTitle("课程详情")
        setupViewPager(vpCourse)
        xtabLayout.setupWithViewPager(vpCourse)
        // Reading tabSelectedListener here builds it lazily, after setContentView, so its vpCourse
        // reference resolves to the inflated pager.
        xtabLayout.addOnTabSelectedListener(tabSelectedListener)
        initService()
        Glide.with(this)
            .load(Zsb.BASE_IMGURL + selectCourseCourse!!.bigPicUrl)
            .into(ivCoursePic)
//        TypeCredits 0现金购买，1学分兑换
        if (typeCredits == 1) {
            // Credit mode hides the cash-purchase and task-entry views and shows the credit
            // exchange button instead, with the price given in credits in a different color.
            tvJiFenNum.visibility = View.GONE
            tvIntragel.visibility = View.GONE
            tvExchang.visibility = View.GONE
            tvBuy.visibility = View.GONE
            tvCreditsG.visibility = View.VISIBLE
            tvExchangCredits.visibility = View.VISIBLE
            tvCourseMoney.text = "${selectCourseCourse!!.creditPrice}学分"
            tvCourseMoney.setTextColor(getColor(R.color.text_00B07F))
            tvPoplernum.text = "${selectCourseCourse!!.number}人兑换"
            tvExchangCredits.setOnClickListener {
                // The confirmation pop is given the credit price. Only its item callback, and only
                // for a logged-in user, triggers signCourse.
                XPopup.Builder(activity!!).asCustom(
                    IntegralExchangPop(
                        activity!!,
                        selectCourseCourse!!.creditPrice,
                        object : OnItemViewClickListener<Int> {
                            override fun onItemViewClick(position: Int) {
                                if (Zsb.isLogin()) {
                                    signCourse(selectCourseCourse!!)
                                } else {
                                    LoginUtil.showLoginTip()
                                }
                            }
                        })
                ).show()
            }
            tvCreditsG.setOnClickListener {
                ARouter.getInstance().build("/runtimelibrary/webviewactivity")
                    .withInt("type", 5).navigation()
            }
        } else {
            // Cash mode keeps the buy and exchange buttons and shows the money price and buyer
            // count, with the credit price still listed in tvJiFenNum.
            tvCourseMoney.text = "¥${selectCourseCourse!!.price}"
            tvPoplernum.text = "${selectCourseCourse!!.buyNumber}人买过"
            tvJiFenNum.text = "${selectCourseCourse!!.creditPrice}学分"
        }

        tvCourseTitle.text = "${selectCourseCourse!!.kcName}"
        tvCourseTime.text = "有效期：${selectCourseCourse!!.validDay}天 "
        tvCourseTeacher.text = "主讲老师：${selectCourseCourse!!.teacher}"


        // Same exchange flow as tvExchangCredits, but reachable in cash mode, where tvExchang
        // stays visible. After a successful exchange, initState(2) relabels this button.
        tvExchang.setOnClickListener {
            XPopup.Builder(activity!!).asCustom(
                IntegralExchangPop(
                    activity!!, selectCourseCourse!!.creditPrice,
                    object : OnItemViewClickListener<Int> {
                        override fun onItemViewClick(position: Int) {
                            if (Zsb.isLogin()) {
                                signCourse(selectCourseCourse!!)
                            } else {
                                LoginUtil.showLoginTip()
                            }
                        }
                    })
            ).show()
        }

        tvBuy.setOnClickListener {
            // A price of 0 or below makes the tap do nothing, so free courses never reach the pay
            // screen. The whole course object is passed along serialized.
            if (selectCourseCourse!!.price > 0) {
                if (Zsb.isLogin()) {
                    ARouter.getInstance().build("/questionlibrary/payactivity")
                        .withSerializable(
                            "selectCourseNew",
                            selectCourseCourse as Serializable?
                        ).navigation()

                } else {

                    LoginUtil.showLoginTip()
                }
            }
        }
        tvIntragel.setOnClickListener {
            if (Zsb.isLogin()) {
                ARouter.getInstance().build("/userlibrary/taskactivitynew").navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }
        tvKeFu.setOnClickListener {
            if (Zsb.isLogin()) {
                // A cityId of -1 blocks the web view with a toast. The same cityId is sent as
                // provinceId in signCourse.
                if (Zsb.cityId == -1) {
                    showToast("请先选择城市")
                    return@setOnClickListener
                }
                ARouter
                    .getInstance()
                    .build("/runtimelibrary/webviewactivity")
                    .withInt("type",1)
                    .navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }
    }

    /**
     * Tab titles and pages follow the adapter's insertion order: index 0 is the description
     * fragment and index 1 is the catalogue fragment built from the full course.
     */
    private fun setupViewPager(viewPager: ViewPager) {

        pagerAdapter = Adapter(supportFragmentManager)
        pagerAdapter.addFragment(CourseDetailClassFragment(selectCourseCourse!!.description), "详情")
        pagerAdapter.addFragment(CourseDetailCatalogueFragment(selectCourseCourse!!), "课程")
        viewPager.adapter = pagerAdapter
        // With exactly two pages, a limit of 2 keeps both fragments attached instead of recreating
        // them on swipe.
        viewPager.offscreenPageLimit = 2
        // The start page is fixed at 0 and clamped into 0..count-1, so with two pages the pager
        // opens on the description tab.
        val page = 0
        var newCurrentPage = 0
        if (page >= 0) {
            newCurrentPage = if (page < pagerAdapter.count) {
                page
            } else {
                0
            }
        } else {
            newCurrentPage = 0
        }
        currentPagerPosition = newCurrentPage
        viewPager.currentItem = currentPagerPosition
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

                this@CourseDetailActivityNew.currentPagerPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Rebuilds the service tag list from scratch, one item_service_type view per courseService
     * entry with its name set. Clearing first means a repeated call shows each entry once.
     */
    private fun initService() {
        if (wlService != null) {
            wlService.removeAllViews()

        }
        selectCourseCourse!!.courseService.forEach {
            val view = LayoutInflater.from(this).inflate(R.layout.item_service_type, null)
            val tvName = view.findViewById<TextView>(R.id.tvName)
            tvName.text = it.name
            wlService.addView(view)

        }
    }

    private var currentPagerPosition: Int = 0
    private lateinit var pagerAdapter: Adapter

    /**
     * Sends an exchange request built from the course's own fields, plus the selected city as
     * provinceId and a fixed exchangeWay of 1. Results come back through the observer below.
     */
    fun signCourse(data: SelectCourseNew) {
        ServiceCreator.create(QuestionApi::class.java).exchangeItem(
            config = data.config,
            creditPrice = data.creditPrice,
            provinceId = Zsb.cityId,
            exchangeWay = 1,
            kcName = data.kcName,
            price = data.price,
            id = data.id,
            validDay = data.validDay,
            state = data.state
        ).compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onError(e: Throwable) {
                    MyLog.Logd("exchangeCourse onError is ${Gson().toJson(e)}")
                    try {
                        // Codes 5006 and 6006 show the server's message. Any other ServiceError
                        // opens IntegralNoPop with the cached Zsb.credits. A throwable that is not
                        // a ServiceError fails the cast, and only its stack trace is printed.
                        if ((e as ErrorHandle.ServiceError).errorCode == 5006) {
                            showToastOnUiThread(e.message.toString())
                        } else if ((e as ErrorHandle.ServiceError).errorCode == 6006) {
                            showToastOnUiThread(e.message.toString())
                        } else {
                            XPopup.Builder(activity!!).asCustom(
                                IntegralNoPop(
                                    this@CourseDetailActivityNew,
                                    Zsb.credits
                                )
                            ).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onComplete() {
                    MyLog.Logd("exchangeCourse onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("exchangeCourse onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("exchangeCourse onNext is ${Gson().toJson(t)}")
                    // Posting CourseDetailSignEvent notifies its subscribers. Setting data.state
                    // to 2 before initState means a later initState(selectCourseCourse.state), as
                    // in onMessageEvent, keeps the same layout when data is this screen's course.
                    EventBus.getDefault().post(CourseDetailSignEvent(0))
                    showToastOnUiThread("兑换成功")
                    data.state = 2
                    initState(2)
                    getCredits()
                }

            })


    }

    // Refreshes the cached credit balance after an exchange
    private fun getCredits() {
        // The returned row's credits overwrite Zsb.credits, the value IntegralNoPop is given after
        // a later failed exchange. Errors are only logged and leave the old balance in place.
        ServiceCreator.create(Api::class.java).getUserMsgNoLogin()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<FollwersRow> {
                override fun onComplete() {
                    MyLog.Logd("getUserMsgNoLogin onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getUserMsgNoLogin onSubscribe")
                }

                override fun onNext(t: FollwersRow) {
                    MyLog.Logd("getUserMsgNoLogin onNext is ${Gson().toJson(t)}")
                    Zsb.credits = t.credits
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getUserMsgNoLogin onError is ${Gson().toJson(e)}")
                }
            })
    }


    /**
     * Keeps fragments and titles in two parallel lists that addFragment appends together, so
     * position n gives the nth fragment and its title. A position at or past count throws from the
     * list lookup.
     */
    class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val mFragments: MutableList<Fragment> =
            ArrayList<Fragment>()
        private val mFragmentTitles: MutableList<String> =
            ArrayList<String>()

        fun addFragment(fragment: Fragment, title: String) {
            mFragments.add(fragment)
            mFragmentTitles.add(title)
        }

        override fun getItem(position: Int): Fragment {
            return mFragments.get(position)
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitles.get(position)
        }
    }


    /**
     * States 0 and 2 show the bottom bar, and state 2 also relabels tvExchang. Every other value,
     * such as 1, hides the bar.
     */
    private fun initState(state: Int) {

        if (state == 0) {
            llBottom.visibility = View.VISIBLE
        } else if (state == 2) {
            llBottom.visibility = View.VISIBLE
            tvExchang.text = "立即续费"
        } else {
            llBottom.visibility = View.GONE
        }

    }

    /**
     * For a CourseDetailSignEvent the inner when does nothing in any branch; the call after it
     * re-applies the bottom bar for the state the course now holds.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        when (messageEvent) {
            is CourseDetailSignEvent -> {
                when (selectCourseCourse!!.state) {
                    0 -> {
                    }
                    1 -> {
                    }
                    2 -> {
                    }
                }
                initState(selectCourseCourse!!.state)
            }
        }
    }

    /**
     * lazy delays creation until first use in initView. A plain property initializer would run at
     * construction, before the layout and vpCourse exist.
     */
    private val tabSelectedListener by lazy {
        object : XTabLayout.ViewPagerOnTabSelectedListener(vpCourse) {
            override fun onTabReselected(tab: XTabLayout.Tab?) {
                super.onTabReselected(tab)
                if (tab != null) {
                    // Reselecting a tab also marks its fragment as visible to the user, on top of
                    // the default reselect handling.
                    pagerAdapter.getItem(tab.position).setUserVisibleHint(true)
                }

                println("on tab onTabReselected ${tab?.position}")
            }
        }
    }

}
