/*
 * Shows a list of comments in a RecyclerView. Each row is inflated from one layout, and its views
 * are looked up once in the view holder. Binding fills the avatar, name, text, date, reply count
 * and like state from a Comment. Taps on the like count, the reply text and the delete icon go to
 * the supplied listener as action codes 1, 2 and 3, along with the position and the item.
 */
package com.belvibex.communitylibrary.ui.home.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.home.model.Comment
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson

/**
 * The element type is generic, but binding treats every element as a Comment. Since data is a var,
 * replacing it changes what getItemCount reports, and the RecyclerView only redraws when it is
 * notified.
 */
class DetailCommentRecycleViewAdapter <T>(
    private val context: Context,
    var data:List<T>,
    private val itemChildClickListener: OnItemViewClickListener<T>): RecyclerView.Adapter<DetailCommentRecycleViewAdapter<T>.DetailCommentRecycleViewAdapterViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DetailCommentRecycleViewAdapterViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.itemview_detailcommentadapter_layout, parent, false)
        return DetailCommentRecycleViewAdapterViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(
        holder: DetailCommentRecycleViewAdapterViewHolder,
        position: Int
    ) {
        // Every element must be a Comment, or this cast throws.
        val itemData = data[position] as Comment
        MyLog.Logd("itemDataitemDataitemDataitemData is "+ Gson().toJson(itemData))
        // Loads the avatar cropped to a circle, and shows the placeholder icon if the load fails.
        Glide.with(context).load(itemData.photoUrl)
            .apply(
                RequestOptions.bitmapTransform(
                    CircleCrop()
                ).error(R.mipmap.icon_user_placeholder))
            .into(holder.userAvatarImageView)

        // A null nickname is shown as a fixed anonymous-user label.
        if (itemData.nickName == null)
            holder.userNameTextView.text = "匿名用户"
        else
            holder.userNameTextView.setText(itemData.nickName)
        holder.contentTextView.text = itemData.content
        holder.dateTextView.text = itemData.recordTime
        // The reply count is followed by a fixed suffix, so a commentNum of 3 shows as "3回复".
        holder.replyTextView.text = "${itemData.commentNum}回复"
        // Both branches set the icon, text and color, so a recycled row never keeps the like state
        // of the item it showed before.
        if (itemData.isClickUp) {
            var drawable: Drawable = context.resources.getDrawable(R.mipmap.favorable_icon)
            holder.likeCountTextView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null)
            holder.likeCountTextView.text = "${itemData.clickUpNum}"
            holder.likeCountTextView.setTextColor(context.getColor(R.color.answerTrue))
        }
        else {
            var drawable: Drawable = context.resources.getDrawable(R.mipmap.icon_app_like)
            holder.likeCountTextView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null)
            holder.likeCountTextView.text = "${itemData.clickUpNum}"
            // Restores the color captured when the holder was created, which undoes the highlight
            // from an earlier liked binding.
            holder.likeCountTextView.setTextColor(holder.likeCountDefaultTextColors)
        }

        // The position is captured at bind time, so the listener gets the index and item this row
        // showed when it was last bound.
        holder.likeCountTextView.setOnClickListener { itemChildClickListener.onItemViewClick(1,position,data[position]) }
        holder.replyTextView.setOnClickListener{itemChildClickListener.onItemViewClick(2,position,data[position])}
        holder.deleteImageView.setOnClickListener{itemChildClickListener.onItemViewClick(3,position,data[position])}
    }


    /**
     * ViewHolder
     */

    inner class DetailCommentRecycleViewAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userAvatarImageView: ImageView = itemView.findViewById<ImageView>(R.id.userAvatarImageView)
        var userNameTextView: TextView = itemView.findViewById<TextView>(R.id.userNameTextView)
        var contentTextView: TextView = itemView.findViewById<TextView>(R.id.contentTextView)
        var likeCountTextView: TextView = itemView.findViewById<TextView>(R.id.likeCountTextView)
        /**
         * Read once, before any binding changes the color, so it holds the layout's default text
         * colors.
         */
        val likeCountDefaultTextColors = likeCountTextView.textColors
        var replyTextView: TextView = itemView.findViewById<TextView>(R.id.replyTextView)
        var dateTextView: TextView = itemView.findViewById<TextView>(R.id.dateTextView)
        var deleteImageView: ImageView = itemView.findViewById<ImageView>(R.id.deleteImageView)
    }

}
