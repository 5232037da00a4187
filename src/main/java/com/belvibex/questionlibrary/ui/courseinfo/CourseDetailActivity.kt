/*
 * Shows one course's video list, fetched by item id, and lets the user open a video, buy the
 * course, share it or redeem a video for credits. onCreate calls initView first, because it
 * creates the adapter that initData's network callbacks later write into, and then initData. After
 * that, whichever of the two route extras is present decides the title and whether the purchase
 * bar is shown. Pending requests are held in one CompositeDisposable, which is cleared in
 * onDestroy. The list reloads after a successful redemption and whenever a CourseDetailSignEvent
 * arrives.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.eduol.wxapi.WXPayClient
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.ui.course.model.MyCourseDataBean
import com.belvibex.questionlibrary.ui.courseinfo.adapter.CourseDetailAdapter
import com.belvibex.questionlibrary.ui.courseinfo.model.CourseVideoDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.CourseDetailSignEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.prilanor.umeng.UmengClient

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_course_detail.*

import md5.CommonEncryptionUtils

@Route(path = "/questionlibrary/coursedetailactivity")
class CourseDetailActivity : BaseActivity() {

    @JvmField
    @Autowired
    var selectCourseCourse: SelectCourseNew? = null
    @JvmField
    @Autowired
    var myCourseDataBean: MyCourseDataBean? = null
    @JvmField
    @Autowired
    var typeCredits = 0
    /**
     * Replaced, not refilled, on each successful load, so the adapter is always handed the current
     * reference.
     */
    private var dataList = ArrayList<CourseVideoDataBean>()
    private lateinit var courseViderAdapter: CourseDetailAdapter
    private val SCHEME = "http://tk.edu-site.example"
    private val SCHEME_CHANGE = "http://s1.v.edu-site.example"

    private var titleName = ""
    private var type = -1
    private val disposables = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)
        initView()
        initData()

        // The two routes are mutually exclusive here: with selectCourseCourse the buy bar starts
        // visible and initListener may refine it, while with only myCourseDataBean the bar stays
        // hidden. If both are null, the title remains an empty string.
        if (selectCourseCourse != null) {
            llCourseBuys.visibility = View.VISIBLE
            titleName = selectCourseCourse!!.kcName
            initListener()
        } else if (myCourseDataBean != null) {
            llCourseBuys.visibility = View.GONE
            titleName = myCourseDataBean!!.kcName
        }

        titleTextView.text = titleName
    }

    private fun initView() {
        // Each row click opens the comment screen and passes the video's title, its url and the
        // whole serializable bean.
        courseViderAdapter = CourseDetailAdapter(
            activity!!, dataList,
            object : OnItemViewClickListener<CourseVideoDataBean> {
                override fun onItemViewClick(position: Int, data: CourseVideoDataBean) {
                    ARouter.getInstance().build("/questionlibrary/coursedetailcommentactivity")
                        .withString("title", data.videoTitle)
                        .withString("url", data.videoUrl)
                        .withSerializable("courseVideo", data)
                        .navigation()
                }

            }
        )
        recyclerView.adapter = courseViderAdapter
        val context = recyclerView.context
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        rightShareImageView.setOnClickListener {
            shareMiNi("")
        }

        backImageView.setOnClickListener {
            finish()
        }

        llGradeLinearLayout.setOnClickListener {
            // The task screen requires a login; otherwise only the login prompt is shown.
            if (Zsb.isLogin()) {
                ARouter.getInstance().build("/userlibrary/taskactivitynew").navigation()
            } else LoginUtil.showLoginTip()
        }

        tvJLQ.setOnClickListener {
            WXPayClient.showMiniProgram(activity as Context, "pages/home/jiaoliuqun/page")
        }
    }

    private fun shareMiNi(path: String) {
        UmengClient.share(activity, 0, path, "", "")

    }

    private fun initListener() {
        // State 0 keeps the bar visible and sets type to 1. State 1 hides it. Any other state
        // leaves the VISIBLE value that onCreate set.
        if (selectCourseCourse!!.state == 0) {
            llCourseBuys.visibility = View.VISIBLE
            buyTextView.text = "立即购买"
            type = 1
        } else if (selectCourseCourse!!.state == 1) {
            llCourseBuys.visibility = View.GONE
        }
        buyTextView.setOnClickListener {
            // A null price becomes 0, so free or unpriced courses ignore the tap. For example,
            // price 30 with a logged-in user opens the pay screen with the course object.
            val price = selectCourseCourse?.price ?: 0
            if (price > 0) {
                if (Zsb.isLogin())
                    ARouter.getInstance().build("/questionlibrary/payactivity")
                        .withSerializable("selectCourseNew", selectCourseCourse).navigation()
                else
                    LoginUtil.showLoginTip()
            }
        }
    }

    private fun initData() {
        val map = HashMap<String, Any>()
        // Item id resolution example: selectCourseCourse null and myCourseDataBean.id 5 gives
        // itemId 5; if both beans are null, 0 is sent.
        map["itemId"] = selectCourseCourse?.id ?: myCourseDataBean?.id ?: 0

        val service = ServiceCreator.create(QuestionApi::class.java)

        // The parameter map passes through CommonEncryptionUtils before the request.
        // RetrofitUtils.transformer is applied to the resulting stream.
        service.getCourseVideos(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<CourseVideoDataBean>> {
                override fun onComplete() {
                    MyLog.Logd("getVideoSubCourseListByItemsId onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getVideoSubCourseListByItemsId onSubscribe")
                    // Registering the subscription lets onDestroy cancel it, so that a late
                    // response cannot touch views after the screen has been torn down.
                    disposables.add(d)
                }

                override fun onNext(t: ArrayList<CourseVideoDataBean>) {
                    MyLog.Logd("getVideoSubCourseListByItemsId onNext is " + Gson().toJson(t))
                    // Clears the old list and then swaps in the response list, hiding the
                    // empty-state view.
                    dataList.clear()
                    dataList = t
                    courseViderAdapter.data = dataList
                    courseViderAdapter.notifyDataSetChanged()
                    hideNoContentView()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getVideoSubCourseListByItemsId onError is " + e.toString())
                    // On failure the list is emptied and the empty-state view is shown, so stale
                    // rows never remain visible.
                    dataList.clear()
                    courseViderAdapter.data = dataList
                    courseViderAdapter.notifyDataSetChanged()
                    showNoContentView("暂无数据")
                }

            })
    }

    private fun showPop(type: Int, creditPrice: Int, data: CourseVideoDataBean) {
        XPopup
            .Builder(this)
            .asCustom(
                CourseInfoPop(
                    this,
                    type,
                    creditPrice.toString(),
                    object : OnItemViewClickListener<Int> {
                        override fun onItemViewClick(position: Int) {
                            // Position 1 from the popup redeems the given video. Any other
                            // position sends the user to the task screen instead.
                            if (position == 1) {
                                signCourse(data)
                            } else {
                                ARouter.getInstance().build("/userlibrary/taskactivity").navigation()
                            }
                        }
                    }
                )
            )
            .show()
    }

    private fun signCourse(data: CourseVideoDataBean) {
        // Every field is sent as a string. duration is always empty and exchangeWay is always "1".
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

        val service = ServiceCreator.create(QuestionApi::class.java)

        service.exchangeVideo(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("exchangeCourse onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("exchangeCourse onSubscribe")
                    disposables.add(d)
                }

                // A successful redemption shows a toast and reruns initData, so the list reflects
                // the video's new state.
                override fun onNext(t: String) {
                    MyLog.Logd("exchangeCourse onNext is " + Gson().toJson(t))
                    "兑换成功".showToastOnUiThread()
                    initData()
                }

                // Failures are only logged; the user sees no message and the list is not reloaded.
                override fun onError(e: Throwable) {
                    MyLog.Logd("exchangeCourse onError is " + e.toString())
                }
            })
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        if (messageEvent is CourseDetailSignEvent) {
            initData()
        }
    }

    /**
     * Disposables are cleared before super.onDestroy so that no request outlives the activity.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
