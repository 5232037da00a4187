/*
 * Shows the live courses for the user's province in a bare RecyclerView. It loads the first page
 * of 20 rows when the view is created and hands each tapped row to LiveEntry, which shows the
 * login tip, asks to exchange, or opens the room. LiveEntry calls initData again as its reload
 * callback after exchanging a course that has not started.
 */
package com.belvibex.communitylibrary.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.home.adapter.HomeLiveMoreAdapter
import com.belvibex.communitylibrary.ui.home.model.LiveBanner
import com.belvibex.communitylibrary.ui.home.model.LiveList
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import md5.CommonEncryptionUtils

/**
 * 近期直播：本省的直播课列表，点一条与首页直播条一样进入（预约、兑换、进直播间）。
 */
class HomeLiveMoreFragment(type: Int = 0) : Fragment() {

    private val liveList = ArrayList<LiveList>()
    private lateinit var adapter: HomeLiveMoreAdapter<LiveList>
    /**
     * Lazy, so LiveEntry is built on the first tap, while requireActivity() has an activity to
     * return.
     */
    private val liveEntry by lazy { LiveEntry(requireActivity()) { initData() } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(requireContext())
        // Both click overloads act the same way; the three-argument form ignores its index.
        adapter = HomeLiveMoreAdapter(requireContext(), liveList, object : OnItemViewClickListener<LiveList> {
            override fun onItemViewClick(position: Int, data: LiveList) {
                liveEntry.liveClick(data)
            }

            override fun onItemViewClick(index: Int, position: Int, data: LiveList) {
                liveEntry.liveClick(data)
            }
        })
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // initData uses adapter, so it must run after the adapter is assigned, or the lateinit
        // read throws.
        initData()
        return recyclerView
    }

    private fun initData() {
        val map = HashMap<String, Any>()
        map["page"] = "1"
        map["provinceId"] = Zsb.cityId.toString()
        map["rows"] = "20"
        // Each response clears the list before filling it, so a reload replaces the rows rather
        // than appending. Errors are only logged and keep the old rows.
        ServiceCreator.create<HomeApi>().getLiveList(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe({ t: LiveBanner ->
                liveList.clear()
                liveList.addAll(t.list)
                adapter.notifyDataSetChanged()
            }, { e -> MyLog.Logd("getLiveList onError is ${e.message}") })
    }
}
