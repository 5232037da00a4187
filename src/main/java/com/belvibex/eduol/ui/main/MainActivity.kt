/*
 * Hosts the app's five main pages in a ViewPager with a custom bottom bar, and starts several
 * server requests when it is created. onCreate refreshes the login, stores a consult URL and a
 * possible invite popup flag in the shared Zsb state, and builds the pager. Two seconds later it
 * either asks for permissions through a popup or checks directly for a newer version and offers a
 * download. EventBus messages from other screens switch tabs or start an APK install. onDestroy
 * unregisters from EventBus, drops pending handler callbacks and cancels the subscriptions
 * collected in disposables.
 */
package com.belvibex.eduol.ui.main

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.ui.community.CommunityFragment
import com.belvibex.communitylibrary.ui.home.HomeFragment
import com.belvibex.eduol.R
import com.belvibex.questionlibrary.ui.course.CourseFragment
import com.belvibex.questionlibrary.ui.question.QuestionFragment
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.GoMianActicityFragmentEvent
import com.belvibex.runtimelibrary.event.GoMyCourseFragmentEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.UpManageEvent
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.model.ActivityBean
import com.belvibex.runtimelibrary.model.DownLoadVersionBean
import com.belvibex.runtimelibrary.pop.DownLoadManagePop
import com.belvibex.runtimelibrary.pop.InviteCredisPop
import com.belvibex.runtimelibrary.pop.Premission_Popup
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.selectareaorcourse.model.SelectCityDataBean
import com.belvibex.runtimelibrary.ui.web.model.KefuDataBean
import com.belvibex.runtimelibrary.util.LocationUtils
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.runtimelibrary.util.UpdateManager
import com.belvibex.userlibrary.ui.userpage.UserFragment
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.permissionx.guolindev.PermissionX

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.main_activity.*

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.HttpException

class MainActivity : AppCompatActivity() {

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast, because the current time minus 0 is far above 2000.
     */
    private var mExitTime: Long = 0
    /**
     * Set only in setupViewPager and read by tabShow, so initView must run before any tab click
     * can call tabShow.
     */
    private lateinit var pagerAdapter: Adapter
    /**
     * Index of the page the pager shows. onPageSelected keeps it up to date, and the tab click
     * handlers compare against it before calling tabShow.
     */
    private var currentPagerPosition = 0
    /**
     * Kept as a field so that getPathApk, called in apkPermiss, and InstallApk, called in
     * onActivityResult, both run on the same UpdateManager instance.
     */
    var upManage = UpdateManager()
    /**
     * Created on the activity's thread and used only for the delayed information popup. onDestroy
     * removes its callbacks so the popup is not posted after the activity is gone.
     */
    private val handler = Handler()
    /**
     * Holds the subscriptions from downloadManage and initActivity so onDestroy can cancel them.
     * The other requests in this class do not add theirs.
     */
    private val disposables = CompositeDisposable()

