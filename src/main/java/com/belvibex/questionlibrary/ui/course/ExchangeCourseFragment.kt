/*
 * Loads the user's exchanged courses from the network and shows them in a vertical list, or a
 * no-content view when nothing comes back. onActivityCreated builds the list and its adapter
 * first, then starts a request; becoming visible again starts a fresh request. Each request goes
 * through ServiceCreator and RetrofitUtils.transformer, and its results arrive in an Observer that
 * swaps the adapter's data or falls back to the empty view. All subscriptions share one
 * CompositeDisposable, which is cleared when the view is destroyed.
 */
package com.belvibex.questionlibrary.ui.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.ui.course.adapter.ExchangeCourseAdapter
import com.belvibex.questionlibrary.ui.course.model.ExchangeCourse
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class ExchangeCourseFragment : BaseFragment()
{
    /**
     * Backing list for the adapter; after a non-empty result this field is replaced by the
     * received list rather than filled in place.
     */
    private var listdata: ArrayList<ExchangeCourse> = ArrayList<ExchangeCourse>()

    private lateinit var adapterexchange: ExchangeCourseAdapter

    /**
     * Holds every request subscription so that onDestroyView can cancel all of them at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * 生成Fragment对应的view, inflater:填充Fragment
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {
        var contentView: View = inflater.inflate(R.layout.fragment_exchange_course,
            container, false)
        return super.onCreateView(contentView)
    }

    /**
     * 做数据的初始化和绑定
     */
    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        // initView has to run before initData, because the observer writes to adapterexchange, a
        // lateinit field that is only assigned in initView.
        initView()
        initData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean)
    {
        // A false hint does nothing; each true hint starts a new request, which is how
        // MyCourseNewFragment refreshes this page when its tab is reselected.
        if (isVisibleToUser) {
            initData()
        }
    }

    override fun onDestroyView()
    {
        // clear() disposes pending requests so their callbacks cannot touch views that are gone,
        // and it leaves the container usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    private fun initView()
    {
        // The click listener overrides nothing, so item clicks take whatever defaults
        // OnItemViewClickListener supplies.
        adapterexchange = ExchangeCourseAdapter(activity!!, listdata, object :
            OnItemViewClickListener<String> {

        })

        val recyclerViewExchange = requireView().findViewById(R.id.recyclerViewExchange) as RecyclerView
        recyclerViewExchange.adapter = adapterexchange
        recyclerViewExchange.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL,
            false)
    }

    private fun initData()
    {
        val questionapi = ServiceCreator.create(QuestionApi::class.java)
            .getUserVideo()
        val observable: Observable<ArrayList<ExchangeCourse>> =
            questionapi.compose(RetrofitUtils.transformer<ArrayList<ExchangeCourse>>())
        // Every call builds a new Observable and subscription, so repeated visibility hints can
        // have several requests in flight at once.
        observable.subscribe(object : Observer<ArrayList<ExchangeCourse>>
        {
            override fun onComplete()
            {
                MyLog.Logd("getUserCourse onComplete")
            }

            override fun onSubscribe(d: Disposable)
            {
                MyLog.Logd("getUserCourse onSubscribe")
                disposables.add(d)
            }

            override fun onNext(data: ArrayList<ExchangeCourse>)
            {
                MyLog.Logd("getUserCourse onNext is ${Gson().toJson(data)}")
                // For example, a result of 3 courses goes to the adapter and hides the empty view,
                // while a result of 0 courses leaves the current rows as they are and shows the
                // empty view over them.
                if (data.size > 0) {
                    //隐藏层
                    listdata.clear()
                    listdata = data
                    adapterexchange.dataList = listdata
                    adapterexchange.notifyDataSetChanged()
                    hideNoContentView()
                }
                else {
                    showNoContentView("", "去选课", 2)
                }
            }

            override fun onError(e: Throwable)
            {
                MyLog.Logd("getUserCourse onError is ${Gson().toJson(e)}")
                // On failure the list is emptied and the adapter notified, so no earlier rows stay
                // on screen behind the no-content view.
                listdata.clear()
                adapterexchange.dataList = listdata
                adapterexchange.notifyDataSetChanged()
                showNoContentView("", "去选课", 2)
            }

        })
    }
}
