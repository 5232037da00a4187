/*
 * Shows a paged, pull-to-refresh list of drafts of one media type, fetched from UserApi with an
 * encrypted parameter map. Four things reset the page counter to 1 and call initData: startup,
 * becoming visible, pull-to-refresh and a community event. Load-more calls initData with the
 * counter as the last successful page left it. Each response either replaces or extends listDraft,
 * which the adapter shares, and then closes the refresh layout's spinners. Pending requests are
 * kept in one CompositeDisposable and dropped when the view is destroyed.
 */
package com.belvibex.userlibrary.ui.draftandsent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.CommuintyEven
import com.belvibex.runtimelibrary.event.GoMianActicityFragmentEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.ui.draftandsent.adapter.DraftNewAdapter
import com.belvibex.userlibrary.ui.draftandsent.model.DraftDataBean
import com.belvibex.userlibrary.ui.draftandsent.model.DraftRow
import com.google.gson.Gson
import com.quxianggif.core.util.NetworkUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_all_draft.*
import md5.CommonEncryptionUtils
import org.greenrobot.eventbus.EventBus

/**
 * type is the media type sent with every request, and it is saved with the instance state so a
 * recreated fragment keeps it instead of falling back to the default 0.
 */
class AllDraftFragment(var type: Int = 0) : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Created in initView, so initView must run before any response reaches onNext.
     */
    private lateinit var draftAdapter: DraftNewAdapter
    /**
     * Next page to request; it advances only when a page returns rows, so an empty or failed page
     * is asked for again on the next load-more.
     */
    private var page = 1
    /**
     * The adapter holds this same list as its data, so clearing or appending here changes what is
     * shown once notifyDataSetChanged runs.
     */
    private var listDraft: ArrayList<DraftRow> = ArrayList<DraftRow>()
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the constructor value when there is no saved state or the key is absent.
        savedInstanceState?.let { type = it.getInt("type", type) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("type", type)
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater.inflate(R.layout.fragment_all_draft, container, false))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listeners are registered before the first load so that its response can finish whichever
        // spinner is active.
        smartRefreshLayout.setOnRefreshListener(this)
        smartRefreshLayout.setOnLoadMoreListener(this)
        initView()
        initData()
    }
    /**
     * Reloads from the first page whenever the page becomes visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser){
            page = 1
            initData()
        }
    }
    private fun initView() {
        draftAdapter = DraftNewAdapter(activity!!, listDraft, object : OnItemViewClickListener<DraftRow> {
            override fun onItemViewClick(position: Int, data: DraftRow) {
            }

        })
        rvDraft.layoutManager = LinearLayoutManager(activity, OrientationHelper.VERTICAL, false)
        rvDraft.adapter = draftAdapter
    }

    private fun initData() {
        // When getConnectivityStatus returns 0 no request is made, and the bad-network view's
        // retry calls initData again with the same page.
        if (NetworkUtil.getConnectivityStatus() == 0){
            showBadNetworkView (View.OnClickListener { v: View ->
                initData()
            })
            return
        }
        hideBadNetworkView()
        val params = HashMap<String, Any>()
        params["page"] = page.toString()
        // Captures the page this request is for, so the response is applied to that page even if a
        // refresh resets page to 1 while the call is pending.
        val requestPage = page
        params["state"] = "1"
        // Pages hold 10 rows each.
        params["rows"] = "10"
        params["mediaType"] = "$type"
        val api = ServiceCreator.create(UserApi::class.java)

        // The plain params are passed through CommonEncryptionUtils.getEncryptionMap and the
        // result is cast to a string map for the API call.
        val observable = api.getDraftData(CommonEncryptionUtils.getEncryptionMap(params) as HashMap<String,String>)
        observable
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<DraftDataBean> {
                    override fun onComplete() {
                        MyLog.Logd("upDraftData onComplete")
                    }
                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("upDraftData onSubscribe")
                        // Registering the subscription lets onDestroyView dispose it.
                        disposables.add(d)
                    }

                    override fun onNext(t: DraftDataBean) {
                        MyLog.Logd("upDraftData onNext is " + Gson().toJson(t))

                        // An empty or null rows list leaves page unchanged and shows the
                        // empty-state prompt only when nothing has loaded yet.
                        if (t.rows == null || t.rows!!.size <= 0) {
                            // Example: an empty response to a page-3 request shows nothing new and
                            // leaves page at 3, keeping the rows already listed.
                            if (requestPage <= 1) showNoContentView("暂未发布内容", "去发布", 1, R.mipmap.icon_error_fabu, object : OnItemViewClickListener<Int> {
                                override fun onItemViewClick(position: Int) {
                                    ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                                    EventBus.getDefault().post(GoMianActicityFragmentEvent(3))}
                            })
                        } else {
                            // A first-page response replaces the whole list; later pages
                            // append to it.
                            if (requestPage == 1 && listDraft != null && listDraft.size > 0) {
                                listDraft.clear()
                            }
                            // Example: a page-2 request that returns rows sets page to 3, so the
                            // next load-more asks for page 3.
                            page = requestPage + 1
                            listDraft.addAll(t.rows!!)
                            draftAdapter.data = listDraft
                            draftAdapter.notifyDataSetChanged()
                            hideNoContentView()
                        }
                        // Runs after both branches, so the spinner also stops on an empty page.
                        refreshFinish()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("upDraftData onError is " + e.toString())
                        loadFinishFail()
                        // This checks the current counter: before any page has loaded it is 1 and
                        // the empty-state prompt appears, while a failure on a later page leaves
                        // the loaded rows in place.
                        if (page <= 1){
                            showNoContentView("暂未发布内容", "去发布", 1, R.mipmap.icon_error_fabu, object : OnItemViewClickListener<Int> {
                                override fun onItemViewClick(position: Int) {
                                    ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                                    EventBus.getDefault().post(GoMianActicityFragmentEvent(3))}
                            })
                        }
                    }

                })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Uses page as left by the last successful response, so it requests the first page not yet
        // loaded.
        initData()
    }

    override fun onDestroyView() {
        // clear disposes any pending request so its callbacks do not reach the views destroyed
        // here, and it leaves the composite usable for later subscriptions.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        initData()
    }

    /**
     * 加载失败
     */
    fun loadFinishFail() {
        // Passing false marks the refresh or load as failed; each one is finished only if that
        // spinner is active.
        if (smartRefreshLayout.isRefreshing)smartRefreshLayout.finishRefresh(false)
        if (smartRefreshLayout.isLoading)smartRefreshLayout.finishLoadMore(false)

    }

    /**
     * 完成加载
     */
    fun refreshFinish() {
        // On success, each active spinner is finished normally.
        if (smartRefreshLayout.isRefreshing)smartRefreshLayout.finishRefresh()
        if (smartRefreshLayout.isLoading)smartRefreshLayout.finishLoadMore()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        // Only a CommuintyEven triggers a reload from page 1; other events are ignored.
        if (messageEvent is CommuintyEven) {
            page = 1
            initData()
        }
    }
}
