/*
 * Shows a list of exchanged courses, each row holding the course name and a nested vertical list
 * of its videos. On every bind, onBindViewHolder hands the row's video list to viewexchange.
 * viewexchange builds a new ExchangeCourseDataAdapter and a new LinearLayoutManager for the row's
 * inner RecyclerView. A click in the inner list opens the course detail route through ARouter,
 * carrying the clicked video.
 */
package com.belvibex.questionlibrary.ui.course.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.ui.course.model.ExchangeCourse
import com.belvibex.questionlibrary.ui.course.model.VideoListBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import java.io.Serializable

class ExchangeCourseAdapter(
    var context: Context,
    var dataList: List<ExchangeCourse>,
    private val itemChildClickListener: OnItemViewClickListener<String>
) : RecyclerView.Adapter<ExchangeCourseAdapter.ExchangeHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExchangeHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_exchange_course_one, parent, false)
        return ExchangeHolder(view)
    }

    override fun getItemCount() = dataList.size


    override fun onBindViewHolder(holder: ExchangeHolder, position: Int) {
        holder.tvName.text = dataList[position].name

        // Rebinding a recycled row replaces its inner adapter, so the inner list shows the videos
        // of the current position.
        viewexchange(context, dataList[position].videoList, holder)
    }

    /**
     * 为课程下的视频列表设置子 Adapter，点击后跳转到课程详情页
     */
    private fun viewexchange(context: Context, dataList: List<VideoListBean>, holder: ExchangeHolder) {

        val adapter = ExchangeCourseDataAdapter(context, dataList, object : OnItemViewClickListener<VideoListBean> {
            override fun onItemViewClick(position: Int, data: VideoListBean) {
                // The route gets the video title and URL as strings and the whole bean as a
                // Serializable extra. The cast throws if VideoListBean does not implement
                // Serializable.
                ARouter.getInstance().build("/questionlibrary/coursedetailcommentactivity")
                    .withString("title", data.videoTitle)
                    .withString("url", data.videoUrl)
                    .withSerializable("videoListBean", data as Serializable).navigation()

            }
        })


        // The adapter and layout manager are set on every bind, replacing whatever a recycled row
        // held before.
        holder.rv_exchage.apply {
            setAdapter(adapter)
            setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        }


    }

    inner class ExchangeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var rv_exchage: RecyclerView = itemView.findViewById(R.id.recyclerView_course_name)
        var tvName: TextView = itemView.findViewById(R.id.tv_course_name)
    }

}
