/*
 * Binds one video per row inside an exchanged course: its title, its duration, the date part of
 * its expiry time, and a study progress bar with a percentage label. The schedule value drives
 * both the bar's progress and the label's left margin, so the label moves along with the bar. Taps
 * on the study text report the row position and its VideoListBean to the listener passed in by
 * ExchangeCourseAdapter.
 */
package com.belvibex.questionlibrary.ui.course.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.ui.course.model.VideoListBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

class ExchangeCourseDataAdapter(
    var context: Context,
    var list: List<VideoListBean>,
    private val itemChildClickListener: OnItemViewClickListener<VideoListBean>
) :
    RecyclerView.Adapter<ExchangeCourseDataAdapter.ExchangeDataViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExchangeDataViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_exchange_course_two, parent, false)
        return ExchangeDataViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: ExchangeDataViewHolder, position: Int) {
        holder.tvName.text = list[position].videoTitle
        holder.tvVideoNme.text = "视频时长：" + list[position].duration
        // When endTime is null, the text is cleared so the holder does not keep a previous row's date.
        if (list[position].endTime != null) {

            // Only the text before the first space is kept, so an end time holding a date and a
            // time shows just the date.
            holder.tvEndTime.text="有效期："+ list[position].endTime!!.split(" ")[0]

        } else {
            holder.tvEndTime.text = ""
        }


        // schedule is set directly as the bar's progress and shown followed by %, so it is read as
        // a percentage.
        val schedule = list[position].schedule

        holder.progressBar.progress = schedule
        holder.progressTextView.setText("已学" + schedule + "%")
        // New params are copied from the label's current ones so its size rules stay, and then
        // only the left margin is changed.
        var params: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(holder.progressTextView.getLayoutParams())

        // The label shifts right by 5 px per percent from a 20 px start, so a schedule of 40 gives
        // a 220 px left margin.
        params?.setMargins((schedule * 5 + 20), 0, 0, 0)


        holder.progressTextView.setLayoutParams(params)



        // The position is captured at bind time, and the listener receives the item at that
        // position in the current list.
        holder.studyTextView.setOnClickListener {

            itemChildClickListener?.onItemViewClick(position, list[position])
        }


    }


    inner class ExchangeDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvVideoNme: TextView = itemView.findViewById(R.id.tvVideoNme)
        var tvEndTime: TextView = itemView.findViewById(R.id.tvEndTime)
        var studyTextView: TextView = itemView.findViewById(R.id.studyTextView)
        var progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        var progressTextView: TextView = itemView.findViewById(R.id.progressTextView)

    }


}
