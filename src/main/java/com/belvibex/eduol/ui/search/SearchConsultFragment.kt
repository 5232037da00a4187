/*
 * Runs a news search for the current query and shows the results in a vertical list built on the
 * home-page news adapter. The query and the type given to the adapter come from the constructor
 * and survive recreation through the saved-state bundle. A SearchEvent can later replace the
 * query. Each load, started from onActivityCreated or from the event, replaces the whole list and
 * then shows or hides the empty-state view. Tapping an item with index 1 opens the detail page.
 */
package com.belvibex.eduol.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.home.adapter.HomeConsultationAdapter
import com.belvibex.communitylibrary.ui.home.model.CommentInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeConsultDataBean
import com.belvibex.eduol.R
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.SearchEvent
import com.belvibex.runtimelibrary.util.MyLog
import org.greenrobot.eventbus.Subscribe

/**
 * 搜索结果的资讯页：按标题搜本省资讯，列表与首页资讯相同，点一条打开资讯详情。
 * type 交给列表，点条目时回传的也是它（1 为打开详情）。
 */
class SearchConsultFragment(private var type: Int = 1, private var searchContent: String = "") : BaseFragment() {

    private var dataList = ArrayList<CommentInfoDataBean>()
    private lateinit var consultAdapter: HomeConsultationAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment is built with the default arguments, so the saved values are put
        // back here; a missing key keeps the current value.
        savedInstanceState?.let { type = it.getInt("type", type) }
        savedInstanceState?.getString("searchContent")?.let { searchContent = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("type", type)
        outState.putString("searchContent", searchContent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater.inflate(R.layout.fragment_search_community_layout, container, false))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter must exist before initData runs, because the response handler writes to
        // consultAdapter, a lateinit property.
        consultAdapter = HomeConsultationAdapter(requireActivity(), dataList, type, object : OnItemViewClickListener<CommentInfoDataBean> {
            override fun onItemViewClick(index: Int, position: Int, data: CommentInfoDataBean) {
                // Only index 1 acts, and the detail route always gets type 1, whatever type this
                // fragment passed to the adapter.
                if (index == 1) {
                    ARouter.getInstance().build("/communitylibrary/homewebdetailactivity")
                        .withInt("type", 1)
                        .withSerializable("consultData", data).navigation()
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycleView).apply {
            adapter = consultAdapter
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }
        initData()
    }

    private fun initData() {
        ServiceCreator.create(HomeApi::class.java).getNews(searchContent, 1, Zsb.cityId, 100)
            .compose(RetrofitUtils.transformer())
            .subscribe({ t: HomeConsultDataBean ->
                dataList = t.list
                // The adapter is pointed at the new list rather than filled in place, so the
                // fragment and the adapter keep sharing one list.
                consultAdapter.dataList = dataList
                consultAdapter.notifyDataSetChanged()
                if (dataList.isEmpty()) showNoContentView("暂无内容") else hideNoContentView()
            }, { e ->
                MyLog.Logd("getNews onError is ${e.message}")
                // A failed request shows the same empty-state text as an empty result.
                showNoContentView("暂无内容")
            })
    }

    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        // Any other MessageEvent subclass delivered here is ignored.
        if (eventMessage is SearchEvent) {
            searchContent = eventMessage.data
            initData()
        }
    }
}