    /**
     * EventBus registration comes first so that events posted while the startup requests run can
     * reach onMessageEvent. initView must run before any code touches the pager or tabs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        EventBus.getDefault().register(this)
        refreshLogin()
        getConsultUrl()
        initView()
        initActivity()
    }

    /**
     * Shows the invite popup that initActivity asks for. The popup cannot be dismissed by tapping
     * outside it, so the user must act on it.
     */
    private fun initInvite() {
        XPopup.Builder(this@MainActivity).dismissOnTouchOutside(false)
            .asCustom(
                InviteCredisPop(
                    this@MainActivity,
                    object : OnItemViewClickListener<Int> {
                        override fun onItemViewClick(position: Int) {
                            // A click inside the popup routes to the web view screen by its
                            // ARouter path and passes the int extra "type" set to 6.
                            ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 6)
                                .navigation()
                        }
                    }) as BasePopupView?
            )
            .show()
    }

    /**
     * Builds the pager before wiring the clicks, because the click handlers use pagerAdapter and
     * viewPager. It then schedules the delayed information check.
     */
    private fun initView() {
        setupViewPager(viewPager)
        initOnClick()
        checkInformationProtect()
    }

    //检查是否需要弹出信息保护
    private fun checkInformationProtect() {
        // Waits 2000 ms before showing the permission popup or checking the version, so this runs
        // after the first screen is on display.
        handler.postDelayed(Runnable {
            showInformationPop()
        }, 2000)
    }


    /**
     * Asks the server for the latest version with request type 2. The request map goes through
     * CommonEncryptionUtils before it is sent. If a newer build is reported, it shows a download
     * popup that cannot be dismissed by tapping outside it.
     */
    private fun downloadManage() {
        val requestBody: MutableMap<String, Any> = HashMap()
        requestBody["type"] = 2
        val api = ServiceCreator.create(Api::class.java)
        api.getLatestVersion(CommonEncryptionUtils.getEncryptionMap(requestBody)).compose(
            RetrofitUtils.transformer()
        )
            .subscribe(object : Observer<DownLoadVersionBean> {
                override fun onComplete() {
                    MyLog.Logd("getServiceAddress onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getServiceAddress onSubscribe")
                    // Registers the request so disposables.clear() in onDestroy cancels it and no
                    // popup is built for a destroyed activity.
                    disposables.add(d)
                }

                override fun onNext(t: DownLoadVersionBean) {
                    MyLog.Logd("getServiceAddress onNext is " + Gson().toJson(t))
                    try {
                        // The popup appears only when the returned versionCode is above 15. For 15
                        // or lower, nothing is shown. Errors while building the popup are caught
                        // and printed.
                        if (t.versionCode > 15) {
                            XPopup.Builder(this@MainActivity).dismissOnTouchOutside(false)
                                .asCustom(DownLoadManagePop(this@MainActivity, t, object :
                                    OnItemViewClickListener<Int> {
                                    override fun onItemViewClick(position: Int) {
                                        // Confirming in the popup requests storage permissions
                                        // before handing the version and link to the update
                                        // manager.
                                        apkPermiss(t)
                                    }
                                }) as BasePopupView?
                                )
                                .show()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getServiceAddress onError is " + Gson().toJson(e))
                }
            })
    }

    /**
     * Requests read and write access to external storage through PermissionX. The callback gets
     * the grant result along with the granted and denied lists.
     */
    private fun apkPermiss(t: DownLoadVersionBean) {
        PermissionX.init(this)
            .permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .request { allGranted, grantedList, deniedList ->
                MyLog.Logd("222222")
                // Passes the version name and download link to the shared upManage.
                // onActivityResult later calls InstallApk on that same instance.
                upManage.getPathApk(
                    this@MainActivity,
                    t.version, t.link
                )
            }
    }

    var NO_NETWORK = 0

    /**
     * Fetches the activity list for the current province, sending Zsb.cityId as a string under
     * "provinceId". It shows the invite popup only when the list is not empty and its first entry
     * has code 1. An empty list or any other code does nothing.
     */
    private fun initActivity() {
        val requestBody: MutableMap<String, Any> = HashMap()
        requestBody["provinceId"] = Zsb.cityId.toString()
        val api = ServiceCreator.create(Api::class.java)
        api.getActivity(CommonEncryptionUtils.getEncryptionMap(requestBody)).compose(
            RetrofitUtils.transformer()
        )
            .subscribe(object : Observer<ArrayList<ActivityBean>> {
                override fun onComplete() {
                    MyLog.Logd("getCourseList onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getCourseList onSubscribe")
                    disposables.add(d)
                }

                override fun onNext(t: ArrayList<ActivityBean>) {
                    MyLog.Logd("getCourseList onNext is " + Gson().toJson(t))
                    if (t.isNotEmpty()) {
                        if (t[0].code == 1) {
                            initInvite()
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getCourseList onError is " + Gson().toJson(e))
                }
            })
    }

    private fun initData() {
        if ("定位失败" == Zsb.cityName) {
            //去gps定位
            initGPS()
        }
        EventBus.getDefault().post(UpdataCityInfoEvent())
    }


    /**
     * Looks up the consult address for Zsb.cityId and stores the returned url in Zsb.consultUrl
     * for other screens. On error it only logs, so consultUrl keeps its previous value.
     */
    private fun getConsultUrl() {
        val api = ServiceCreator.create(Api::class.java)
        api.getServiceAddress(Zsb.cityId).compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<KefuDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getServiceAddress onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getServiceAddress onSubscribe")
                }

                override fun onNext(t: KefuDataBean) {
                    MyLog.Logd("getServiceAddress onNext is " + Gson().toJson(t))
                    Zsb.consultUrl = t.url

                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getServiceAddress onError is " + Gson().toJson(e))
                }
            })

    }

    /**
     * Loads the full province and subject list, then lets setData pick the province whose name
     * contains cityName. On error Zsb is left unchanged.
     */
    private fun initCityInfo(cityName: String) {
        val api = ServiceCreator.create(Api::class.java)
        api.courseAndProvince().compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<SelectCityDataBean>> {
                override fun onComplete() {
                    MyLog.Logd("courseAndProvince onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("courseAndProvince onSubscribe")
                }

                override fun onNext(t: ArrayList<SelectCityDataBean>) {
                    MyLog.Logd("courseAndProvince onNext is " + Gson().toJson(t))
                    setData(t, cityName)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("courseAndProvince onError is " + Gson().toJson(e))
                }
            })
    }

    /**
     * Copies the first matching province in each group into Zsb: its name, its id, and the id and
     * name of its first subject. It posts UpdataCityInfoEvent for each match so listeners reload.
     */
    private fun setData(t: ArrayList<SelectCityDataBean>, cityName: String) {
        for (processDataBean in t) {
            for (InnerProcessDataBean in processDataBean.provinceEntityList) {
                if (InnerProcessDataBean.name.contains(cityName)) {
                    Zsb.cityName = InnerProcessDataBean.name
                    Zsb.cityId = InnerProcessDataBean.id
                    // Assumes every matched province has at least one subject, because subjects[0]
                    // throws on an empty list.
                    Zsb.courseId = InnerProcessDataBean.subjects[0].id
                    Zsb.courseName = InnerProcessDataBean.subjects[0].name
                    EventBus.getDefault().post(UpdataCityInfoEvent())
                    // This break only leaves the inner loop. If a later group also holds a
                    // matching name, that match overwrites Zsb and posts the event again, so the
                    // last match wins.
                    break
                }
            }
        }
    }

    /**
     * Resolves a city name from the device location, then loads the city data for it. If the name
     * is "定位失败", the lookup uses "浙江" instead.
     */
    private fun initGPS() {
        LocationUtils.getCNByLocation(this, object : LocationUtils.OnGetLocationListener {
            override fun onGetLocation(cityName: String?) {
                MyLog.Logd("cityNamecityNamecityNamecityNamecityName is $cityName")
                if (cityName.equals("定位失败")) {

                    initCityInfo("浙江")
                } else {
                    // A null name from the listener throws at the !! check, because only the exact
                    // "定位失败" string takes the fallback branch.
                    initCityInfo(cityName!!)
                }
            }
        })

    }

    /**
     * All five tabs follow the same steps: set the visible hint if the tab changes, restyle the
     * bar, then move the pager. The tab index matches the page order set in setupViewPager.
     */
    private fun initOnClick() {
        homeTextView.setOnClickListener {
            // currentPagerPosition still holds the old page here, because onPageSelected updates
            // it only after setCurrentItem runs below. Clicking the tab that is already shown
            // therefore skips tabShow.
            if (currentPagerPosition != 0) {
                tabShow(0)
            }
            tabsSelectPosition(0)
            viewPager.setCurrentItem(0)
        }
        courseTextView.setOnClickListener {
            if (currentPagerPosition != 1) {
                tabShow(1)
            }
            tabsSelectPosition(1)
            viewPager.setCurrentItem(1)
        }
        communityView.setOnClickListener {
            if (currentPagerPosition != 2) {
                tabShow(2)
            }
            tabsSelectPosition(2)
            viewPager.setCurrentItem(2)
        }
        questionTextView.setOnClickListener {
            if (currentPagerPosition != 3) {
                tabShow(3)
            }
            tabsSelectPosition(3)
            viewPager.setCurrentItem(3)
        }
        userTextView.setOnClickListener {
            if (currentPagerPosition != 4) {
                tabShow(4)
            }
            tabsSelectPosition(4)
            viewPager.setCurrentItem(4)
        }
    }

    /**
     * Marks the target page visible through setUserVisibleHint. This only happens when that page
     * is a BaseFragment. Other fragment types are left as they are.
     */
    private fun tabShow(num: Int) {
        val f: Fragment = pagerAdapter.getItem(num)
        if (f is BaseFragment) {
            f.setUserVisibleHint(true)
        }
    }

    /**
     * Pager adapter that returns the exact fragment instances added to it, in the order they were
     * added. Its count grows with each call to addFragment.
     */
    class Adapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        private val mFragments = ArrayList<Fragment>()
        private val mFragmentTitles = ArrayList<String>()

        /**
         * Adds to both lists together so that a position indexes the fragment and its title alike.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragments.add(fragment)
            mFragmentTitles.add(title)
        }

        /**
         * Returns the stored instance rather than creating a new one, so tabShow can reach the
         * same fragment object that was added.
         */
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitles[position]
        }
    }

    /**
     * Creates the five pages, attaches the adapter and starts on page 0. The listener added below
     * keeps currentPagerPosition in sync with swipes and with setCurrentItem calls.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val courseLibFragment = CommunityFragment()
        val homeFragment = HomeFragment()
        val myFragment = UserFragment()
        val questionFragment = QuestionFragment()
        val courseFragment = CourseFragment()
        pagerAdapter =
            Adapter(
                supportFragmentManager
            )
        // Page order is home 0, course 1, community 2, question 3, user 4. tabsSelectPosition,
        // initOnClick and onMessageEvent all use these indices.
        pagerAdapter.addFragment(homeFragment, "首页")
        pagerAdapter.addFragment(courseFragment, "课程")
        pagerAdapter.addFragment(courseLibFragment, "问答")
        pagerAdapter.addFragment(questionFragment, "题库")
        pagerAdapter.addFragment(myFragment, "我的")
        viewPager.adapter = pagerAdapter
        // With five pages, a limit of 5 keeps every page alive while the user moves between them.
        viewPager.offscreenPageLimit = 5
        currentPagerPosition = 0
        val curr = 0
        // Both branches give 0, so the pager always opens on the home page.
        currentPagerPosition = if (curr >= 0 && curr < pagerAdapter.count) {
            0
        } else {
            0
        }
        viewPager.currentItem = currentPagerPosition

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // This is the only place that tracks swipes, so currentPagerPosition follows both user
            // swipes and programmatic page changes.
            override fun onPageSelected(position: Int) {
                currentPagerPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }


    /**
     * Restyles the bottom bar for the chosen index. The selected text tab gets the green color and
     * its selected icon, the others get black and the unselected icon. The frame background is
     * gray only for index 4. An index outside 0 to 4 changes nothing.
     */
    private fun tabsSelectPosition(number: Int) {
        when (number) {
            0 -> {
                homeTextView.setTextColor(resources.getColor(R.color.login_green_color))
                homeTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.home_selecte
                    ), null, null
                )
                courseTextView.setTextColor(resources.getColor(R.color.black))
                courseTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.course_unselect
                    ), null, null
                )
                questionTextView.setTextColor(resources.getColor(R.color.black))
                questionTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.question_unselect
                    ), null, null
                )
                userTextView.setTextColor(resources.getColor(R.color.black))
                userTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.user_unselect
                    ), null, null
                )
                flBgMain.setBackgroundColor(resources.getColor(R.color.white))
            }
            1 -> {
                homeTextView.setTextColor(resources.getColor(R.color.black))
                homeTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.home_unselect
                    ), null, null
                )
                courseTextView.setTextColor(resources.getColor(R.color.login_green_color))
                courseTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.course_select
                    ), null, null
                )

                questionTextView.setTextColor(resources.getColor(R.color.black))
                questionTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.question_unselect
                    ), null, null
                )
                userTextView.setTextColor(resources.getColor(R.color.black))
                userTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.user_unselect
                    ), null, null
                )
                flBgMain.setBackgroundColor(resources.getColor(R.color.white))
            }
            // For index 2 all four text tabs are shown unselected. communityView is not restyled
            // anywhere in this method.
            2 -> {
                //home
                homeTextView.setTextColor(resources.getColor(R.color.black))
                homeTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.home_unselect
                    ), null, null
                )
                courseTextView.setTextColor(resources.getColor(R.color.black))
                courseTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.course_unselect
                    ), null, null
                )
                questionTextView.setTextColor(resources.getColor(R.color.black))
                questionTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.question_unselect
                    ), null, null
                )
                userTextView.setTextColor(resources.getColor(R.color.black))
                userTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.user_unselect
                    ), null, null
                )
                flBgMain.setBackgroundColor(resources.getColor(R.color.white))
            }
            3 -> {
                homeTextView.setTextColor(resources.getColor(R.color.black))
                homeTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.home_unselect
                    ), null, null
                )
                courseTextView.setTextColor(resources.getColor(R.color.black))
                courseTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.course_unselect
                    ), null, null
                )
                questionTextView.setTextColor(resources.getColor(R.color.login_green_color))
                questionTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.question_select
                    ), null, null
                )
                userTextView.setTextColor(resources.getColor(R.color.black))
                userTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.user_unselect
                    ), null, null
                )
                flBgMain.setBackgroundColor(resources.getColor(R.color.white))
            }
            4 -> {
                homeTextView.setTextColor(resources.getColor(R.color.black))
                homeTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.home_unselect
                    ), null, null
                )
                courseTextView.setTextColor(resources.getColor(R.color.black))
                courseTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.course_unselect
                    ), null, null
                )
                questionTextView.setTextColor(resources.getColor(R.color.black))
                questionTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.question_unselect
                    ), null, null
                )
                userTextView.setTextColor(resources.getColor(R.color.login_green_color))
                userTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, resources.getDrawable(
                        R.mipmap.user_select
                    ), null, null
                )
                // The user page is the only one that switches flBgMain to page_gray. Every other
                // index sets it back to white.
                flBgMain.setBackgroundColor(resources.getColor(R.color.page_gray))
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Runs on the main thread because it touches views. Unlike the tab clicks, it moves the pager
     * without calling tabShow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
        if (messageEvent is GoMyCourseFragmentEvent) {
            tabsSelectPosition(1)
            viewPager.setCurrentItem(1)
        } else if (messageEvent is GoMianActicityFragmentEvent) {
            // Event indices are shifted from page indices. Index 1 opens page 0, 2 opens 1, 3
            // opens 2, 4 opens 3, and 5 also opens page 1. Any other index is ignored.
            when (messageEvent.index) {
                1 -> {
                    tabsSelectPosition(0)
                    viewPager.setCurrentItem(0)
                }
                3 -> {
                    tabsSelectPosition(2)
                    viewPager.setCurrentItem(2)
                }
                2 -> {
                    tabsSelectPosition(1)
                    viewPager.setCurrentItem(1)
                }
                4 -> {
                    tabsSelectPosition(3)
                    viewPager.setCurrentItem(3)
                }
                5 -> {
                    tabsSelectPosition(1)
                    viewPager.setCurrentItem(1)
                }
            }
        } else if (messageEvent is UpManageEvent) {
            // Only the number 999 starts an install, and it uses a new UpdateManager rather than
            // the upManage field.
            if (messageEvent.number == 999)
                UpdateManager().InstallApk()
        }
    }

    override fun onBackPressed() {
        exit()
    }

    /**
     * Needs two back presses within 2000 ms to quit. For example, a press at 10000 shows the toast
     * and stores 10000. A press at 11500 gives 1500 and exits. A press at 12500 instead gives 2500
     * and shows the toast again.
     */
    private fun exit() {
        if (System.currentTimeMillis() - mExitTime > 2000) {
            showToastOnUiThread("再按一次退出应用")
            mExitTime = System.currentTimeMillis()
        } else {
            System.exit(0)
            super.onBackPressed()
        }
    }

    /**
     * Calls the refresh-login endpoint. Success is only logged. On failure, an HTTP status of 5000
     * logs the user out through Zsb.userExit().
     */
    private fun refreshLogin() {
        ServiceCreator.create(Api::class.java).refreshLogin().compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("getServiceAddress onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getServiceAddress onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("getServiceAddress onSubscribe")
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getServiceAddress onError is " + Gson().toJson(e))
                    try {
                        // A non-HTTP error makes this cast throw a ClassCastException, which the
                        // catch below prints, so the user stays logged in.
                        if ((e as HttpException).code() == 5000) {
                            Zsb.userExit()

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
    }

    /**
     * Request code 999 installs through the same upManage that received the download in
     * apkPermiss.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 999)
            upManage.InstallApk()

    }

    /**
     * The EventBus registration from onCreate must be removed here, or the bus keeps a reference
     * to a destroyed activity and can still deliver events to it.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        disposables.clear()
    }

    /**
     * When Zsb.mainPermissions is already true, it goes straight to the version check. Otherwise
     * the permission popup must be confirmed first. Confirming sets the flag, so the popup is not
     * shown once the flag is true.
     */
    private fun showInformationPop() {
        if(Zsb.mainPermissions){
            downloadManage()
        }else{
            XPopup.Builder(this).dismissOnTouchOutside(false)
                .asCustom(
                    Premission_Popup(this, object : Premission_Popup.OnClickListener {
                        override fun premissionOk() {
                            Zsb.mainPermissions = true
                            downloadManage()
                        }
                    }) as BasePopupView
                )
                .show()
        }
    }
}
