/*
 * Shows the community posts that match a search title and lets the user open, share, like or
 * follow from each row. The title comes from the constructor, from saved state or from a
 * SearchEvent, and initData sends it to HomeApi.selectArticle and swaps the shared dataList for
 * the result. initView has to run before any response arrives, because every handler writes to the
 * lateinit recrclerViewAdapter. The share, like and follow calls change one post in dataList only
 * after the server answers, then redraw that row. Only the search subscriptions are kept in
 * disposables, which onDestroy disposes.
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
import com.belvibex.communitylibrary.ui.community.adapter.CommunityChildRecycleViewAdapter
import com.belvibex.communitylibrary.ui.home.HomeDetailActivity
import com.belvibex.eduol.R
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.SearchEvent
import com.belvibex.runtimelibrary.model.CommunityListDataBean
import com.belvibex.runtimelibrary.model.CommunityListItemDataBean
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.google.gson.Gson
import com.quxianggif.core.util.NetworkUtil

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.Subscribe

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-arg constructor that the
 * system can use on recreation; the title then comes back from the saved "title" key instead.
 */
class SearchCommunityFragment(private var articleTitle: String ="") : BaseFragment() {
    /**
     * The list object is swapped for each search response and the adapter is pointed at the new
     * one in onNext; the share handler finds its post again by identity.
     */
    private var dataList = ArrayList<CommunityListItemDataBean>()  //数据源
    private lateinit var recrclerViewAdapter: CommunityChildRecycleViewAdapter<CommunityListItemDataBean>
    /**
     * Only the search subscriptions are added here in onSubscribe; the share, like and follow
     * requests are not tracked.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the query after recreation; with no saved state the constructor value stays.
        savedInstanceState?.getString("title")?.let { articleTitle = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title", articleTitle)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_community_layout, container, false)
        return super.onCreateView(view)
    }

    /**
     * initView must come before initData: onNext calls data and notify methods on
     * recrclerViewAdapter, which is lateinit.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData(false, articleTitle)

    }


    /**
     * The visibility hint can arrive before onActivityCreated; the isInitialized check skips the
     * fetch until the adapter exists, and after that every time the page becomes visible the same
     * title is searched again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && ::recrclerViewAdapter.isInitialized) {
            initData(false, articleTitle)
        }
    }

    private fun initView() {
        // The adapter gets dataList, and the listener maps the row's action type to navigation or
        // a server call, passing the row index and the post's id or its author's userId.
        recrclerViewAdapter = CommunityChildRecycleViewAdapter(activity!!, dataList, 1, object : OnItemViewClickListener<CommunityListItemDataBean> {
            override fun onItemViewClick(type: Int, index: Int, data: CommunityListItemDataBean) {
                when (type) {
                    //转到详情页
                    1 -> ARouter.getInstance().build("/communitylibrary/homedetailactivity")
                            .withInt("type",HomeDetailActivity.TYPE_COMMUNITY)
                            .withSerializable("communityListItemDataBean",data).navigation()
                    //转发
                    2 -> communityShare(index, data.id)
                    //赞
                    4 -> communityFavorable(index, data.id)
                    //关注
                    6 -> communityFollower(index, data.userId)
                }
            }
        })
        // The lookup uses the fragment's root view, which exists here because onCreateView has
        // already returned it.
        view!!.findViewById<RecyclerView>(R.id.recycleView).apply {
            adapter = recrclerViewAdapter
            layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
            isNestedScrollingEnabled = true
        }
    }

    /**
     * 获取帖子列表
     */
    private fun initData(isWinnow: Boolean, articleTitle: String) {
        //判断开关，没有网络直接return
        var connectivityStatus = NetworkUtil.getConnectivityStatus()
        // A status of 0 shows the bad-network view, whose retry click calls initData again with
        // the same arguments, and no request is sent.
        if (connectivityStatus == 0) {
            showBadNetworkView(View.OnClickListener {
                initData(isWinnow, articleTitle)
            })
            return
        } else {
            hideBadNetworkView()
        }


        // isWinnow is passed as given, which is false from every caller in this class, and
        // Zsb.cityId is read at call time.
        ServiceCreator.create(HomeApi::class.java).selectArticle(articleTitle, isWinnow, Zsb.cityId, 1, 100)
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<CommunityListDataBean> {
                    override fun onComplete() {
                        MyLog.Logd("selectArticle is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("selectArticle is onSubscribe")
                        disposables.add(d)
                    }

                    override fun onNext(t: CommunityListDataBean) {
                        MyLog.Logd(" selectArticle onNext is " + Gson().toJson(t))
                        // clear() empties the old list object, which the adapter still holds until
                        // it is pointed at t.list two lines below.
                        dataList.clear()
                        dataList = t.list
                        recrclerViewAdapter.data = dataList
                        recrclerViewAdapter.notifyDataSetChanged()
                        // An empty result shows the "暂无内容" placeholder; the adapter has already
                        // been given the empty list, so no old rows remain.
                        if (dataList.isEmpty()) {
                            showNoContentView("暂无内容")
                        } else {
                            hideNoContentView()
                        }
                    }

                    // A failed request shows the same placeholder but leaves dataList and the
                    // adapter unchanged.
                    override fun onError(e: Throwable) {
                        MyLog.Logd(" selectArticle onError is " + e.toString())
                        showNoContentView("暂无内容")
                    }
                })
    }


