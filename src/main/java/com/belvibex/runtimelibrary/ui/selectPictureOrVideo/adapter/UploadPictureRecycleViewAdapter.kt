/*
 * Shows a list of PictureOrVideoInfoDataBean entries as thumbnail tiles, each with a delete icon,
 * and sends every tap to one OnItemViewClickListener with an integer code. onCreateViewHolder
 * inflates the tile layout, and the holder looks up both image views once. onBindViewHolder then
 * loads the thumbnail with Glide and picks the listeners from the entry's tag. The adapter reads
 * the public mutable data list directly, so changes to it appear only after the usual RecyclerView
 * notify calls.
 */
package com.belvibex.runtimelibrary.ui.selectPictureOrVideo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.ui.selectPictureOrVideo.model.PictureOrVideoInfoDataBean

class UploadPictureRecycleViewAdapter(
    val context: Context,
    var data: MutableList<PictureOrVideoInfoDataBean>,
    private val itemChildClickListener : OnItemViewClickListener<PictureOrVideoInfoDataBean>
) : RecyclerView.Adapter<UploadPictureRecycleViewAdapter.UploadPictureRecycleViewAdapterViewHolder>() {
    inner class UploadPictureRecycleViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Both ids must exist in the inflated layout; otherwise findViewById returns null and
         * assigning it to these non-null properties throws when the holder is created.
         */
        var imageView: ImageView = itemView.findViewById(R.id.imageView)
        var deleteImageView: ImageView = itemView.findViewById(R.id.deleteImageView)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UploadPictureRecycleViewAdapterViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.itemview_uploadpicture_layout, parent, false)
        return UploadPictureRecycleViewAdapterViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(
        holder: UploadPictureRecycleViewAdapterViewHolder,
        position: Int
    ) {
        // When path is empty, Glide loads the resource id in defaultLocalPath; otherwise it loads
        // the path string.
        if (data[position].path == "") {
            Glide.with(context).load(data[position].defaultLocalPath).into(holder.imageView)
        } else {
            Glide.with(context).load(data[position].path).into(holder.imageView)
        }
        // Entries whose tag equals the model's default tag hide the delete icon and report code 2
        // on tap, while all others show it and report code 3. Both branches set visibility and a
        // listener, so a recycled holder keeps nothing from its previous item.
        if (data[position].tag == "dabaicai") {
            holder.deleteImageView.visibility = View.GONE
            holder.imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    itemChildClickListener.onItemViewClick(2,data[position])
                }
            })
        } else {
            holder.deleteImageView.visibility = View.VISIBLE
            holder.imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    itemChildClickListener.onItemViewClick(3,data[position])
                }
            })
        }
        // The delete icon always reports code 1, though a hidden icon on a placeholder entry
        // cannot be tapped.
        holder.deleteImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                itemChildClickListener.onItemViewClick(1,data[position])
            }
        })
    }
}
