/*
 * Lists credit records for one tab, where types 0 and 1 ask the server for type 1 and 2. It
 * fetches data when its activity is created or when it becomes visible. Results fill a list shared
 * with CreditsSubsidiaryAdapter, and a CreditsEvent carrying types and the returned sum is posted
 * on EventBus for the hosting activity's header. With no connection it shows a retry view, and for
 * an empty result or an error it shows a no-content view.
 */
package com.belvibex.userlibrary.ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.CreditsEvent
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.ui.task.adapter.CreditsSubsidiaryAdapter
import com.belvibex.userlibrary.ui.task.model.CreditsSubsidiaryBean
import com.belvibex.userlibrary.ui.task.model.UserCredit
import com.google.gson.Gson
import com.quxianggif.core.util.NetworkUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

/**
 * @describe 积分
 */
class CreditsSubsidiaryFragment(var types: Int = 0): BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default parameter gives a no-argument constructor, so a fragment the system
        // re-creates starts with types 0; the value saved under "types" restores the real tab
        // type.
        savedInstanceState?.let { types = it.getInt("types", types) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("types", types)
    }

    /**
     * This same instance is handed to the adapter and refilled in place by onNext.
     */
    private val userCreditList = ArrayList<UserCredit>()

    private lateinit var adapterCredits: CreditsSubsidiaryAdapter
    private var isVisibleToUser = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_credits_subsidiary,
            container,
            false
        )
        return super.onCreateView(rootView)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapterCredits = CreditsSubsidiaryAdapter(
            requireActivity(),
            types,
            userCreditList
        )
        requireView().findViewById<RecyclerView>(R.id.rvCredits).apply {
            adapter = adapterCredits
            layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        }


        // The type 0 tab loads right away. The type 1 tab loads here only if it was already
        // visible; otherwise it waits for setUserVisibleHint.
        if(types == 0)
            initData(1)
        else{
            if (isVisibleToUser)
                initData(2)
        }
    }

    /**
     * Stores the hint for onActivityCreated and, on each true hint (for example a tab reselect),
     * requests type types + 1 again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser){
            if(types == 0)
                initData(1)
            else{
                initData(2)
            }
        }
    }

    /**
     * @describe 数据请求
     */
    private fun initData(type: Int) {
        // A status of 0 means no connection. The retry listener calls initData again with the same
        // type, and no request is sent until then.
        if (NetworkUtil.getConnectivityStatus() == 0) {
            showBadNetworkView(View.OnClickListener { initData(type) })
            return
        }
        hideBadNetworkView()
        // The server type is sent as a string, then the whole map is passed through
        // CommonEncryptionUtils.getEncryptionMap before the call.
        val map = HashMap<String, Any>().apply {
            this["type"] = type.toString()
        }
        ServiceCreator.create(UserApi::class.java).selectUserCredits(
            CommonEncryptionUtils.getEncryptionMap(map)
        )
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<CreditsSubsidiaryBean> {
                override fun onComplete() {
                    MyLog.Logd("getUserTask onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getUserTask onSubscribe")
                }

                override fun onNext(t: CreditsSubsidiaryBean) {
                    MyLog.Logd("getUserTask onNext is ${Gson().toJson(t)}")
                    // Only a non-empty result replaces the list. An empty one leaves earlier rows
                    // in place, shows the no-content view and posts no event.
                    if (t.userCreditList != null && t.userCreditList.size > 0){ //如果数据不为空
                        if (userCreditList != null && userCreditList.size > 0){
                            userCreditList.clear()
                        }
                        userCreditList.addAll(t.userCreditList)
                        adapterCredits.data = userCreditList
                        adapterCredits.notifyDataSetChanged()
                        // Posts types (0 or 1), not the request type (1 or 2), because the
                        // activity matches the event against 0 and 1.
                        EventBus.getDefault().post(CreditsEvent(types, t.sumCredits))
                        hideNoContentView()
                    }else(
                        showNoContentView("暂无数据")
                    )
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getUserTask onError is ${Gson().toJson(e)}")
                    // On a failed request the list is left unchanged and no CreditsEvent is
                    // posted.
                    showNoContentView("暂无数据")
                }
            })
    }
}
