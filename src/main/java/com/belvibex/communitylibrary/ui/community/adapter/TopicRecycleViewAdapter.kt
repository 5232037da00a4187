/*
 * Lists topics as rows that show each topic's name and its discussion count, and passes row taps
 * back to the caller. Items are typed T, but onBindViewHolder casts each one to TopicDataBean, so
 * the list must hold only TopicDataBean values or binding throws. The listener given to the
 * constructor receives the tapped position and the item at that position.
 */
package com.belvibex.communitylibrary.ui.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.community.model.TopicDataBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

class TopicRecycleViewAdapter<T>(val context: Context, var data: List<T>, private val itemChildClickListener: OnItemViewClickListener<T>) : RecyclerView.Adapter<TopicRecycleViewAdapter<T>.TopicRecycleViewAdapterViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicRecycleViewAdapterViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.itemview_topic_layout, parent, false)
        return TopicRecycleViewAdapterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: TopicRecycleViewAdapterViewHolder, position: Int) {
        val t = data[position]
        val topicDataBean = t as TopicDataBean
        holder.contentTextView.text=topicDataBean.name
        // The count is appended to the label with no formatting, so num 12 gives "讨论数12", and a
        // bean built without num shows "讨论数-1".
        holder.titleTextView.text="讨论数"+topicDataBean.num


        // The whole row is clickable, and the position passed on is the one captured when this row
        // was bound.
        holder.itemview.setOnClickListener {
            itemChildClickListener.onItemViewClick(position, data[position])
        }
    }


    inner class TopicRecycleViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var itemview = itemView
        var titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        var contentTextView: TextView = itemView.findViewById(R.id.contentTextView)
    }
}
