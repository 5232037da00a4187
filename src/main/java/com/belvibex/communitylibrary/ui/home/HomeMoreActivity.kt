/*
 * Shows a paged, pull-to-refresh list of either news items or questions, picked by type, and
 * handles opening, liking and sharing each entry. onCreate sets the title and, for type 1 or 2,
 * starts the first page request through initData, then initView wires the SmartRefreshLayout
 * callbacks and builds the one adapter that matches type. Refresh and load-more both move the
 * shared page counter and re-enter initData, whose callbacks replace or extend consultLists or
 * questionAnswerLists and push them into the adapter. Item clicks arrive as numeric view codes;
 * likes and shares call the server and, on success, patch the item at the clicked position in
 * place. List request subscriptions are kept in disposables and cleared in onDestroy.
 */
package com.belvibex.communitylibrary.ui.home

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.home.adapter.HomeConsultRecycleViewAdapter
import com.belvibex.communitylibrary.ui.home.model.CommentInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeConsultDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeQuestionCommunityInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeQuestionDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.dialog.ShareDialog
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.google.gson.Gson
import com.prilanor.umeng.Platform
import com.prilanor.umeng.UmengShare
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import md5.CommonEncryptionUtils

/**
 * The activity is its own refresh and load-more listener, so the pull gestures call straight into
 * onRefresh and onLoadMore below.
 */
class HomeMoreActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Must be set before onCreate runs, because initData and initView both branch on it; any value
     * other than 1 or 2 builds no adapter and sends no request.
     */
    @JvmField
    var type = -1;//1:资讯    2:问答
    /**
     * One-based page counter shared by both list kinds. A value of 1 makes the next response
     * replace the list, and anything higher makes it append.
     */
    private var page: Int = 1
    /**
     * Holds only the subscriptions of the two list requests, so that onDestroy can dispose of
     * them.
     */
    private val disposables = CompositeDisposable()
    /**
     * Backing list for news rows. It is a var because a page-1 response swaps in the server's list
     * object, after which the adapter has to be handed the new reference through setData.
     */
    private var consultLists =
        arrayListOf<CommentInfoDataBean>()
    private var questionAnswerLists =
        arrayListOf<HomeQuestionCommunityInfoDataBean>()
    /**
     * Assigned only in initView when type is 1; reading it for any other type throws, since
     * lateinit was never set.
     */
    private lateinit var homeConsultRecycleViewAdapter: HomeConsultRecycleViewAdapter<CommentInfoDataBean>
    /**
     * Assigned only in initView when type is 2, mirroring the news adapter.
     */
    private lateinit var homeQuestionAnswerRecycleViewAdapter: HomeConsultRecycleViewAdapter<HomeQuestionCommunityInfoDataBean>

    /**
     * initData starts the request before initView assigns the lateinit adapter, so the request's
     * onNext depends on the adapter already being built by the time it runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)
        initData()
        initView()
    }

    private fun initView() {
        // Both listeners are registered on the same layout; its isLoading and isRefreshing flags
        // later tell the request callbacks which spinner to stop.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(this)
        // Only one adapter is created per screen, chosen by type, and it shares its list object
        // with the matching field.
        when (type) {
            1 -> {
                homeConsultRecycleViewAdapter =
                    HomeConsultRecycleViewAdapter<CommentInfoDataBean>(
                        activity!!,
                        consultLists,
                        3,
                        object : OnItemViewClickListener<CommentInfoDataBean> {
                            override fun onItemViewClick(
                                viewId: Int,
                                position: Int,
                                consultData: CommentInfoDataBean
                            ) {
                                // The adapter reports which part of a row was tapped as a code: 1
                                // opens the detail screen, 2 opens the share dialog, 3 calls
                                // consultGoMessage and 4 toggles the like.
                                when (viewId) {
                                    1 -> {
                                        // Opens the detail route with TYPE_NEWS and passes the
                                        // whole bean as a Serializable extra under "consultData".
                                        ARouter.getInstance()
                                            .build("/communitylibrary/homedetailactivity")
                                            .withInt("type", HomeDetailActivity.TYPE_NEWS)
                                            .withSerializable(
                                                "consultData",
                                                consultData
                                            ).navigation()
                                    }

                                    2 -> {
                                        // Passing true makes a successful share go to
                                        // consultShareCommunity, so the news share count is the
                                        // one bumped.
                                        questionCollection(
                                            consultData.newsTitle,
                                            consultData.newsContent,
                                            position,
                                            consultData.id,
                                            true
                                        )
                                    }

                                    3 -> {
                                        consultGoMessage()
                                    }

                                    4 -> {
                                        // The position is the adapter position, and
                                        // consultFavorable uses it as an index into consultLists
                                        // after the server replies.
                                        consultFavorable(position, consultData.id)
                                    }
                                }
                            }
                        })

                // A vertical, non-reversed linear layout, so the rows stack top to bottom in list
                // order.
                findViewById<RecyclerView>(R.id.recyclerView).run {
                    adapter = homeConsultRecycleViewAdapter
                    layoutManager = LinearLayoutManager(
                        activity!!,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                    addItemDecoration(object : RecyclerView.ItemDecoration() {})
                }
            }

            2 -> {
                homeQuestionAnswerRecycleViewAdapter =
                    HomeConsultRecycleViewAdapter<HomeQuestionCommunityInfoDataBean>(
                        activity!!,
                        questionAnswerLists,
                        4,
                        object :
                            OnItemViewClickListener<HomeQuestionCommunityInfoDataBean> {
                            override fun onItemViewClick(
                                viewId: Int,
                                position: Int,
                                questionData: HomeQuestionCommunityInfoDataBean
                            ) {
                                // Same code meanings as the news listener, except that the detail
                                // screen gets TYPE_PROBLEM and the bean goes under "questionData".
                                when (viewId) {
                                    1 -> {
                                        ARouter.getInstance()
                                            .build("/communitylibrary/homedetailactivity")
                                            .withInt(
                                                "type",
                                                HomeDetailActivity.TYPE_PROBLEM
                                            )
                                            .withSerializable(
                                                "questionData",
                                                questionData
                                            ).navigation()
                                    }

                                    2 -> {
                                        // Passing false makes a successful share go to
                                        // qustionShare, which updates questionAnswerLists.
                                        questionCollection(
                                            questionData.topic,
                                            questionData.content,
                                            position,
                                            questionData.id,
                                            false
                                        )
                                    }

                                    3 -> {
                                        questionGoMessage()
                                    }

                                    4 -> {
                                        questionFavorable(position, questionData.id)
                                    }
                                }
                            }
                        })

                findViewById<RecyclerView>(R.id.recyclerView).run {
                    adapter = homeQuestionAnswerRecycleViewAdapter
                    layoutManager = LinearLayoutManager(
                        activity!!,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                    addItemDecoration(object : RecyclerView.ItemDecoration() {})
                }
            }
        }
    }

    private fun changeTitle() {
        // Any type other than 1, including the default -1, gets the questions title.
        return if (type == 1)
            findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setCustomTitle("更多资讯")
        else
            findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setCustomTitle("更多问题")
    }

    private fun initData() {
        changeTitle()
        // Because onRefresh and onLoadMore only change page and call this method, type alone
        // decides which endpoint a refresh hits; for other values those gestures just move page.
        when (type) {
            1 -> {
                getConsultData()
            }

            2 -> {
                getQuestionData()
            }
        }
    }

    //获取资讯信息
    private fun getConsultData() {
        // Request fields are sent as strings: the current page, Zsb.cityId under the provinceId
        // key, and a fixed page size of 10 rows.
        val param: HashMap<String, Any> = HashMap()
        param["page"] = "$page"
        param["provinceId"] = "${Zsb.cityId}"
        param["rows"] = "10"
        // The plain map goes through CommonEncryptionUtils.getEncryptionMap before getNews, and
        // RetrofitUtils.transformer is applied before subscribing.
        ServiceCreator.create(HomeApi::class.java)
            .getNews(CommonEncryptionUtils.getEncryptionMap(param))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<HomeConsultDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getNews is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getNews is onSubscribe")
                    // Adding the disposable here lets onDestroy cut off a response that would
                    // otherwise reach this activity after it is gone.
                    disposables.add(d)
                }

                override fun onNext(t: HomeConsultDataBean) {
                    MyLog.Logd("getNews onNext is ${Gson().toJson(t)}")
                    // The first page replaces the list and later pages are appended. Later like
                    // and share updates index consultLists by adapter position, so it must hold
                    // exactly what the adapter shows.
                    if (page == 1) consultLists = t.list else consultLists.addAll(t.list)
                    homeConsultRecycleViewAdapter.setData(consultLists)
                    homeConsultRecycleViewAdapter.notifyDataSetChanged()
                    // Either a load-more or a refresh may be in flight, so both flags are checked
                    // and only the active spinner is finished.
                    if (findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).isLoading) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                    }
                    if (findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).isRefreshing) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    }
                }

                // On failure the current list stays on screen. The spinners are stopped so the
                // layout does not stay stuck loading, and a failed load-more steps page back.
                override fun onError(e: Throwable) {
                    MyLog.Logd("getNews onError is ${Gson().toJson(e)}")
                    if (findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).isLoading) {
                        // For example, if loading page 3 fails, page drops back to 2, so the next
                        // load-more asks for page 3 again instead of skipping to 4. Page 1 is
                        // never decremented.
                        if (page > 1) page--
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                    }
                    if (findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).isRefreshing) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    }
                }
            })
    }

    //获取提问信息
    private fun getQuestionData() {
        // Same page, province and 10-row fields as the news request, but sent to getProblems.
        val param: HashMap<String, Any> = HashMap()
        param["page"] = "$page"
        param["provinceId"] = "${Zsb.cityId}"
        param["rows"] = "10"
        ServiceCreator.create(HomeApi::class.java)
            .getProblems(CommonEncryptionUtils.getEncryptionMap(param))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<HomeQuestionDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getProblems is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getProblems is onSubscribe")
                    // Tracked in disposables for the same reason as the news request.
                    disposables.add(d)
                }

                override fun onNext(t: HomeQuestionDataBean) {
                    MyLog.Logd("getProblems onNext is ${Gson().toJson(t)}")
                    // Same first-page-replaces, later-pages-append rule as the news list.
                    // questionFavorable indexes questionAnswerLists by adapter position.
                    if (page == 1) questionAnswerLists = t.list else questionAnswerLists.addAll(t.list)
                    // The fresh reference is passed to the adapter because a page-1 response may
                    // have replaced the list object.
                    homeQuestionAnswerRecycleViewAdapter.setData(questionAnswerLists)
                    homeQuestionAnswerRecycleViewAdapter.notifyDataSetChanged()
                    if (findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).isLoading) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                    }
                    if (findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).isRefreshing) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    }
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getProblems onError is ${Gson().toJson(e)}")
                    if (findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).isLoading) {
                        // Same step-back rule as the news request: a failed load-more of page 2
                        // returns page to 1.
                        if (page > 1) page--
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                    }
                    if (findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).isRefreshing) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    }
                }
            })
    }

    //资讯分享
    private fun consultShareCommunity(consultPosition: Int, questionIds: Int) {
        // Reports a completed share of news item questionIds to the server; it is called only from
        // the share dialog's success callback.
        ServiceCreator.create(HomeApi::class.java)
            .shareToNews(questionIds)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("shareToNews onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("shareToNews onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("shareToNews onNext is ${Gson().toJson(t)}")
                    // The count is bumped by one locally rather than reloaded from the server, and
                    // only that row is redrawn.
                    consultLists[consultPosition].shareNum++
                    homeConsultRecycleViewAdapter.setData(consultLists)
                    homeConsultRecycleViewAdapter.notifyItemChanged(consultPosition)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("shareToNews onError is ${Gson().toJson(e)}")
                }
            })
    }

    //资讯点赞
    private fun consultFavorable(consultPosition: Int, questionIds: Int) {
        // The like toggle sends just the item id, encrypted the same way as the list requests.
        val param: HashMap<String, Any> = HashMap()
        param["id"] = "$questionIds"
        ServiceCreator.create(HomeApi::class.java)
            .clickUpToNews(CommonEncryptionUtils.getEncryptionMap(param))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("clickUpToNews onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("clickUpToNews onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("clickUpToNews onNext is ${Gson().toJson(t)}")
                    // The count is adjusted before the flag is flipped because the sign depends on
                    // the old flag: clickUpNum 5 with isClickUp false becomes 6 and true, and
                    // tapping again returns it to 5 and false.
                    consultLists[consultPosition].clickUpNum =
                        consultLists[consultPosition].clickUpNum + if (consultLists[consultPosition].isClickUp) -1 else 1
                    consultLists[consultPosition].isClickUp =
                        !consultLists[consultPosition].isClickUp
                    homeConsultRecycleViewAdapter.setData(consultLists)
                    homeConsultRecycleViewAdapter.notifyItemChanged(consultPosition)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("clickUpToNews onError is ${Gson().toJson(e)}")
                }
            })
    }

    //分享
    private fun questionCollection(
        title: String,
        description: String,
        questionPosition: Int,
        questionIds: Int,
        isConsult: Boolean
    ) {
        // Builds a share dialog with the item's title and text, the app logo and the share URL
        // from Zsb. The server-side share count is updated only after the dialog reports success.
        ShareDialog.Builder(activity)
            .setShareTitle(title)
            .setShareDescription(description)
            .setShareLogo(R.mipmap.icon_app_logo)
            .setShareUrl(Zsb.getShareUrl())
            .setShareUrl()
            .setListener(object : UmengShare.OnShareListener {
                // isConsult picks which endpoint and list receive the share, so one dialog builder
                // serves both item kinds.
                override fun onSucceed(platform: Platform?) {
                    if (isConsult) {
                        consultShareCommunity(questionPosition, questionIds)
                    } else {
                        qustionShare(questionPosition, questionIds)
                    }
                }

                // A failed or cancelled share is only logged, and the item's share count stays as
                // it was.
                override fun onError(platform: Platform?, t: Throwable?) {
                    MyLog.Logd("分享 onError")
                }

                override fun onCancel(platform: Platform?) {
                    MyLog.Logd("分享 onCancel")
                }
            })
            .show()
    }

    //问题分享
    private fun qustionShare(questionPosition: Int, questionIds: Int) {
        // Question counterpart of consultShareCommunity, posting the id to shareToPro.
        ServiceCreator.create(HomeApi::class.java)
            .shareToPro(questionIds)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("shareToNews onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("shareToNews onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("shareToNews onNext is ${Gson().toJson(t)}")
                    // Indexes questionAnswerLists by the position captured at tap time and redraws
                    // only that row.
                    questionAnswerLists[questionPosition].shareNum++
                    homeQuestionAnswerRecycleViewAdapter.setData(questionAnswerLists)
                    homeQuestionAnswerRecycleViewAdapter.notifyItemChanged(questionPosition)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("shareToNews onError is ${Gson().toJson(e)}")
                }
            })
    }

    //问题点赞
    private fun questionFavorable(questionPosition: Int, questionIds: Int) {
        // Sends only the question id to clickUpToPro, encrypted like the other requests.
        val param: HashMap<String, Any> = HashMap()
        param["id"] = "$questionIds"
        ServiceCreator.create(HomeApi::class.java)
            .clickUpToPro(CommonEncryptionUtils.getEncryptionMap(param))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("clickUpToPro onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("clickUpToPro onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("clickUpToPro onNext is ${Gson().toJson(t)}")
                    // Same toggle rule as news likes: the old isClickUp chooses -1 or +1, then the
                    // flag is inverted.
                    questionAnswerLists[questionPosition].clickUpNum =
                        questionAnswerLists[questionPosition].clickUpNum + if (questionAnswerLists[questionPosition].isClickUp) -1 else 1
                    questionAnswerLists[questionPosition].isClickUp =
                        !questionAnswerLists[questionPosition].isClickUp
                    homeQuestionAnswerRecycleViewAdapter.setData(questionAnswerLists)
                    homeQuestionAnswerRecycleViewAdapter.notifyItemChanged(questionPosition)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("clickUpToPro onError is ${Gson().toJson(e)}")
                }
            })
    }

    /**
     * Advances to the next page and loads it. onRefresh resets page to 1.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // initData also resets the toolbar title each time, which has no visible effect because
        // type does not change.
        page++
        initData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes the response replace the list instead of appending to it.
        page = 1
        initData()
    }

    override fun onDestroy() {
        // clear disposes every tracked list subscription, so no pending response updates views
        // after the activity is destroyed.
        disposables.clear()
        super.onDestroy()
    }

    private fun consultGoMessage() {
    }

    private fun questionGoMessage() {
    }
}
