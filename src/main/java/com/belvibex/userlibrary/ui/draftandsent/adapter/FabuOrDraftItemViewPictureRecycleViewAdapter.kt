/*
 * Shows a list of image strings as thumbnails. Each item inflates a picture layout, and Glide
 * loads the string at that position into its ImageView. Tapping a thumbnail opens an XPopup
 * holding an ImageMagnifyPop for the same string. The adapter reads the data list directly for
 * both the count and each bind, so the items shown always follow the current list.
 */
package com.belvibex.userlibrary.ui.draftandsent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.pop.ImageMagnifyPop
import com.belvibex.userlibrary.R
import com.lxj.xpopup.XPopup

class FabuOrDraftItemViewPictureRecycleViewAdapter(
    val context: Context,
    var data: List<String>, private val itemChildClickListener: OnItemViewClickListener<String>
) : RecyclerView.Adapter<FabuOrDraftItemViewPictureRecycleViewAdapter.CommunityChildItemViewPictureRecycleViewAdapterViewHolder>() {
    inner class CommunityChildItemViewPictureRecycleViewAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view is looked up once per holder and reused whenever the holder is rebound.
         */
        var userImageView: ImageView = itemView.findViewById<ImageView>(R.id.userImageView)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommunityChildItemViewPictureRecycleViewAdapterViewHolder =
            CommunityChildItemViewPictureRecycleViewAdapterViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.itemview_user_feedback_itemview_picture_layout, parent, false))

    /**
     * data is a var, so the count changes as soon as data is replaced, and the adapter must be
     * notified for the list to update.
     */
    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: CommunityChildItemViewPictureRecycleViewAdapterViewHolder, position: Int) {
        Glide.with(context).load(data[position]).into(holder.userImageView)

        // The click listener is replaced on every bind. It reads data[position] when tapped, with
        // position fixed at the time of that bind.
        holder.userImageView.setOnClickListener {
            XPopup.Builder(context).asCustom(ImageMagnifyPop(context, data[position], 2)).show()
        }

    }
}
