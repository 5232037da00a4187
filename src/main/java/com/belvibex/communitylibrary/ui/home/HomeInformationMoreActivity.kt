/*
 * Shows a paged list of news items. getConsultData asks for one page of ten rows for the current
 * province, and its observer fills the adapter, stops the refresh layout's spinners and hides or
 * shows the empty view. Pull-to-refresh and the update event reset page to 1 before asking, while
 * load-more reuses the page left by the last success. Tapping a row routes to the web detail
 * screen, passing the tapped item.
 */
package com.belvibex.communitylibrary.ui.home

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.home.adapter.HomeInformationMoreAdapter
import com.belvibex.communitylibrary.ui.home.model.CommentInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeConsultDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.UpdataDetialEvent
import com.belvibex.runtimelibrary.util.MyLog
import com.quxianggif.core.util.NetworkUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_more.*
import md5.CommonEncryptionUtils

class HomeInformationMoreActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Number of the next page to request; it only moves forward in onNext, so a failed request
     * leaves it unchanged and load-more retries the same page.
     */
    private var page = 1
    /**
     * Starts empty and is given to the adapter before any data arrives; onNext later swaps in a
     * new list and assigns it to the adapter.
     */
    private var informationList: List<CommentInfoDataBean> = ArrayList()
    private lateinit var homeAdapter: HomeInformationMoreAdapter
    /**
     * Holds every request subscription so onDestroy can drop them and no callback touches views
     * after the screen is gone.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)


        initView()
        getConsultData()
    }

    private fun initView() {
        toolbarCustomToolBar.setCustomTitle("更多资讯")
        smartRefreshLayout.setOnRefreshListener(this)
        smartRefreshLayout.setOnLoadMoreListener(this)


        homeAdapter = HomeInformationMoreAdapter(
            this,
            informationList,
            object : OnItemViewClickListener<CommentInfoDataBean> {
                override fun onItemViewClick(position: Int, data: CommentInfoDataBean) {
                    ARouter.getInstance()
                        .build("/communitylibrary/homewebdetailactivity")
                        .withInt("type", 1)
                        .withSerializable("consultData", data as Serializable)
                        .navigation()


                }
            }
        )

        recyclerView.apply {
            adapter = homeAdapter
            layoutManager = LinearLayoutManager(this@HomeInformationMoreActivity)
        }
    }

    private fun getConsultData() {
        // 判断网络
        if (NetworkUtil.getConnectivityStatus() == 0) {
            // The lambda retries the whole request, network check included, from the bad-network
            // view.
            showBadNetworkView { getConsultData() }
            return
        }
        hideBadNetworkView()
        val map: MutableMap<String, Any> = HashMap()
        // Values go into the map as strings, then the map goes through getEncryptionMap, and only
        // its result is sent.
        map["page"] = (page).toString()
        map["provinceId"] = Zsb.cityId.toString()
        map["rows"] = "10"
        val service = ServiceCreator.create(HomeApi::class.java)
        val mapData = CommonEncryptionUtils.getEncryptionMap(map)

        service.getNews(mapData).compose(RetrofitUtils.transformer()).subscribe(object : Observer<HomeConsultDataBean> {
            override fun onComplete() {
                MyLog.Logd("getNews is onComplete")
            }

            override fun onSubscribe(d: Disposable) {
                MyLog.Logd("getNews is onSubscribe")
                disposables.add(d)
            }

            override fun onNext(t: HomeConsultDataBean) {
                MyLog.Logd("getNews onNext is ${com.google.gson.Gson().toJson(t)}")
                // The increment comes before the replace-or-append choice below, so a first-page
                // load (page 1) reaches that check with page 2, and the next load-more requests
                // page 2.
                page++

                informationList = if (page <= 2) t.list else informationList + t.list
                // The first page replaces whatever the adapter showed before; later pages are
                // appended to it.
                homeAdapter.list = informationList
                homeAdapter.notifyDataSetChanged()


                // 停止刷新
                if (smartRefreshLayout.isLoading) {
                    smartRefreshLayout.finishLoadMore()
                }
                if (smartRefreshLayout.isRefreshing) {
                    smartRefreshLayout.finishRefresh()
                }

                hideNoContentView()
            }

            override fun onError(e: Throwable) {
                MyLog.Logd("getNews onError is ${com.google.gson.Gson().toJson(e)}")
                // 停止刷新
                if (smartRefreshLayout.isLoading) {
                    smartRefreshLayout.finishLoadMore()
                }
                if (smartRefreshLayout.isRefreshing) {
                    smartRefreshLayout.finishRefresh()
                }

                // page stays at 1 until a page has loaded, and refresh or the update event set it
                // back to 1, so the empty view appears only then, not when a later page fails.
                if (page <= 1) {
                    showNoContentView("")
                }
            }
        })
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        when (messageEvent) {
            is UpdataDetialEvent -> {
                // Reloads from the first page.
                page = 1
                getConsultData()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting first makes onNext replace the list, since page reaches 2 again.
        page = 1
        getConsultData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // No reset, so the request uses the page number left by the last success and onNext
        // appends its rows.
        getConsultData()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
