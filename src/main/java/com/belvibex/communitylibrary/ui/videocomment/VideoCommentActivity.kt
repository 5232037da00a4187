/*
 * Shows comment strings in a horizontal RecyclerView. onCreate sets the layout, then calls
 * initView before initData, so the adapter bound to commentList exists before the data step runs.
 * The item click listener passed to DetailCommentRecycleViewAdapter overrides no methods.
 */
package com.belvibex.communitylibrary.ui.videocomment

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.home.adapter.DetailCommentRecycleViewAdapter
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

class VideoCommentActivity : BaseActivity() {

    private lateinit var commentRecycleViewAdapter: DetailCommentRecycleViewAdapter<String>
    private var commentList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_comment)
        initView()
        initData()
    }

    private fun initView() {
        commentRecycleViewAdapter = DetailCommentRecycleViewAdapter(this, commentList, object : OnItemViewClickListener<String> {

        })
        val linearVideoRecycleView = findViewById<RecyclerView>(R.id.recyclerView)
        linearVideoRecycleView.adapter=commentRecycleViewAdapter
        // RecyclerView.HORIZONTAL with reverseLayout false lays the items out left to right in a
        // single row.
        linearVideoRecycleView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    private fun initData() {
    }
}
