/*
 * Shows a course catalogue as a list with two row layouts. Each item is read as a
 * MyCourseLocalDataBean, and its index decides what kind of row it gets. getItemViewType maps
 * index -1 to type 1, which onCreateViewHolder inflates as the content layout with a
 * CourseClassifyContentRecycleViewAdapterViewHolder. Every other index maps to type 2, the title
 * layout with a CourseClassifyTitleRecycleViewAdapterViewHolder. onBindViewHolder repeats the same
 * index test to cast the holder, so both methods must keep the same rule. Only content rows take
 * clicks, which pass the row position and item to the listener.
 */
package com.belvibex.questionlibrary.ui.course.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.ui.course.model.MyCourseLocalDataBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

/**
 * describe: 课程目录 RecycleViewAdapter
 */
class CourseClassifyRecycleViewAdapter<T>(
    val context: Context,
    var data: List<T>,
    private val itemChildClickListener: OnItemViewClickListener<T>
) :
    RecyclerView.Adapter<ViewHolder>() {

    var chapter=1

    /**
     * Type 1 is returned for items with index -1 and gets the content layout. Type 2 is returned
     * for every other index and gets the title layout.
     */
    companion object {
        //第一个 CheckPoint
        private val ITEMVIEW_HEADER_LEVEL: Int = 1

        //第二个 课程 标题
        private val ITEMVIEW_CONTENT_LEVEL: Int = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any view type other than 1 or 2 falls back to the content layout and holder.
        val view = when (viewType) {
            ITEMVIEW_HEADER_LEVEL -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.item_view_courseclassify_content_recycleview_adapter, parent, false).run {
                        CourseClassifyContentRecycleViewAdapterViewHolder(this)
                    }
            }
            ITEMVIEW_CONTENT_LEVEL -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.item_view_courseclassify_title_recycleview_adapter, parent, false).run {
                        CourseClassifyTitleRecycleViewAdapterViewHolder(this)
                    }
            }
            else -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.item_view_courseclassify_content_recycleview_adapter, parent, false).run {
                        CourseClassifyContentRecycleViewAdapterViewHolder(this)
                    }
            }
        }
        return view!!
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every element is cast to MyCourseLocalDataBean whatever T is. This local name shadows
        // the data field, which is why the click listener below reaches the list through
        // this@CourseClassifyRecycleViewAdapter.
        var data = this.data[position] as MyCourseLocalDataBean
        // A non -1 index means getItemViewType returned type 2, so the holder here is the title
        // holder, and the index itself is shown as the chapter number.
        if (data.index != -1) {
            var h = holder as CourseClassifyRecycleViewAdapter<T>.CourseClassifyTitleRecycleViewAdapterViewHolder
            h.chapterTextView.text =data.index.toString()
            h.chapterNameTextView.text = data.name
        } else {
            var h = holder as CourseClassifyRecycleViewAdapter<T>.CourseClassifyContentRecycleViewAdapterViewHolder
            // Below 100 the progress float is cut at the decimal point rather than rounded, so
            // 45.7 shows as 45%. Exactly 100 shows the finished text instead.
            h.studyCompleteTextView.text = if (data.progress != 100f) {
                "已学习\n" + data.progress.toString().split(".")[0] + "%"
            } else {
                "已学完"
            }
            h.studyVideoTitleTextView.text = data.name
            h.studyVideoTitleTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The position is captured when the row is bound, and the item is looked up
                    // again from the list when the click happens.
                    itemChildClickListener.onItemViewClick(position, (this@CourseClassifyRecycleViewAdapter.data[position]))
                }
            })

            if (data.progress == 0f) {
                Glide.with(context).load(R.mipmap.checkpoint).into(h.pointImageView)
            } else {
                Glide.with(context).load(R.mipmap.checkpoint).into(h.pointImageView)
            }
        }
    }

    /**
     * This must agree with the index test in onBindViewHolder, since the holder created for this
     * type is cast there.
     */
    override fun getItemViewType(position: Int): Int {
        var t = this.data[position] as MyCourseLocalDataBean
        return if(t.index==-1) {
            ITEMVIEW_HEADER_LEVEL
        }else{
            ITEMVIEW_CONTENT_LEVEL
        }
    }

    inner class CourseClassifyTitleRecycleViewAdapterViewHolder(itemView: View) : ViewHolder(itemView) {
        var chapterTextView: TextView = itemView.findViewById(R.id.chapterTextView)
        var chapterNameTextView: TextView = itemView.findViewById(R.id.chapterNameTextView)
    }

    inner class CourseClassifyContentRecycleViewAdapterViewHolder(itemView: View) : ViewHolder(itemView) {
        var studyCompleteTextView:TextView =itemView.findViewById(R.id.studyCompleteTextView)
        var pointImageView:ImageView=itemView.findViewById(R.id.pointImageView)
        var studyVideoTitleTextView:TextView=itemView.findViewById(R.id.studyVideoTitleTextView)
    }


}
