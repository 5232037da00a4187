/*
 * Binds a list of course video entries into catalogue rows. Each row shows the title, the
 * duration, a lock or play icon chosen by the entry's state and, in type 2 mode, study progress.
 * Row taps go to the supplied listener with the position and the entry. In type 2 only entries
 * with state 4 or 5 are passed on; in any other mode every tap is. The adapter reads the data list
 * directly, so changes to it appear only after the caller notifies the adapter.
 */
package com.belvibex.questionlibrary.ui.courseinfo.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.model.CourseDataVideoBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.util.TextColorSizeHelper

class CourseCatalogueAdapter(
    var  contxt: Context,
    var type: Int,
    var data: ArrayList<CourseDataVideoBean>,
    private var onItemViewClickListener: OnItemViewClickListener<CourseDataVideoBean>,
) : RecyclerView.Adapter<CourseCatalogueAdapter.CatalogueViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatalogueViewHolder {
        return CatalogueViewHolder(
            LayoutInflater.from(contxt)
                .inflate(R.layout.item_course_catalogue, parent, false)
        )
    }

    /**
     * Glide sets the icon only for states 0, 1, 4, 5 and 6. Any other state leaves whatever icon
     * the recycled holder showed before.
     */
    override fun onBindViewHolder(holder: CatalogueViewHolder, position: Int) {
        holder.tvCourseName.text = data[position].videoTitle.toString()
        holder.tvCoursePlayerTime.text = "时长：${data[position].duration}"
        when (data[position].state) {
            0, 1 -> {
                //锁定状态
                Glide.with(contxt).load(R.mipmap.icon_course_lock_new).into(holder.ivLock)
            }
            4, 5 -> {
                //非锁定状态可以播放
                //true 绿色 false 灰色
                if (data[position].videoPlayState) {
                    Glide.with(contxt).load(R.mipmap.icon_player_green_small).into(holder.ivLock)
                } else {
                    Glide.with(contxt).load(R.mipmap.icon_player_gray_small).into(holder.ivLock)

                }
            }
            6 -> {
                //锁定状态
                Glide.with(contxt).load(R.mipmap.icon_course_lock_new).into(holder.ivLock)
            }
        }

        if (type == 2) {
            holder.tvStudy.visibility = View.VISIBLE
            // schedule is shown as a percentage: 40, for example, gives the prefix followed by a
            // green "40%". Zero or a negative value shows the not-started text instead.
            if (data[position].schedule > 0) {
                holder.tvStudy.text =
                    fontContent("已学习课程", "${data[position].schedule}%")
            } else {
                holder.tvStudy.text = "未开始学习"
            }

            holder.item.setOnClickListener {
                if (onItemViewClickListener != null) {
                    // Entries with any other state, such as the locked states 0, 1 and 6, are
                    // ignored in this mode.
                    if (data[position].state == 4 || data[position].state == 5) {
                        onItemViewClickListener.onItemViewClick(position, data[position])
                    }
                }
            }
        } else {
            // Outside type 2 the progress text is hidden and every row forwards taps regardless of
            // its state.
            holder.tvStudy.visibility = View.GONE
            holder.item.setOnClickListener {
                if (onItemViewClickListener != null) {
                    onItemViewClickListener.onItemViewClick(position, data[position])
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size

    }

    inner class CatalogueViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var item: View = itemView
        var tvCourseName: TextView = itemView.findViewById(R.id.tvCourseName)
        var tvCoursePlayerTime: TextView = itemView.findViewById(R.id.tvCoursePlayerTime)
        var tvStudy: TextView = itemView.findViewById(R.id.tvStudy)
        var ivLock: ImageView = itemView.findViewById(R.id.ivLock)

    }

    private fun fontContent(aa: String, bb: String): SpannableStringBuilder {

        // TextColorSizeHelper receives aa + bb and a single green span entry keyed on bb. The
        // ClickableSpan does nothing when clicked.
        val info = TextColorSizeHelper.SpanInfo(bb, -1, Color.parseColor("#FF00B07F"), object : ClickableSpan() {
            override fun onClick(widget: View) {
            }
        }, false, true)
        val infos: MutableList<TextColorSizeHelper.SpanInfo> = ArrayList()
        infos.add(info)
        return TextColorSizeHelper.getTextSpan(contxt, aa + bb, infos)
    }
}
