/*
 * Shows a list of LiveStreams as rows, each with a title, a teacher line and a tvReturn text view.
 * onCreateViewHolder inflates item_live_stream, and the holder caches those three views.
 * onBindViewHolder fills them and sets a tap on tvReturn that hands the row's position and element
 * to the listener given at construction.
 */
package com.belvibex.communitylibrary.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.home.model.LiveStreams
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

class HomeLiveStreamingAdapter(
    var context: Context,
    var data: List<LiveStreams>,
    private val onItemViewClickListener: OnItemViewClickListener<LiveStreams>
) : RecyclerView.Adapter<HomeLiveStreamingAdapter.LiveStreamViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveStreamViewHolder {
        return LiveStreamViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_live_stream, parent, false)
        )
    }

    override fun onBindViewHolder(holder: LiveStreamViewHolder, position: Int) {
        holder.tvTitle.text = data[position].videoTitle.toString()
        // Without this check, a null name would be concatenated as the text "null". Both a null
        // and an empty name show only the bare label.
        if (data[position].teacherName != null && data[position].teacherName != "") {
            holder.tvTeacher.text = "主讲老师：" + data[position].teacherName
        } else {
            holder.tvTeacher.text = "主讲老师："
        }
        // A new listener replaces the old one at each bind and captures the position this bind
        // received.
        holder.tvReturn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemViewClickListener.onItemViewClick(position, data[position])
            }
        })

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The views are found once per holder, so rebinding a recycled row only sets text and the
     * listener.
     */
    inner class LiveStreamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var tvTeacher: TextView = itemView.findViewById(R.id.tvTeacher)
        var tvReturn: TextView = itemView.findViewById(R.id.tvReturn)
    }

}
