/*
 * Search fragment that inflates its layout in onCreateView, then fills it in onActivityCreated
 * once the view exists. It builds a row of menu items and a list whose adapter gets the type
 * value. type comes from the constructor and is kept across recreation through the saved-state
 * bundle.
 */
package com.belvibex.communitylibrary.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.home.adapter.SeachSchoolMajorAdapter
import com.belvibex.runtimelibrary.BaseFragment

/**
 * description:搜索
 */
class SeachSchoolMajorFragment(var type:Int = 1) : BaseFragment() {

    /**
     * The system recreates fragments through the no-argument constructor, which resets type to 1.
     * Restoring it from the bundle brings back the value saved in onSaveInstanceState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
    ):View?{
        val view=inflater.inflate(R.layout.fragmen_seach_school_major,container,false)

        return super.onCreateView(view)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView(){

        // Clearing llMenu first keeps repeated calls from stacking duplicate menu items.
        requireView().findViewById<LinearLayout>(R.id.llMenu).removeAllViews()
        // The range 1 until 10 runs nine times, so nine menu items are added.
        for (i in 1 until 10){
            val view = LayoutInflater.from(activity).inflate(R.layout.live_streaming_menu,null)
            requireView().findViewById<LinearLayout>(R.id.llMenu).addView(view)
        }

        // The adapter gets type, so one fragment class can serve different kinds of search
        // content.
        var adapter=SeachSchoolMajorAdapter(activity!!,type)
        requireView().findViewById<RecyclerView>(R.id.rvschoolMajor).run {
            this.adapter=adapter
            this.layoutManager=LinearLayoutManager(activity)
        }

        requireView().findViewById<ImageView>(R.id.ivMenu).setOnClickListener {
        }
    }
}
