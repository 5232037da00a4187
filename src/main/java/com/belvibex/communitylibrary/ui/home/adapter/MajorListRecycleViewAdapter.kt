/*
 * Shows HotMajorDataBean records as rows from itemview_major_adapter_layout, each with a name, a
 * majorNames line and an image that Glide loads from imgUrl. onCreateViewHolder inflates a row,
 * and its holder caches the views. onBindViewHolder fills those views by position from data and
 * sends a tap anywhere on the row to the OnItemViewClickListener, with the position and the item.
 */
package com.belvibex.communitylibrary.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.home.model.HotMajorDataBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

class MajorListRecycleViewAdapter(
    val context: Context, var data: List<HotMajorDataBean>,var type: Int,
    private val itemChildClickListener: OnItemViewClickListener<HotMajorDataBean>
) :
    RecyclerView.Adapter<MajorListRecycleViewAdapter.MajorListRecycleViewAdapterViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MajorListRecycleViewAdapterViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. parent is passed so that
        // the layout params from the XML still apply.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.itemview_major_adapter_layout, parent, false)
        return MajorListRecycleViewAdapterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MajorListRecycleViewAdapterViewHolder, position: Int) {
        holder.majorInfoTextView.text = data[position].majorNames
        holder.majorNameTextView.text = data[position].name
        Glide.with(context).load(data[position].imgUrl).into(holder.ivMajor)

        // The listener is assigned again on every bind, so a recycled row reports the position it
        // is bound to now rather than the one from its first binding.
        holder.rootView.setOnClickListener {
            itemChildClickListener.onItemViewClick(position, data[position])
        }
    }
    inner class MajorListRecycleViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var rootView: View = itemView
        var majorNameTextView = itemView.findViewById<TextView>(R.id.majorNameTextView)
        var majorInfoTextView = itemView.findViewById<TextView>(R.id.majorInfoTextView)
        var ivMajor: ImageView = itemView.findViewById(R.id.ivMajor)
    }
}
