/*
 * Searches exam questions by title and opens a tapped one in ExaminationActivity as a one-question
 * exercise. The title comes from the constructor, from saved state or from a SearchEvent. initData
 * sends it with province and paging fields through CommonEncryptionUtils to
 * QuestionApi.getQuestionByTitle. Each response replaces dataList and the adapter's data as a
 * whole. initView has to run before initData because onNext writes to the lateinit adapter, and
 * setUserVisibleHint checks this before it fetches again.
 */
package com.belvibex.eduol.ui.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvibex.eduol.R
import com.belvibex.eduol.ui.search.adapter.SearchQuestionRecyclerViewAdapter
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.model.SearchQustionBean
import com.belvibex.questionlibrary.ui.copyDoExercise.Config
import com.belvibex.questionlibrary.ui.copyDoExercise.ExaminationActivity
import com.belvibex.questionlibrary.ui.copyDoExercise.TopicRsBean
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.SearchEvent
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import com.quxianggif.core.util.NetworkUtil

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.io.Serializable

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.Subscribe

/**
 * title has a default, so Kotlin emits a no-arg constructor for recreation, and the value then
 * comes back from the saved "title" key.
 */
class SearchQuestionFragment(var title: String = "") : BaseFragment() {
    private var dataList = ArrayList<SearchQustionBean>()  //数据源
    /**
     * Holds the search subscriptions added in onSubscribe; onDestroy clears it rather than
     * disposing it.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("title")?.let { title = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title", title)
    }
    private lateinit var searchQuestionRecyclerViewAdapter: SearchQuestionRecyclerViewAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_question_layout, container, false)
        return super.onCreateView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()

    }


    /**
     * Once the adapter exists, the search runs again each time the page becomes visible; before
     * onActivityCreated the check skips it, since onNext writes to the adapter.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && ::searchQuestionRecyclerViewAdapter.isInitialized) {
            initData()
        }
    }

    private fun initView() {
        // Each tap wraps the row's questionLib as the only entry of TopicRsBean.v, so
        // ExaminationActivity receives exactly one question; the subcourse id goes as questionsId
        // and the course id as a string under Config.PAPER_ID, with an empty ANSWER_TIME and
        // IS_EXAMINATION false.
        searchQuestionRecyclerViewAdapter = SearchQuestionRecyclerViewAdapter(activity!!, dataList, object : OnItemViewClickListener<SearchQustionBean> {
            override fun onItemViewClick(position: Int, data: SearchQustionBean) {
                val topicRsBeanList = ArrayList<TopicRsBean.VBean>()
                topicRsBeanList.add(data.questionLib)
                var rsBean = TopicRsBean().apply {
                    v = topicRsBeanList
                }
                var intent = Intent(activity, ExaminationActivity::class.java)
                intent.putExtra("questionsId", data.subcourseId);
                intent.putExtra("DATA", rsBean as Serializable)
                intent.putExtra(Config.PAPER_ID, data.courseId.toString())
                intent.putExtra("ANSWER_TIME", "")
                intent.putExtra("IS_EXAMINATION", false)
                startActivityForResult(intent, 1)
            }
        })
        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = searchQuestionRecyclerViewAdapter
            layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        }
    }

    /**
     * 按标题搜索题目
     */
    private fun initData() {
        //判断开关，没有网络直接return
        var connectivityStatus = NetworkUtil.getConnectivityStatus()
        // A status of 0 shows the retry view and returns before any request is built.
        if (connectivityStatus == 0) {
            showBadNetworkView(View.OnClickListener {
                initData()
            })
            return
        } else {
            hideBadNetworkView()
        }
        // Every value is sent as a string: page "1" with rows "100", Zsb.cityId under provinceId,
        // and the current title; no other page is requested in this class.
        var searchMap = HashMap<String, Any?>()

        searchMap["page"] = "1".toString()
        searchMap["rows"] = "100".toString()
        searchMap["provinceId"] = Zsb.cityId.toString()
        searchMap["title"] = title.toString()

        ServiceCreator.create(QuestionApi::class.java).getQuestionByTitle(CommonEncryptionUtils.getEncryptionMap(searchMap)).compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<ArrayList<SearchQustionBean>> {
                    override fun onComplete() {
                        MyLog.Logd("getQuestionByTitle is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("getQuestionByTitle is onSubscribe")
                        compositeDisposable.add(d)
                    }

                    override fun onNext(t: ArrayList<SearchQustionBean>) {
                        MyLog.Logd("getQuestionByTitle onNext is " + Gson().toJson(t))
                        // The response list itself becomes dataList and the adapter's data; it is
                        // not merged with earlier results.
                        dataList = t
                        searchQuestionRecyclerViewAdapter.data = dataList
                        searchQuestionRecyclerViewAdapter.notifyDataSetChanged()
                        if (dataList.isEmpty()) {
                            showNoContentView("暂无内容")
                        } else {
                            hideNoContentView()
                        }
                    }

                    // On failure the placeholder appears, but the previous rows stay in the
                    // adapter.
                    override fun onError(e: Throwable) {
                        MyLog.Logd("getQuestionByTitle onError is " + Gson().toJson(e))
                        showNoContentView("暂无内容")
                    }
                })
    }

    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        // Only SearchEvent is handled: its data becomes the new title and the search runs again at
        // once.
        when (eventMessage) {
            is SearchEvent -> {
                title =eventMessage.data
                initData()
            }

        }
    }

    override fun onDestroy() {
        // clear() disposes the current subscriptions but keeps the container usable, so a search
        // started later is still tracked.
        compositeDisposable.clear()
        super.onDestroy()
    }

}
