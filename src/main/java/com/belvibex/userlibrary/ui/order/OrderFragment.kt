/*
 * Shows one order list filtered by a state value, fetched from the user API and limited to orders
 * whose productType is 0. initData is the one load path: it runs once the activity is created and
 * again whenever setUserVisibleHint(true) is called, and it first cancels any request still in
 * flight. Results replace the adapter's list, while empty results and errors both show the same
 * no-content view. An item click either opens a payment screen for that order or returns to the
 * main screen with an event, and both paths close the host activity.
 */
package com.belvibex.userlibrary.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.GoMyCourseFragmentEvent
import com.belvibex.runtimelibrary.model.MyOrderBean
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.ui.order.adapter.OrderAdapter
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.HashMap

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

/**
 * typeState is the state value sent with the request; it is saved to and restored from the
 * instance bundle, so a recreated fragment keeps its filter.
 */
class OrderFragment(var typeState:Int = -1) : BaseFragment() {
    private lateinit var mOrderAdapter: OrderAdapter
    private var data :ArrayList<MyOrderBean> = ArrayList()
    /**
     * Holds the current request so that the next load or onDestroyView can cancel it.
     */
    private var mDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the bundle lacks the key, the current typeState is kept as the fallback.
        savedInstanceState?.let { typeState = it.getInt("typeState", typeState) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("typeState", typeState)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_order, container, false)
        return super.onCreateView(rootView)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first, because initData's callbacks write to mOrderAdapter.
        initView()
        initData()
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Only a true hint triggers a load; false does nothing.
        if(isVisibleToUser){
            initData()
        }
    }
    private fun initView() {
        mOrderAdapter = OrderAdapter(activity!!, data, object : OnItemViewClickListener<MyOrderBean> {
            override fun onItemViewClick(index: Int, position: Int, data: MyOrderBean) {
                // Index 0 sends the clicked order and type 1 to the payment route. Index 1 opens
                // the main activity and posts GoMyCourseFragmentEvent. Any other index does
                // nothing.
                if (index == 0) { //去支付
                    ARouter.getInstance()
                        .build("/questionlibrary/payactivity")
                        .withSerializable("myOrder",data)
                        .withInt("type",1)
                        .navigation()
                    activity!!.finish()
                }else if(index ==1){ //继续上课
                    ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                    EventBus.getDefault().post(GoMyCourseFragmentEvent())
                    activity!!.finish()
                }
            }
        })

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = mOrderAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    }

    override fun onDestroyView() {
        mDisposable?.dispose()
        super.onDestroyView()
    }
    private fun initData() {
        // Cancels the earlier request so that its late result cannot overwrite this one.
        mDisposable?.dispose()
        startLoading()
        val dataOrder =ArrayList<MyOrderBean>()
        val params = HashMap<String, Any>()
        // The state is sent as a string, so -1 becomes "-1", and the map passes through
        // getEncryptionMap before the call.
        params["state"] =typeState.toString()
        ServiceCreator.create(UserApi::class.java)
            .getMyOrder(CommonEncryptionUtils.getEncryptionMap(params) as HashMap<String, String>)
            .compose(
                RetrofitUtils.transformer()
            ).subscribe(object : Observer<ArrayList<MyOrderBean>> {
                override fun onComplete() {
                    MyLog.Logd("getUserMsgNoLogin onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getUserMsgNoLogin onSubscribe")
                    mDisposable = d
                }

                override fun onNext(t: ArrayList<MyOrderBean>) {
                    MyLog.Logd("getUserMsgNoLogin onNext is ${Gson().toJson(t)}")
                    // Example: a response of three orders with productType 0, 1 and 0 shows two
                    // rows. A non-empty response with no productType 0 order still ends on the
                    // no-content view.
                    if(t.size>0){
                        t.forEach {
                            if(it.productType==0){
                                dataOrder.add(it)
                            }
                        }
                        // Clears the old list, which the adapter still holds, then swaps in the
                        // new list object before notifying.
                        data.clear()
                        data =dataOrder
                        mOrderAdapter.data = data
                        mOrderAdapter.notifyDataSetChanged()
                        if(data.isEmpty()){
                            showNoContentView("还没有相关订单哦！", "立即选课",1)
                        }else{
                            hideNoContentView()
                        }
                    }else{
                        showNoContentView("还没有相关订单哦！", "立即选课",1)
                    }
                }

                // A failure empties the list, so orders from an earlier load are not left on
                // screen under the no-content view.
                override fun onError(e: Throwable) {
                    MyLog.Logd("getUserMsgNoLogin onError is ${Gson().toJson(e)}")
                    data.clear()
                    mOrderAdapter.data = data
                    mOrderAdapter.notifyDataSetChanged()
                    showNoContentView("还没有相关订单哦！", "立即选课",1)
                }
            })

    }

}
