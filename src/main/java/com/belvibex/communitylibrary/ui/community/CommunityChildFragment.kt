/*
 * Shows one paged community feed in a pull-to-refresh list, choosing by type between the article
 * feed (selectArticle with isWinnow true or false and the current city) and the followed-users
 * feed (attentionPOST with an encrypted page map). Each loader (view setup, becoming visible,
 * refresh, load-more and several bus events) sets or reuses page and then calls initData.
 * initData's observers replace dataList on page 1 or append to it otherwise, hand it to the
 * adapter and close the refresh layout. Item clicks from the adapter open details, share, like or
 * follow, and the replies to those requests edit the clicked item in place. page, dataList and
 * statusOfRefreshOrLoad are shared by all these paths, and feed subscriptions are cleared with the
 * view.
 */
package com.belvibex.communitylibrary.ui.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.community.adapter.CommunityChildRecycleViewAdapter
import com.belvibex.communitylibrary.ui.home.HomeDetailActivity
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.CommuintyEven
import com.belvibex.runtimelibrary.event.CommunityRefreshOrLoad
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.OutLoginEvent
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.event.UploadUserInfoEvent
import com.belvibex.runtimelibrary.model.CommunityListDataBean
import com.belvibex.runtimelibrary.model.CommunityListItemDataBean
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.runtimelibrary.util.dialog.ShareDialog
import com.belvibex.runtimelibrary.widget.NestChildRecyclerView
import com.google.gson.Gson
import com.quxianggif.core.util.NetworkUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import md5.CommonEncryptionUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The layout registers this fragment as both its refresh and load-more listener, and it overrides
 * onRefresh, onLoadMore and onMessageEvent; showBadNetworkView, showNoContentView and their hide
 * counterparts are inherited.
 */
class CommunityChildFragment : BaseFragment {
    //type 1、2 为文章列表（isWinnow 为 true/false），3 为我的关注
    private lateinit var recrclerViewAdapter: CommunityChildRecycleViewAdapter<CommunityListItemDataBean>
    private var statusOfRefreshOrLoad = 0//0 空闲,1 正在刷新或加载
    /**
     * Shared by the feed observers and the click handlers: the positions the adapter reports are
     * used as indexes into this list, so it must hold the same items the adapter shows.
     */
    private var dataList = ArrayList<CommunityListItemDataBean>()
    /**
     * 1-based page number, sent with a page size of 10. startLoad increases it before loading,
     * while refresh, visibility and most events reset it to 1.
     */
    private var page = 1
    /**
     * Stays 0 until the constructor or the saved state sets it. With 0, no branch of the when
     * blocks matches, so nothing is loaded.
     */
    private var type = 0
    // The feed requests are disposed with the view, as their replies end its refresh indicator.
    private val feedDisposables = CompositeDisposable()

    constructor() : super()

    /**
     * type is kept in a field and in the saved state, so an instance the system recreates through
     * the no-arg constructor gets it back in onCreate.
     */
    constructor(type: Int) : this() {
        this.type = type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt falls back to the current type when the key is absent, so a value set by the
        // constructor survives a state without it.
        savedInstanceState?.let { type = it.getInt("type", type) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("type", type)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view: View = inflater.inflate(R.layout.fragment_communitychild_layout, container, false)

        // The inflated layout is passed to the base class. The view returned from there is the
        // fragment's view, which requireView searches for smartRefreshLayout and recycleView.
        return super.onCreateView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The same SmartRefreshLayout drives both gestures: a pull down reaches onRefresh, which
        // resets to page 1, and a pull up reaches onLoadMore, which moves to the next page.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(this)
        // initView must run before any initData. The observers write to recrclerViewAdapter, a
        // lateinit field that throws when read before it is set.
        initView()

        // type maps to initData's argument: 1 gives isWinnow true, 2 gives false, and 3 gives null
        // for the followed feed. Other values load nothing.
        when (type) {
            1 -> {
                initData(true)
            }
            2 -> {
                initData(false)
            }
            3 -> {
                initData(null)
            }
            else -> {

            }
        }

    }

    // fragment 可见时加载数据
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Reloads the first page every time the page becomes visible.
        if (isVisibleToUser) {
            //初始化数据
            page = 1

            // page was just reset to 1, so the reply replaces the whole list instead of appending.
            when (type) {
                1 -> {
                    initData(true)
                }
                2 -> {
                    initData(false)
                }
                3 -> {
                    initData(null)
                }
                else -> {

                }
            }
        }
    }