    /**
     * 转发
     */
    private fun communityShare(position: Int, postId: Int) {
        // The post is captured before the request, so the increment in onNext reaches this object
        // even if dataList is replaced in the meantime.
        val item = dataList[position]
        ServiceCreator.create(HomeApi::class.java).shareToPost(postId).compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("shareToPost is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("shareToPost is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("shareToPost onNext is " + Gson().toJson(t))
                        // The post is captured at click time and looked up again here. The count changes locally
                        // only after the server succeeds, and the list is not fetched again.
                        item.let {
                            it.shareNum += 1
                        }
                        // This compares by identity: if a newer search has swapped dataList, this
                        // post is not found, index is -1 and no row is redrawn.
                        val index = dataList.indexOfFirst { it === item }
                        recrclerViewAdapter.data = dataList
                        if (index >= 0) recrclerViewAdapter.notifyItemChanged(index)
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("shareToPost onError is " + Gson().toJson(e))
                    }
                })
    }





    /**
     * 点赞
     */
    private fun communityFavorable(position: Int, postId: Int) {
        // The post id goes under the commentId key as a string, and the map passes through
        // CommonEncryptionUtils.getEncryptionMap before the call.
        var map = HashMap<String, Any>()
        map["commentId"] = postId.toString()

        ServiceCreator.create(HomeApi::class.java).clickUpToPost(CommonEncryptionUtils.getEncryptionMap(map)).compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("clickUpToPost is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("clickUpToPost is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("clickUpToPost onNext is " + Gson().toJson(t))
                        // The like count goes up by one on a like and down by one on an un-like,
                        // while isClickUp flips.
                        dataList[position].let {
                            it.clickUpNum += if (it.isClickUp) -1 else 1
                        }
                        // The flip must follow the count change, which reads the old isClickUp:
                        // with 5 likes and isClickUp false the count becomes 6 and the flag true,
                        // and unliking then gives 5 and false.
                        dataList[position].let {
                            it.isClickUp = !it.isClickUp
                        }
                        recrclerViewAdapter.data = dataList
                        // Only the row at position is redrawn; position is the index taken at
                        // click time, used directly against whatever dataList holds now.
                        recrclerViewAdapter.notifyItemChanged(position)
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("clickUpToPost onError is " + Gson().toJson(e))
                    }
                })
    }

    /**
     * 关注
     */
    private fun communityFollower(position: Int, mainUserId: Int) {
        // The author's user id goes under mainUserId as a string.
        var map = HashMap<String, Any>()
        map["mainUserId"] = mainUserId.toString()

        ServiceCreator.create(HomeApi::class.java).attentionUser(CommonEncryptionUtils.getEncryptionMap(map)).compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("attentionUser is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("attentionUser is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("attentionUser onNext is " + Gson().toJson(t))
                        // The server's reply string is shown as a toast exactly as received.
                        showToastOnUiThread(t)
                        // Only the flag flips; no follower count is kept here, and other posts by
                        // the same author keep their isAttention until the next search.
                        dataList[position].let {
                            it.isAttention = !it.isAttention
                        }
                        recrclerViewAdapter.data = dataList
                        recrclerViewAdapter.notifyItemChanged(position)
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("attentionUser onError is " + Gson().toJson(e))
                    }
                })
    }

    private fun communityGoMessage() {

    }

    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        // Any other MessageEvent is ignored; a SearchEvent replaces the stored title, so later
        // visibility refreshes and saved state use the new query, and it is searched at once.
        when (eventMessage) {
            is SearchEvent -> {
                articleTitle =eventMessage.data
                initData(false, articleTitle)
            }

        }
    }

    override fun onDestroy() {
        // After dispose(), RxJava's CompositeDisposable also disposes anything added later, so a
        // search started after this point is cancelled as soon as it subscribes.
        disposables.dispose()
        super.onDestroy()
    }

}
