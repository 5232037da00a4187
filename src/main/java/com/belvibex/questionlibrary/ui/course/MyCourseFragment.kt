/*
 * Shows the signed-in user's courses in a list, along with a banner for the course flagged
 * isFinal, study-time counters and a one-time warning popup when a course is about to expire. On
 * creation, onActivityCreated builds the adapter, loads the course list, uploads any locally saved
 * video play records and fills the counters. Each time the fragment becomes visible, the list and
 * counters are fetched again and isPop is armed, so the expiry popup can appear at most once per
 * showing. City-change and logout events from EventBus trigger the same reload. Subscriptions that
 * touch the view are collected in viewDisposables and cleared when the view is destroyed.
 */
package com.belvibex.questionlibrary.ui.course

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.ui.course.adapter.MyCourseRecyclerViewAdapter
import com.belvibex.questionlibrary.ui.course.model.MyCourseDataBean
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.GoMianActicityFragmentEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.OutLoginEvent
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.runtimelibrary.model.StatisticsBean
import com.belvibex.runtimelibrary.model.VideoTimeInfo
import com.belvibex.runtimelibrary.model.VideoUpTimeBean
import com.belvibex.runtimelibrary.pop.InformExpirePop
import com.belvibex.runtimelibrary.pop.MyCourseInvitePop
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.TextColorSizeHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.quxianggif.core.util.NetworkUtil

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyCourseFragment : BaseFragment() {
    /**
     * Assigned only in initView, so initView must run before any initData response arrives,
     * because onNext and onError write to this adapter.
     */
    private lateinit var myCourseRecyclerViewAdapter: MyCourseRecyclerViewAdapter<MyCourseDataBean>
    /**
     * Set to true when the fragment becomes visible and reset after the first non-empty course
     * response, whether or not a popup was actually shown.
     */
    private var isPop = false
    /**
     * Holds the initData and statistics subscriptions so that their callbacks, which call
     * requireView, are dropped once the view is gone; course and intervalUpLoad do not add theirs.
     */
    private val viewDisposables = CompositeDisposable()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = super.onCreateView(
        inflater.inflate(R.layout.fragment_mycourse_layout, container, false)
    ) // 加载布局

    /**
     * The order matters: initView creates the adapter that initData's callbacks update, and it
     * binds the RecyclerView that the list fills.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initView()
        initData()
        intervalUpLoad()
        statistics()
    }

    /**
     * Only becoming visible has an effect; hiding the fragment leaves the data and isPop
     * unchanged.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            initData()
            statistics()
            isPop = true
        }
    }

    /**
     * After a successful load this refers to the same list object the server returned and the
     * adapter holds, so clearing it also empties the adapter's data.
     */
    private var myCourseList: ArrayList<MyCourseDataBean> = ArrayList<MyCourseDataBean>()
    /**
     * Reset to 0 by each initData call and incremented in onNext when the first course is near
     * expiry; a value of 1 selects the popup variant with true, above 1 the variant with false.
     */
    private var num = 0

    /**
     * Shows the banner for the first course with isFinal == 1 and hides it in every other case,
     * including a null or empty list. For example, with [isFinal 0, isFinal 1] the first pass
     * hides the banner and the second shows it with that course's name and returns.
     */
    private fun initDB(t: ArrayList<MyCourseDataBean>?) {
        t?.let {
            if (t.size > 0) {

                for (m in t) {
                    if (m.isFinal == 1) {
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.titleTextView).text = m.theName
                        // The click listener captures this course m, so the banner keeps opening
                        // that course until initDB runs again; guests get the login tip instead of
                        // navigation.
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).setOnClickListener {
                            //判断是否登录
                            if (Zsb.isLogin()) {
                                ARouter.getInstance().build("/questionlibrary/coursevideodetailactivity")
                                    .withSerializable("myCourseDataBean", m).navigation()
                            } else {
                                LoginUtil.showLoginTip()
                            }
                        }
                        return
                    }
                    // Runs for each non-final entry met before a match; a later match shows the
                    // banner again, so only the no-match case ends hidden.
                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).visibility = View.GONE
                }
                return
            }
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).visibility = View.GONE
            return
        }
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).visibility = View.GONE
        return
    }

    private fun initView() {
        myCourseList = ArrayList()
        // The adapter starts with the same empty myCourseList instance, which onNext later
        // replaces through adapter.data.
        myCourseRecyclerViewAdapter = MyCourseRecyclerViewAdapter(
            requireActivity(),
            myCourseList,
            object :
                OnItemViewClickListener<MyCourseDataBean> {
                // Opens the video detail page only for state 1 or 2; items in any other state are
                // ignored by this callback.
                override fun onItemViewClick(index: Int, position: Int, t: MyCourseDataBean) {
                    if (t.state == 1 || t.state == 2) {
                        ARouter.getInstance()
                            .build("/questionlibrary/coursevideodetailactivity")
                            .withSerializable("myCourseDataBean", t).navigation()
                    }
                }

                // Routes by type, then state. For type 1, state 1 opens the video detail page,
                // while state 0 or 2 calls course() to look up a course and open its detail page.
                // For type 2, state 0 or 2 shows the invite popup and state 1 opens video detail.
                // Any other combination does nothing.
                override fun onItemViewClick(position: Int, t: MyCourseDataBean) {
                    if (t.type == 1) {
                        if (t.state == 2) {
                            course(t)
                        } else if (t.state == 1) {
                            ARouter.getInstance()
                                .build("/questionlibrary/coursevideodetailactivity")
                                .withSerializable("myCourseDataBean", t).navigation()
                        } else if (t.state == 0) {
                            course(t)
                        }
                    } else if (t.type == 2) {
                        if (t.state == 2 || t.state == 0) {
                            XPopup.Builder(activity).dismissOnTouchOutside(false).asCustom(
                                MyCourseInvitePop(
                                    requireActivity(),
                                    object : OnItemViewClickListener<Int> {
                                        // Choice 0 posts the same GoMianActicityFragmentEvent(0)
                                        // as the empty-list button; choice 1 opens the web view
                                        // route with type 6.
                                        override fun onItemViewClick(position: Int) {
                                            if (position == 0) {
                                                EventBus.getDefault().post(GoMianActicityFragmentEvent(0))
                                            } else if (position == 1) {
                                                ARouter.getInstance()
                                                    .build("/runtimelibrary/webviewactivity")
                                                    .withInt("type", 6)
                                                    .navigation()
                                            }
                                        }
                                    })
                            ).show()
                        } else if (t.state == 1) {
                            ARouter.getInstance()
                                .build("/questionlibrary/coursevideodetailactivity")
                                .withSerializable("myCourseDataBean", t).navigation()
                        }
                    }
                }
            })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            myCourseRecyclerViewAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    }

    /**
     * Each call starts a fresh request; the counters are refreshed separately by statistics.
     */
    private fun initData() {
        // Resetting here means the expiry count reflects only the response to this call.
        num = 0
        // A status of 0 is handled as offline: a bad-network view is shown whose click retries
        // initData, and passing an empty list hides the banner.
        if (NetworkUtil.getConnectivityStatus() == 0) {
            showBadNetworkView(object : View.OnClickListener {
                override fun onClick(v: View) {
                    initData()
                }
            })
            initDB(ArrayList())
            return
        }
        hideBadNetworkView()
        ServiceCreator.create(QuestionApi::class.java).getUserCourse_course()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<MyCourseDataBean>> {
                // Registered so that onDestroyView can drop this request and its view updates stop
                // with it.
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getUserCourse onSubscribe")
                    viewDisposables.add(d)
                }

                override fun onNext(t: ArrayList<MyCourseDataBean>) {
                    MyLog.Logd("getUserCourse onNext is " + Gson().toJson(t))
                    // A non-empty response replaces the list and refreshes the adapter and banner,
                    // then checks for expiry; an empty response falls to the no-content branch.
                    if (t.size > 0) {
                        // This empties the previous list object, which is also the adapter's
                        // current data, before the reference moves to t.
                        myCourseList.clear()
                        myCourseList = t
                        myCourseRecyclerViewAdapter.data = myCourseList
                        myCourseRecyclerViewAdapter.notifyDataSetChanged()
                        initDB(t)
                        // Only the first course is checked: it counts when state is 2 and
                        // residueDay is non-zero and at most 5. For example, residueDay 3
                        // increments num, while 0 or 6 does not.
                        if (myCourseList.size > 0 && myCourseList[0].state == 2 && myCourseList[0].residueDay != 0 && myCourseList[0].residueDay <= 5) {
                            num++
                        }
                        // The popup needs isPop armed and Zsb.saveCoursePop false; it uses the
                        // first course's residueDay and kcName either way.
                        if (isPop) {
                            if (num == 1) {
                                if (!Zsb.saveCoursePop) {
                                    XPopup.Builder(requireActivity()).asCustom(
                                        InformExpirePop(
                                            requireActivity(),
                                            myCourseList[0].residueDay,
                                            myCourseList[0].kcName, true
                                        )
                                    ).show()
                                }
                            } else if (num > 1) {
                                if (!Zsb.saveCoursePop) {
                                    XPopup.Builder(requireActivity()).asCustom(
                                        InformExpirePop(
                                            requireActivity(),
                                            myCourseList[0].residueDay,
                                            myCourseList[0].kcName, false
                                        )
                                    ).show()
                                }
                            }
                            // Cleared even when no popup was shown, so a later reload while the
                            // fragment stays visible does not show it.
                            isPop = false
                        }
                        hideNoContentView()
                    } else {
                        myCourseList.clear()
                        myCourseRecyclerViewAdapter.data = myCourseList
                        myCourseRecyclerViewAdapter.notifyDataSetChanged()
                        initDB(t)
                        showNoContentView(
                            "暂无可学习课程",
                            "去选课",
                            2, R.mipmap.icon_error_no_course, object :
                                OnItemViewClickListener<Int> {
                                override fun onItemViewClick(position: Int) {
                                    EventBus.getDefault().post(GoMianActicityFragmentEvent(0))
                                }
                            }
                        )
                    }
                }

                // Any failure empties the list and hides the banner; the message then depends on
                // whether the user is logged in.
                override fun onError(e: Throwable) {
                    MyLog.Logd("getUserCourse onError is " + Gson().toJson(e))
                    myCourseList.clear()
                    myCourseRecyclerViewAdapter.data = myCourseList
                    myCourseRecyclerViewAdapter.notifyDataSetChanged()
                    val list = ArrayList<MyCourseDataBean>()
                    initDB(list)
                    // A logged-in user sees the same empty-course view as an empty response, while
                    // a guest sees the login prompt instead.
                    if (Zsb.isLogin()) {

                        showNoContentView(
                            "暂无可学习课程",
                            "去选课",
                            2,
                            R.mipmap.icon_error_no_course,
                            object : OnItemViewClickListener<Int> {
                                override fun onItemViewClick(position: Int) {
                                    EventBus.getDefault().post(GoMianActicityFragmentEvent(0))
                                }
                            }
                        )
                    } else {
                        showNoContentView(
                            "暂未登录，无法查看课程",
                            "去登录",
                            2, R.mipmap.icon_error_no_login, object :
                                OnItemViewClickListener<Int> {
                                override fun onItemViewClick(position: Int) {//去登录
                                }
                            }
                        )
                    }
                }

                override fun onComplete() {
                    MyLog.Logd("getUserCourse onComplete")
                }
            })
    }

    /**
     * Looks up courses for the item's province and opens the course detail page with the first
     * result; an empty result or an error is only logged.
     */
    private fun course(data: MyCourseDataBean) {
        // The id is sent only when positive; for example, an id of 0 is passed as null.
        ServiceCreator.create(Api::class.java).getCourseList(
            data.provinceId,
            if (data.id > 0) data.id else null
        ).compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<SelectCourseNew>> {
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getCourseList onSubscribe")
                }

                override fun onNext(t: ArrayList<SelectCourseNew>) {
                    MyLog.Logd("getCourseList onNext is " + Gson().toJson(t))
                    if (t.size > 0) {
                        ARouter.getInstance()
                            .build("/questionlibrary/coursedetailactivitynew")
                            .withSerializable("selectCourseCourse", t[0]).navigation()
                    }
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getCourseList onError is " + Gson().toJson(e))
                }

                override fun onComplete() {
                    MyLog.Logd("getCourseList onComplete")
                }
            })
    }

    /**
     * Both a city-info update and a logout reload the course list and the counters; any other
     * MessageEvent is ignored.
     */
    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        if (eventMessage is UpdataCityInfoEvent) {
            MyLog.Logd("courseFragment UpdataCityInfoEvent")
            //刷新课程列表
            initData()
            statistics()
        }
        //登出
        else if (eventMessage is OutLoginEvent) {
            //刷新课程列表
            initData()
            statistics()
        }
    }

    /**
     * Clearing before super drops pending callbacks while the view still exists; clear, unlike
     * dispose, leaves the composite usable if the view is created again.
     */
    override fun onDestroyView() {
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Gathers the locally saved play records for Zsb.uersId and uploads them in a single request.
     * Each record's content is a JSON array of VideoUpTimeBean, so the payload is a JSON array of
     * arrays, e.g. two records give [[…],[…]].
     */
    private fun intervalUpLoad() {
        val gson = Gson()
        //上传所有播放记录
        val resultList: java.util.ArrayList<java.util.ArrayList<VideoUpTimeBean>> =
            java.util.ArrayList<java.util.ArrayList<VideoUpTimeBean>>()
        // Any exception while reading or parsing stops the loop; the lists built before it are
        // still uploaded.
        try {
            val videoTimeInfoList: java.util.ArrayList<VideoTimeInfo>? =
                DBManager.getInstance().getSaveLastVideoPlayerTime(Zsb.uersId)
            if (videoTimeInfoList != null && videoTimeInfoList.size > 0) {
                for (videoTimeInfo in videoTimeInfoList) {
                    val videoUpTimeList: ArrayList<VideoUpTimeBean> =
                        ArrayList<VideoUpTimeBean>()
                    val list = gson.fromJson<ArrayList<VideoUpTimeBean>>(
                        videoTimeInfo.content,
                        object :
                            TypeToken<ArrayList<VideoUpTimeBean?>?>() {}.getType()
                    )
                    for (bean in list) {
                        videoUpTimeList.add(bean)
                    }
                    resultList.add(videoUpTimeList)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // The request is sent only when at least one record was parsed.
        if (resultList.size > 0) {
            val result = gson.toJson(resultList)
            //保存视频播放记录
            val linMap = HashMap<String, Any?>()
            // The JSON text is stored under "record" and then passed through
            // CommonEncryptionUtils.getEncryptionMap before sending.
            linMap["record"] = result.toString()
            ServiceCreator.create(QuestionApi::class.java)
                .saveUserVideoWatchRecords(CommonEncryptionUtils.getEncryptionMap(linMap))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("exchangeCourse onSubscribe")
                    }

                    override fun onNext(t: String) {
                        try {
                            // The local records are deleted only after the server responds with a
                            // value; on error they stay stored for the next upload.
                            DBManager.getInstance().deleteSaveLastVideoPlayerTime()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("exchangeCourse onError is " + Gson().toJson(e))
                    }

                    override fun onComplete() {
                        MyLog.Logd("exchangeCourse onComplete")
                    }
                })
        }
    }

    /**
     * Fills the three counters from today, continuity and total; on error each counter shows a
     * fixed zero text instead.
     */
    private fun statistics() {
        ServiceCreator.create(Api::class.java).getStatistics().compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<StatisticsBean> {
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getCourseList onSubscribe")
                    // Added so that onDestroyView drops this request and onNext or onError cannot
                    // call requireView after the view is gone.
                    viewDisposables.add(d)
                }

                override fun onNext(t: StatisticsBean) {
                    MyLog.Logd("getCourseList onNext is " + Gson().toJson(t))
                    requireView().findViewById<TextView>(R.id.tvH).text =
                        t.today.toString()
                    requireView().findViewById<TextView>(R.id.tvDayH).text =
                        t.continuity.toString()
                    requireView().findViewById<TextView>(R.id.tvHM).text =
                        t.total.toString()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getCourseList onError is " + Gson().toJson(e))
                    requireView().findViewById<TextView>(R.id.tvH).text =
                        "0h"
                    requireView().findViewById<TextView>(R.id.tvDayH).text =
                        "0day"
                    requireView().findViewById<TextView>(R.id.tvHM).text =
                        "0h"
                }

                override fun onComplete() {
                    MyLog.Logd("getCourseList onComplete")
                }
            })
    }

    /**
     * Builds the text a + b, with b styled through TextColorSizeHelper at size 13 and colour
     * #333333.
     */
    private fun fontContent(a: String, b: String): SpannableStringBuilder {
        val list = ArrayList<TextColorSizeHelper.SpanInfo>()
        list.add(
            TextColorSizeHelper.SpanInfo(
                b,
                13,
                Color.parseColor("#333333"),
                null,
                false,
                true
            )
        )
        return TextColorSizeHelper.getTextSpan(activity, a + b, list)
    }

    /**
     * Builds the text a + b + c, with b and c each given the same span settings: size -1 and
     * colour #333333.
     */
    private fun fontContent1(a: String, b: String, c: String): SpannableStringBuilder {
        val list = ArrayList<TextColorSizeHelper.SpanInfo>()
        list.add(
            TextColorSizeHelper.SpanInfo(
                b,
                -1,
                Color.parseColor("#333333"),
                null,
                false,
                true
            )
        )
        list.add(
            TextColorSizeHelper.SpanInfo(
                c,
                -1,
                Color.parseColor("#333333"),
                null,
                false,
                true
            )
        )
        return TextColorSizeHelper.getTextSpan(activity, "$a$b$c", list)
    }
}
