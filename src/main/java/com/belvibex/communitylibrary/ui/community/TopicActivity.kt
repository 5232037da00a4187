/*
 * Shows the list of topics fetched from the server and returns the tapped one to the caller.
 * onCreate starts the request in initData and builds the adapter in initView; the response
 * replaces the adapter's data and refreshes the list. A tap sets result code 200 with the topic's
 * id and name extras and then finishes, which is what IssueActivity reads in onActivityResult. The
 * request's Disposable is kept so onDestroy can cancel it.
 */
package com.belvibex.communitylibrary.ui.community

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.community.adapter.TopicRecycleViewAdapter
import com.belvibex.communitylibrary.ui.community.model.TopicDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * This route path must match the string used by IssueActivity and by start to reach this screen.
 */
@Route(path = "/communitylibrary/topicactivity")
class TopicActivity : BaseActivity() {
    private   var  topicList:ArrayList<TopicDataBean> =ArrayList()
    private lateinit var topicRecycleViewAdapter: TopicRecycleViewAdapter<TopicDataBean>
    private var topicDisposable: Disposable? = null

    companion object {
        @JvmStatic
        fun start(activity: Activity?) {
            // Passes no request code, unlike IssueActivity, which navigates with 200 to get a
            // result back.
            ARouter.getInstance().build("/communitylibrary/topicactivity").navigation(activity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic)
       // onNext in initData writes to the lateinit adapter created in initView, so the adapter
       // must exist before the first response is delivered.
       initData()
        initView()
    }

    override fun onDestroy() {
        // Disposing stops any pending onNext or onError from reaching the finished screen.
        topicDisposable?.dispose()
        super.onDestroy()
    }

    private fun initView() {

        topicRecycleViewAdapter = TopicRecycleViewAdapter<TopicDataBean>(this, topicList, object :
            OnItemViewClickListener<TopicDataBean> {
            override fun onItemViewClick(position: Int, data: TopicDataBean) {
                // The id and name keys and code 200 are the contract IssueActivity checks in
                // onActivityResult.
                setResult(200, Intent().putExtra("id",data.id).putExtra("name",data.name))
                finish()
            }

        })

        val  recyclerView=findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter =topicRecycleViewAdapter
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

    }

    private fun initData() {
        ServiceCreator.create(HomeApi::class.java).allTopic().compose(RetrofitUtils.transformer())
            .subscribe(object :Observer<ArrayList<TopicDataBean>>{
                override fun onComplete() {
                  MyLog.Logd( "allTopic is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd( "allTopic is onSubscribe")
                    topicDisposable = d
                }

                override fun onNext(t: ArrayList<TopicDataBean>) {
                    MyLog.Logd(  " allTopic onNext is "+Gson().toJson(t))
                    // Reassigning topicList does not change the list the adapter was built with.
                    // The new list is therefore also assigned to the adapter's data before
                    // refreshing.
                    topicList = t

                    topicRecycleViewAdapter.data = topicList
                    topicRecycleViewAdapter.notifyDataSetChanged()

                }

                override fun onError(e: Throwable) {
                    MyLog.Logd(  "allTopic onError is "+e.toString())
                    // Falls back to toString when the exception has no message.
                    Toast.makeText(this@TopicActivity, e.message ?: e.toString(), Toast.LENGTH_SHORT).show()
                }

            })
    }




}