    private fun initView() {


        // The listener's index says which part of an item was clicked: 1 opens the detail screen,
        // 2 shares, 4 likes and 6 follows the author. Other indexes are ignored. position is later
        // used to edit dataList at that index.
        recrclerViewAdapter = CommunityChildRecycleViewAdapter<CommunityListItemDataBean>(activity!!, dataList, 1, object : OnItemViewClickListener<CommunityListItemDataBean> {
            override fun onItemViewClick(index: Int, position: Int, data: CommunityListItemDataBean) {
                when (index) {
                    1 -> {
                        //精选点击
                        ARouter.getInstance()
                                .build("/communitylibrary/homedetailactivity")
                                .withInt("type", HomeDetailActivity.TYPE_COMMUNITY)
                                .withSerializable("communityListItemDataBean", data)
                                .navigation()


                    }
                    2 -> {
                        //精选分享
                        communityShare(data.articleTitle, data.articleContent, position, data.id)
                    }
                    4 -> {
                        //精选点赞
                        if (Zsb.isLogin()) {
                            // Like and follow need a logged-in user. Otherwise only the login tip
                            // is shown and no request is sent.
                            communityFavorable(position, data.id)
                        } else {
                            LoginUtil.showLoginTip()
                        }

                    }
                    6 -> {
                        //user 关注
                        if (Zsb.isLogin()) {
                            communityFollower(position, data.userId)
                        } else {
                            LoginUtil.showLoginTip()
                        }

                    }
                    else -> {

                    }
                }

            }
        });
        // isNestedScrollingEnabled lets this list take part in nested scrolling with a scrolling
        // parent.
        requireView().findViewById<NestChildRecyclerView>(R.id.recycleView).apply {

            adapter = recrclerViewAdapter
            layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
            isNestedScrollingEnabled = true
        }

    }

