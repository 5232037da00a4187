/*
 * Shows a list of images in a RecyclerView, one ImageView per entry, loading each entry with Glide
 * and opening a magnified-image popup when it is tapped. onCreateViewHolder inflates the picture
 * item layout, onBindViewHolder loads data[position] into the holder's ImageView and sets its tap
 * handler, and xpop builds and shows the XPopup. Each entry goes to Glide as it is, and to the
 * popup as its toString() text.
 */
package com.belvibex.communitylibrary.ui.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.home.HomeDetailActivity
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.pop.ImageMagnifyPop
import com.lxj.xpopup.XPopup

class CommunityChildItemViewPictureRecycleViewAdapter<T>(
    val context: Context,
    var data: ArrayList<T>?,
    private val itemChildClickListener: OnItemViewClickListener<T>
) :
    RecyclerView.Adapter<CommunityChildItemViewPictureRecycleViewAdapter<T>.CommunityChildItemViewPictureRecycleViewAdapterViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommunityChildItemViewPictureRecycleViewAdapterViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.itemview_communitychild_itemview_picture_layout, parent, false)
        return CommunityChildItemViewPictureRecycleViewAdapterViewHolder(view)
    }

    override fun getItemCount(): Int {
        // data must be set before the RecyclerView asks for the count, because the !! throws on
        // null instead of reporting zero items.
        return data!!.size
    }

    override fun onBindViewHolder(
        holder: CommunityChildItemViewPictureRecycleViewAdapterViewHolder,
        position: Int
    ) {
        Glide.with(context)
            .load(data!![position])
            .into(holder.imageView)


        // The handler reads data[position] when the tap happens, so it sees the list as it is at
        // tap time.
        holder.imageView.setOnClickListener {
            xpop(context, data!![position].toString())
        }

    }


    inner class CommunityChildItemViewPictureRecycleViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.imageView)


    }

    private fun xpop(
        context: Context,
        imagePath: String
    ) {
        // Only the host decides the third ImageMagnifyPop argument: 2 inside HomeDetailActivity
        // and 1 for any other context.
        if (context is HomeDetailActivity) {
            XPopup.Builder(context).asCustom(ImageMagnifyPop(context, imagePath, 2)).show()
        } else {
            XPopup.Builder(context).asCustom(ImageMagnifyPop(context, imagePath, 1)).show()
        }
    }
}
