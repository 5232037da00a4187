/*
 * Shows one course bean as a flat list: each course becomes a numbered header row, followed by one
 * row per child video with its watched progress. onCreate builds the adapter over the shared lists
 * field before initData fills that list, so the final notifyDataSetChanged refreshes a list that
 * is already attached. Tapping a child row opens the course video page with that row passed along,
 * while header rows ignore taps.
 */
package com.belvibex.questionlibrary.ui.course

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.ui.course.adapter.CourseClassifyRecycleViewAdapter
import com.belvibex.questionlibrary.ui.course.model.MyCourseDataBean
import com.belvibex.questionlibrary.ui.course.model.MyCourseLocalDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import java.io.Serializable

class CourseClassifyActivity : BaseActivity() {
    // Filled from the "courseData" intent extra by the ARouter injector
    @JvmField var data: MyCourseDataBean? = null
    /**
     * Flat list of rows shared by reference with the adapter; headers and their children
     * interleave in course order.
     */
    private var lists = ArrayList<MyCourseLocalDataBean>()
    private lateinit var adapter: CourseClassifyRecycleViewAdapter<MyCourseLocalDataBean>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_course_classify)
        this.initView()
        this.initData()
    }

    private fun initView() {
        this.adapter =
            CourseClassifyRecycleViewAdapter<MyCourseLocalDataBean>(
                this,
                this.lists,
                (object : OnItemViewClickListener<MyCourseLocalDataBean> {
                    override fun onItemViewClick(position: Int, data: MyCourseLocalDataBean) {
                        // Only child rows (index == -1) open the video page
                        if (data.index == -1) {
                            ARouter.getInstance().build("/questionlibrary/coursevideoactivity")
                                .withSerializable("selectCourseData", data as Serializable?)
                                .withInt("type", 1).navigation()
                        } else {
                            return
                        }
                    }
                })
            )
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setAdapter(this.adapter)
        // Orientation 1 is vertical, and false keeps items in normal top-to-bottom order.
        recyclerView.setLayoutManager(
            LinearLayoutManager(
                recyclerView.getContext(),
                1,
                false
            )
        )
    }

    private fun initData() {
        var index: Int
        // This needs data to have been injected, since data!! throws NullPointerException if the
        // extra was absent; a null courses list leaves the screen empty.
        if (this.data!!.courses != null) {
            val data = this.data!!
            // Header numbers start at 1 and rise once per course, so three courses get 1, 2 and 3.
            index = 1
            for (courseSon in data.courses) {
                // A header row passes its running number in the third argument, where child rows
                // pass -1; the click listener tests that value as index == -1.
                lists.add(
                    MyCourseLocalDataBean(
                        courseSon.materiaProperName,
                        -1,
                        index++,
                        0.0f
                    )
                )
                var childrens = courseSon.childrens
                for (children in childrens) {
                    val lists = this.lists
                    val name = children.name
                    val id = children.id
                    // Percentage watched: for example, 30 watched out of 120 total gives 0.25 ×
                    // 100 = 25.
                    val progress = children.watchedTime / children.totalVideoTime * 100
                    val data = this.data!!
                    // Each child row carries the bean's itemsId and its parent course's
                    // materiaProper, so the video page receives them with the tapped row.
                    val itemsId = data.itemsId
                    val materiaProper = courseSon.materiaProper
                    lists.add(MyCourseLocalDataBean(name, id, -1, progress, itemsId, materiaProper))
                }
            }
        }
        // The adapter gets the same list it already holds, and the notify call redraws the rows
        // added above.
        this.adapter.data = this.lists
        this.adapter.notifyDataSetChanged()
    }
}
