/*
 * Shows a list of users in a RecyclerView, each row with a circular avatar, a nickname, a stats
 * line and a follow toggle. Every row is inflated from one layout into the inner view holder.
 * Binding reads each element of data as a FollwersRow. A tap on the follow text passes the
 * position and element to the supplied listener.
 */
package com.belvibex.userlibrary.ui.follower.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.model.FollwersRow
import com.belvibex.userlibrary.R

class FollowOrFollwersAdapter<T>(
    val context: Context,
    var data: List<T>,
    var type: Int,
    private val itemChildClickListener: OnItemViewClickListener<T>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(context)
                .inflate(R.layout.itemview_followorfollwersadapter_layout, parent, false)
        return FollowOrFollwersAdapterViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder comes from onCreateViewHolder, which only creates this inner class, so the
        // cast matches.
        val viewHolder = holder as FollowOrFollwersAdapter<T>.FollowOrFollwersAdapterViewHolder
        val item = data[position] as FollwersRow
        //判断关注状态
        if (item.mutualConcern == 1) {
            viewHolder.followTextView.text = "取消关注"
        } else {
            viewHolder.followTextView.text = "关注"
        }
        //设置用户头像
        Glide.with(context).load(item.photoUrl).apply(
            RequestOptions.bitmapTransform(
                CircleCrop()
            )
        ).into(viewHolder.userAvatar)
        //设置用户昵称
        viewHolder.userNameTextView.text = item.nickName
        // With no city, the stats line is only counts: releaseCount 12 and fansNum 30 give "12条 |
        // 30粉丝". With a city, its name is put in front.
        if (item.cityName == null) {
            viewHolder.userInfoTextView.text = "${item.releaseCount}条 | ${item.fansNum}粉丝"
        } else {
            viewHolder.userInfoTextView.text = "${item.cityName} | ${item.releaseCount}条 | ${item.fansNum}粉丝"
        }
        // Each bind replaces the listener left from the holder's previous row.
        viewHolder.followTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                itemChildClickListener.onItemViewClick(position, data[position])
            }
        })

    }

    /**
     * Finds the four child views once per inflated row, so binding only sets their content.
     */
    inner class FollowOrFollwersAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var userAvatar: ImageView = itemView.findViewById(R.id.userAvatar)
        var userNameTextView: TextView = itemView.findViewById(R.id.userNameTextView)
        var userInfoTextView: TextView = itemView.findViewById(R.id.userInfoTextView)
        var followTextView: TextView = itemView.findViewById(R.id.followTextView)
    }
}
