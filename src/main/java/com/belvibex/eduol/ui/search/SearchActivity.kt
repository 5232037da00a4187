/*
 * Shows a search screen with two sources of terms. Past searches come from the local database and
 * appear as tag views in a wrapping layout. Hot terms come from the network and appear in a
 * two-column grid. Tapping a hot term, tapping a history tag or pressing commit all call search,
 * which sets the input hint and opens the result route. initData runs on create and again on every
 * restart, which rebuilds the history and fetches the hot terms anew.
 */
package com.belvibex.eduol.ui.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.eduol.R
import com.belvibex.eduol.ui.search.adapter.SearchRecyclerViewAdapter
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.SearchEvent
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.widget.WarpLinearLayout
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_search.*

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

class SearchActivity : BaseActivity() {

    /**
     * Replaced wholesale by each network response, so onNext must also hand the new list to the
     * adapter.
     */
    private var dataList = ArrayList<String>()
    private var searchHistoryData = ArrayList<String>()
    /**
     * Reused on every initData call; it is cleared first so that records from earlier loads do not
     * linger.
     */
    private var setString = LinkedHashSet<String>()
    private lateinit var searchRecyclerViewAdapter: SearchRecyclerViewAdapter
    /**
     * Holds the latest hot-term subscription so that a re-fetch or onDestroy can cancel it.
     */
    private var selectHotDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initView()
        initData()
    }

    private fun initView() {
        //返回
        backImageView.setOnClickListener {
            finish()
        }

        searchBeforeLinearLayout.visibility = View.VISIBLE
        searchAfterLinearLayout.visibility = View.INVISIBLE

        // A hot-term tap both navigates and stores the term as a search record, unlike a
        // history-tag tap, which only navigates.
        searchRecyclerViewAdapter = SearchRecyclerViewAdapter(this, dataList, object : OnItemViewClickListener<String> {
            override fun onItemViewClick(position: Int, data: String) {
                search(data)
                DBManager.getInstance().addSearchRecord(data)
            }
        })

        recyclerView.adapter = searchRecyclerViewAdapter
        recyclerView.layoutManager = GridLayoutManager(this, 2)

        // Passing the emptied list makes ScrollViewLayout remove every tag. The delete text and
        // the container stay visible until the next initData call hides them.
        deleteTextView.setOnClickListener {
            searchHistoryData.clear()
            ScrollViewLayout(this, searchHistoryData, recycleListView)
            DBManager.getInstance().deleteSearchRecord()
        }

        commitTextView.setOnClickListener {
            MyLog.Logd("ll_post_details_write.text.toString() is " + ll_post_details_write.text)
            val content = ll_post_details_write.text.toString().trim()
            // The text is trimmed first, so input of only spaces becomes "" and takes the else
            // branch. That branch still navigates and posts the event, but stores no record.
            if ("" != content && content.isNotEmpty()) {
                search(content)
                DBManager.getInstance().addSearchRecord(content)

                EventBus.getDefault().post(SearchEvent(content))
            } else {
                search(content)
                EventBus.getDefault().post(SearchEvent(content))
            }
        }
    }

    /**
     * Returning from the result screen reloads the history so that records just added appear.
     */
    override fun onRestart() {
        super.onRestart()
        initData()
    }

    override fun onDestroy() {
        selectHotDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * 搜索历史
     */
    private fun initData() {

        // Asks for at most 10 records. The !! below throws if the manager returns null.
        var searchRecords = DBManager.getInstance().getSearchRecord(10)
        if (setString.size > 0)
            setString.clear()

        if (searchHistoryData.size > 0)
            searchHistoryData.clear()

        // Two records with the same content collapse into one tag, so fewer than 10 tags can show.
        if (searchRecords!!.size > 0) {
            deleteTextView.visibility = View.VISIBLE
            recycleListView.visibility = View.VISIBLE
            // The set drops duplicate contents and keeps the newest-first order of the records.
            for (searchRecord in searchRecords) {
                setString.add(searchRecord.content)
            }
            searchHistoryData.addAll(setString)
            ScrollViewLayout(this, searchHistoryData, recycleListView)
        } else {
            deleteTextView.visibility = View.GONE
            recycleListView.visibility = View.GONE
        }

        // The parameters go through getEncryptionMap before the call. The province id is sent as a
        // string.
        var selectHotParams = HashMap<String, Any>()
        selectHotParams["provinceId"] = Zsb.cityId.toString()
        selectHotParams["type"] = "1"

        ServiceCreator.create(HomeApi::class.java)
            .selectHot(CommonEncryptionUtils.getEncryptionMap(selectHotParams))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<String>> {
                override fun onComplete() {
                    MyLog.Logd("selectHot onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("selectHot onSubscribe")
                    // Disposes the subscription from an earlier initData call, so only the newest
                    // request can update the grid.
                    selectHotDisposable?.dispose()
                    selectHotDisposable = d
                }

                override fun onNext(t: ArrayList<String>) {
                    MyLog.Logd("selectHot onNext is " + Gson().toJson(t))
                    dataList = t
                    searchRecyclerViewAdapter.data = dataList
                    searchRecyclerViewAdapter.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {
                    // Errors are only logged, so the grid keeps whatever list it showed before.
                    MyLog.Logd("selectHot onError is " + e.toString())
                }
            })
    }

    private fun search(data: String) {
        // The hint shows the last searched term after the user comes back.
        ll_post_details_write.hint = data
        ARouter.getInstance().build("/applibrary/seachresultactivity").withString("searchContent", data)
            .navigation()
    }

    /**
     * 在WarpLinearLayout容器中添加搜索历史标签
     */
    fun ScrollViewLayout(context: Context?, list: List<String>?, lay_gallery: WarpLinearLayout) {
        // Clearing first lets repeated calls replace the tags, and a null or empty list leaves the
        // container empty.
        lay_gallery.removeAllViews()
        var inflater: LayoutInflater = LayoutInflater.from(context)
        //判断lists是否为空
        if (list == null || list.isEmpty()) {
            return
        }
        for (i in list.indices) {
            val view: View = inflater.inflate(R.layout.itemview_search_recyclerview_layout, lay_gallery, false);
            val titleTextView = view.findViewById(R.id.titleTextView) as TextView
            titleTextView.text = list.get(i);
            // Each listener captures its own index. The tap searches without adding a search
            // record.
            titleTextView.setOnClickListener {
                search(list[i].toString())
            }
            lay_gallery.addView(view);
        }
    }
}
