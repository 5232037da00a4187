/*
 * Shows a list of video catalog entries in a RecyclerView, one row per entry in data, with the
 * title and a line giving the duration and the share of the video already watched. Rows are
 * inflated once per view holder and filled again on each bind by list position. A row click first
 * passes its position and entry to the listener, then flips that entry's isPlaying flag. Because
 * data is a var, the adapter must be told to refresh after it is replaced.
 */
package com.belvibex.questionlibrary.ui.player.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.questionlibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.player.VideoCatalogLocalBean

class CourseVideoRecycleViewAdapter(
    val context: Context,
    var data: List<VideoCatalogLocalBean>,
    private val itemChildClickListener: OnItemViewClickListener<VideoCatalogLocalBean>
) :
    RecyclerView.Adapter<CourseVideoRecycleViewAdapter.CourseVideoRecycleViewAdapterViewHolder>() {

    inner class CourseVideoRecycleViewAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemview: View = itemView
        var titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        var infoTextView: TextView = itemView.findViewById(R.id.infoTextView)
        var imageView: ImageView = itemView.findViewById(R.id.imageView)
    }

    /**
     * Inflates with attachToRoot false so the layout gets the parent's params while RecyclerView
     * attaches the row itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CourseVideoRecycleViewAdapter.CourseVideoRecycleViewAdapterViewHolder {
        return CourseVideoRecycleViewAdapterViewHolder(
            LayoutInflater.from(this.context).inflate(
                R.layout.itemview_coursevideoadapter_layout,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: CourseVideoRecycleViewAdapter.CourseVideoRecycleViewAdapterViewHolder,
        position: Int
    ) {
        holder?.let {
            holder.titleTextView.text = data[position].videoTitle
            try {
                // Watched percentage, truncated to its integer part
                val percent = data[position].watchTime / data[position].totalVideoTime.toFloat() * 100
                // Example: watchTime 30 and totalVideoTime 120 give 25.0, shown as "25%"; a zero
                // total gives NaN or Infinity, which isFinite turns into 0.
                holder.infoTextView.text =
                    data[position].duration + " 时长  已学习课程" + (if (percent.isFinite()) percent else 0f).toString().split(".")[0] + "%"
            } catch (e: Exception) {
                e.printStackTrace()
                holder.infoTextView.text =
                    data[position].duration + " 时长  已学习课程0%"
            }
            holder.itemview.setOnClickListener {
                itemChildClickListener.onItemViewClick(position,data[position])
                // Toggled after the callback, so the listener still sees the flag's value from
                // before the click.
                data[position].isPlaying = !data[position].isPlaying
            }
        }
    }
}