    /**
     * isWinnow selects the request: true or false loads articles for Zsb.cityId, and null loads
     * the followed feed. page is read when the request is built and again inside the observers
     * when the reply arrives, so changing page while a request runs changes how that reply is
     * merged.
     */
    private fun initData(isWinnow: Boolean?) {
        // When the connectivity status is 0, no request is made. The bad-network view offers a
        // retry that calls initData with the same argument and whatever page holds at that time.
        if (NetworkUtil.getConnectivityStatus() == 0) {
            //没有网络
            showBadNetworkView(View.OnClickListener {
                initData(isWinnow)
            })
            return
        } else {
            hideBadNetworkView()
        }
        if (isWinnow != null) {
            // 10 is the page size. The followed feed sends the same value as rows.
            ServiceCreator.create(HomeApi::class.java)
                    .selectArticle(isWinnow, Zsb.cityId, page, 10)
                    .compose(RetrofitUtils.transformer())
                    .subscribe(object : Observer<CommunityListDataBean> {
                        override fun onComplete() {
                            MyLog.Logd("selectArticle is onComplete")
                        }

                        override fun onSubscribe(d: Disposable) {
                            MyLog.Logd("selectArticle is onSubscribe")
                            // Keeping the disposable lets onDestroyView cancel the reply before
                            // its observer reaches requireView.
                            feedDisposables.add(d)
                        }

                        override fun onNext(t: CommunityListDataBean) {
                            MyLog.Logd("type is $type selectArticle onNext is ${Gson().toJson(t)}")
                            // On page 1 dataList is pointed at the server's list, so the adapter must
                            // be given the new reference.
                            if (page == 1) {
                                dataList.clear()
                                dataList = t.list
                                recrclerViewAdapter.data = dataList
                                recrclerViewAdapter.notifyDataSetChanged()
                            } else {
                                // Later pages are appended. An empty t.list leaves the list
                                // unchanged, but the indicators are still closed below.
                                dataList.addAll(t.list)
                                recrclerViewAdapter.data = dataList
                                recrclerViewAdapter.notifyDataSetChanged()
                            }

                            // A value of 1 marks a refresh or load the user started. The event
                            // carries type - 1, so types 1, 2 and 3 post 0, 1 and 2. Loads started
                            // by visibility or bus events post nothing.
                            if (statusOfRefreshOrLoad == 1) {
                                EventBus.getDefault().post(CommunityRefreshOrLoad(1, type - 1))
                                statusOfRefreshOrLoad = 0
                            } else if (statusOfRefreshOrLoad == 1) {
                                EventBus.getDefault().post(CommunityRefreshOrLoad(1, type - 1))
                                statusOfRefreshOrLoad = 0
                            }
                            // Closes whichever indicator is running, as a success.
                            refreshFinish(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                            // Runs on every reply, even an empty one, so the placeholder from an
                            // earlier failure is removed.
                            hideNoContentView()

                        }

                        override fun onError(e: Throwable) {
                            MyLog.Logd("type is $type selectArticle onError is ${Gson().toJson(e)}")
                            if (statusOfRefreshOrLoad == 1) {
                                EventBus.getDefault().post(CommunityRefreshOrLoad(1, type - 1))
                                statusOfRefreshOrLoad = 0
                            } else if (statusOfRefreshOrLoad == 1) {
                                EventBus.getDefault().post(CommunityRefreshOrLoad(1, type - 1))
                                statusOfRefreshOrLoad = 0
                            }
                            // Ends the refresh or load as failed, so load-more can be tried again.
                            loadFinishFail(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                            // Only a failed first page with nothing shown gets the placeholder. A
                            // failed later page keeps the rows already shown, and page is not
                            // rolled back: after a failed load of page 3, the next load-more asks
                            // for page 4.
                            if (page < 2) {
                                if (dataList.size <= 0) {

                                    showNoContentView("暂无数据")

                                    if (dataList != null) {
                                        if (dataList.size > 0) {
                                            dataList.clear()
                                        }
                                    }

                                }

                            }

                            // The adapter is re-bound and redrawn after every error, so it matches
                            // dataList whichever branch ran.
                            recrclerViewAdapter.data = dataList
                            recrclerViewAdapter.notifyDataSetChanged()

                        }
                    })
        } else {
            // The followed feed sends page and rows as strings through
            // CommonEncryptionUtils.getEncryptionMap, while the article call takes them as plain
            // arguments.
            val map = HashMap<String, Any>()
            map["page"] = page.toString()
            map["rows"] = "10"
            ServiceCreator.create(HomeApi::class.java)
                    .attentionPOST(CommonEncryptionUtils.getEncryptionMap(map))
                    .compose(RetrofitUtils.transformer())
                    .subscribe(object : Observer<CommunityListDataBean> {
                        override fun onComplete() {
                            MyLog.Logd("attentionPOST is onComplete")
                        }

                        override fun onSubscribe(d: Disposable) {
                            MyLog.Logd("attentionPOST is onSubscribe")
                            feedDisposables.add(d)
                        }

                        override fun onNext(t: CommunityListDataBean) {
                            MyLog.Logd("type is $type attentionPOST onNext is ${Gson().toJson(t)}")
                            if (page == 1) {
                                dataList.clear()
                                dataList = t.list
                                recrclerViewAdapter.data = dataList
                                recrclerViewAdapter.notifyDataSetChanged()
                            } else {
                                dataList.addAll(t.list)
                                recrclerViewAdapter.data = dataList
                                recrclerViewAdapter.notifyDataSetChanged()
                            }
                            if (statusOfRefreshOrLoad == 1) {
                                EventBus.getDefault().post(CommunityRefreshOrLoad(1, type - 1))
                                statusOfRefreshOrLoad = 0
                            } else if (statusOfRefreshOrLoad == 1) {
                                EventBus.getDefault().post(CommunityRefreshOrLoad(1, type - 1))
                                statusOfRefreshOrLoad = 0
                            }

                            refreshFinish(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                            hideNoContentView()
                        }

                        override fun onError(e: Throwable) {
                            MyLog.Logd("type is $type attentionPOST onError is ${Gson().toJson(e)}")
                            // Unlike the article feed, a failed first page here removes the rows
                            // already shown.
                            if (page == 1) {
                                dataList.clear()
                                recrclerViewAdapter.data = dataList
                                recrclerViewAdapter.notifyDataSetChanged()
                            }
                            if (statusOfRefreshOrLoad == 1) {
                                EventBus.getDefault().post(CommunityRefreshOrLoad(1, type - 1))
                                statusOfRefreshOrLoad = 0
                            } else if (statusOfRefreshOrLoad == 1) {
                                EventBus.getDefault().post(CommunityRefreshOrLoad(1, type - 1))
                                statusOfRefreshOrLoad = 0
                            }
                            loadFinishFail(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))


                            // With a login, an empty first page shows the generic placeholder.
                            // Without a login, the login placeholder is shown on any error, on any
                            // page, and its click listener does nothing here.
                            if (Zsb.isLogin()) {
                                if (page < 2) {
                                    if (dataList.size <= 0) {
                                        showNoContentView("暂无数据")
                                    }
                                }
                            } else {
                                showNoContentView("暂未登录，无法查看关注", "去登录", 2, R.mipmap.icon_error_no_login, object : OnItemViewClickListener<Int> {
                                    override fun onItemViewClick(position: Int) {
                                    }
                                })
                            }


                        }
                    })
        }

    }

    private fun communityGoMessage() {
    }


    /**
     * The <p> tags are removed ignoring case, only opening ones: "<P>hi</p>" becomes "hi</p>". The
     * title is the share title and the cleaned content the description.
     */
    private fun communityShare(title: String, content: String, position: Int, postId: Int) {
        var content = content
        try {
            //去掉内容中的 <p> 标签
            content = content.replace("<p>", "", true)
        } catch (e: Exception) {
            e.printStackTrace()

        }

        //社区分享
        ShareDialog.Builder(activity, false)
                .setmShareTitle(title)
                .setmShareDescription(content)
                .setShareLogo(R.mipmap.icon_app_logo)
                .setmPictureType(2)
                .setmShareMinipath(Zsb.shareUrl)
                .show()

        // The share is counted on the server as soon as the dialog is shown, whether or not the
        // user finishes sharing. The local count changes only when the reply arrives.
        ServiceCreator.create(HomeApi::class.java)
                .shareToPost(postId)
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("shareToPost is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("shareToPost is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("shareToPost onNext is ${Gson().toJson(t)}")

                        //变更数据
                        dataList.get(position).shareNum = dataList.get(position).shareNum + 1
                        // position is the index from the click and is looked up in dataList only
                        // when the reply arrives. This assumes the list has not been reloaded in
                        // the meantime. Only that row is redrawn.
                        recrclerViewAdapter.data = dataList
                        recrclerViewAdapter.notifyItemChanged(position)
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("shareToPost onError is ${Gson().toJson(e)}")

                    }

                })

    }


    /**
     * The server reply is only logged. The local state flips based on the item's current
     * isClickUp, not on anything in the reply.
     */
    private fun communityFavorable(position: Int, postId: Int) {

        val map = HashMap<String, Any>()
        map["postId"] = postId.toString()
        ServiceCreator.create(HomeApi::class.java)
                .clickUpToPost(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("clickUpToPost is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("clickUpToPost is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("clickUpToPost onNext is ${Gson().toJson(t)}")

                        // From isClickUp true with clickUpNum 5, the count becomes 4 and the flag
                        // false; from false with 5, it becomes 6 and true. The count reads the
                        // flag before it flips, so these two lines must stay in this order.
                        dataList.get(position).clickUpNum = dataList.get(position).clickUpNum + if (dataList.get(position).isClickUp) -1 else 1
                        dataList.get(position).isClickUp = !dataList.get(position).isClickUp
                        recrclerViewAdapter.data = dataList
                        recrclerViewAdapter.notifyItemChanged(position)

                        // onMessageEvent below reloads page 1 when it receives a CommuintyEven, so
                        // this redraw is followed by a full first-page reload.
                        EventBus.getDefault().post(CommuintyEven())
                        EventBus.getDefault().post(UploadUserInfoEvent())


                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("clickUpToPost onError is ${Gson().toJson(e)}")
                    }

                })
    }

    /**
     * mainUserId is the clicked item's userId. The request toggles following on the server, and
     * the reply flips isAttention locally.
     */
    private fun communityFollower(position: Int, mainUserId: Int) {

        val map = HashMap<String, Any>()
        map["mainUserId"] = mainUserId.toString()
        ServiceCreator.create(HomeApi::class.java)
                .attentionUser(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("attentionUser is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("attentionUser is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("attentionUser onNext is ${Gson().toJson(t)}")

                        // Only the clicked row is flipped, even though other rows may have the
                        // same userId.
                        dataList.get(position).isAttention = !dataList.get(position).isAttention
                        recrclerViewAdapter.data = dataList
                        recrclerViewAdapter.notifyItemChanged(position)
                        // The toast is chosen from the flag after the flip: true means the user
                        // now follows.
                        if (dataList.get(position).isAttention) {
                            showToastOnUiThread("关注成功")
                        } else {
                            showToastOnUiThread("取消关注成功")
                        }
                        EventBus.getDefault().post(CommuintyEven())
                        EventBus.getDefault().post(UploadUserInfoEvent())
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("attentionUser onError is ${Gson().toJson(e)}")
                    }

                })
    }


    /**
     * Only city changes are handled here, and only for types 1 and 2, since selectArticle takes
     * Zsb.cityId and the followed feed does not; the first page is reloaded.
     */
    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        MyLog.Logd("communitychildFragment eventMessage")
        if (eventMessage is UpdataCityInfoEvent) {
            MyLog.Logd("communitychildFragment UpdataCityInfoEvent")
            page = 1
            when (type) {
                1 -> {
                    initData(true)
                }
                2 -> {
                    initData(false)
                }
                else -> {

                }
            }
        }
    }


    override fun onDestroyView() {
        // clear disposes the feed requests still running, so their observers do not call
        // requireView on a destroyed view. The container remains usable for the next view.
        feedDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        startLoad()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        startRefresh()
    }

    /**
     * Also callable from outside the fragment. It sets page 1 and the user flag, so the reply
     * posts CommunityRefreshOrLoad and replaces the list.
     */
    fun startRefresh() {
        page = 1
        statusOfRefreshOrLoad = 1
        when (type) {
            1 -> {
                initData(true)
            }
            2 -> {
                initData(false)
            }
            3 -> {
                initData(null)
            }
            else -> {

            }
        }
    }

    /**
     * page is increased before the request: after pages 1 and 2 are shown, the next load asks for
     * page 3 and appends it.
     */
    fun startLoad() {
        page++
        statusOfRefreshOrLoad = 1
        when (type) {
            1 -> {
                initData(true)
            }
            2 -> {
                initData(false)
            }
            3 -> {
                initData(null)
            }
            else -> {

            }
        }
    }


    /**
     * Used on errors: ends the running refresh or load as failed.
     */
    fun loadFinishFail(smartRefreshLayout: SmartRefreshLayout) {
        if (smartRefreshLayout.isRefreshing) {//当处于刷新的过程中
            smartRefreshLayout.finishRefresh(false)
        }
        if (smartRefreshLayout.isLoading) {//当处于加载的过程中
            smartRefreshLayout.finishLoadMore(false)
        }
    }

    /**
     * Success counterpart of loadFinishFail. Each state is checked first, so calling it when
     * nothing is running does nothing.
     */
    fun refreshFinish(smartRefreshLayout: SmartRefreshLayout) {
        if (smartRefreshLayout.isRefreshing) {//当处于刷新的过程中
            smartRefreshLayout.finishRefresh()
        }
        if (smartRefreshLayout.isLoading) {//当处于加载的过程中
            smartRefreshLayout.finishLoadMore()
        }
    }

    /**
     * Each branch either reloads the feed for this fragment's type or closes indicators. Events of
     * other kinds are ignored.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        if (messageEvent is UpdataCityInfoEvent) {
            MyLog.Logd("communityFragment UpdataCityInfoEvent")
            // onEventBus, which EventBus calls first for the same event, has set page to 1.
            when (type) {
                1 -> {
                    initData(true)
                }
                2 -> {
                    initData(false)
                }
                3 -> {
                    initData(null)
                }
                else -> {

                }
            }
        }else if (messageEvent is CommunityRefreshOrLoad) {
            // Only the event's type field is read, so a CommunityRefreshOrLoad posted by any feed
            // fragment with that value closes this fragment's refresh indicator too.
            if (messageEvent.type == 1) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            } else if (messageEvent.type == 1) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        } else if (messageEvent is OutLoginEvent) {
            // After logout the feed's first page is reloaded; for type 3 the failed request leads
            // to the login-required placeholder when no login remains.
            page = 1
            when (type) {
                1 -> {
                    initData(true)
                }
                2 -> {
                    initData(false)
                }
                3 -> {
                    initData(null)
                }
                else -> {
                }
            }
        }else if (messageEvent is CommuintyEven) {
            //请求网络 更新 数据
            page = 1;
            // This fragment's own like and follow replies post CommuintyEven, so each of them
            // reloads page 1 and replaces the list that the click had just edited.
            when (type) {
                1 -> {
                    initData(true)
                }
                2 -> {
                    initData(false)
                }
                3 -> {
                    initData(null)
                }
                else -> {

                }
            }

        }

    }


}
