/*
 * Shows a list of course comments, one row per CourseCommentBean in data. onCreateViewHolder
 * inflates item_course_comment, and the holder looks up its child views once. onBindViewHolder
 * then copies the bean's text, score, avatar and like state into those views. A tap on the
 * rlUpfavorable area is passed, with the row's position and bean, to the listener given at
 * construction, so the adapter does not handle the like action itself. data is a public var, and
 * getItemCount reads its size each time it is called.
 */
package com.belvibex.questionlibrary.ui.courseinfo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.ui.courseinfo.RatingBar
import com.belvibex.questionlibrary.ui.courseinfo.model.CourseCommentBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

class CourseCommentRecyclerViewAdapter(val context:Context,var data:List<CourseCommentBean>,private val itemChildClickListener: OnItemViewClickListener<CourseCommentBean>):RecyclerView.Adapter<CourseCommentRecyclerViewAdapter.CourseCommentRecyclerViewAdapterViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseCommentRecyclerViewAdapterViewHolder {
        return CourseCommentRecyclerViewAdapterViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_course_comment, parent, false)
        )
    }

    override fun getItemCount(): Int {
       return data.size
    }

    override fun onBindViewHolder(holder: CourseCommentRecyclerViewAdapterViewHolder, position: Int) {

        holder.contentTextView.setText(data[position].content)
        holder.userNameTextView.setText(data[position].nickName)
        holder.favorableNumTextView.setText(data[position].likeCount.toString())
        holder.dateTextView.setText(data[position].createTime)
        holder.contentTextView.setText(data[position].content)
        // Glide loads the avatar asynchronously. Loading into the same ImageView replaces any
        // request that a recycled row started for an earlier position.
        Glide.with(context).load(data[position].photoUrl).into(holder.userImageView)
        // Both branches set an icon, so a recycled row never keeps the icon of the comment it
        // showed before.
        if(data[position].isClickUp){
            holder.favorableImageView.setImageResource(R.mipmap.course_unfavorable_icon)
        }else{
            holder.favorableImageView.setImageResource(R.mipmap.course_favorable_icon)
        }
        // The score goes straight to the custom RatingBar, and this adapter does no range check on
        // it.
        holder.scoreRatingBar.setSelectedNumber(data[position].score)

        // Each bind sets a new listener that replaces the previous one. The listener captures the
        // position as it was at bind time.
        holder.rlUpfavorable.setOnClickListener {
            itemChildClickListener.onItemViewClick(position,data[position])
        }


    }


    inner class CourseCommentRecyclerViewAdapterViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){

        var userImageView:ImageView
        var favorableImageView:ImageView
        var scoreRatingBar:RatingBar
        var userNameTextView:TextView
        var favorableNumTextView:TextView
        var dateTextView:TextView
        var tagTextView:TextView
        var contentTextView:TextView
        var rlUpfavorable:RelativeLayout

        /**
         * Each view is looked up once per holder, so binding makes no findViewById calls. The
         * layout must contain every one of these ids.
         */
        init {

            userImageView = itemView.findViewById(R.id.userImageView)
            favorableImageView = itemView.findViewById(R.id.favorableImageView)
            scoreRatingBar = itemView.findViewById(R.id.scoreRatingBar)
            userNameTextView = itemView.findViewById(R.id.userNameTextView)
            favorableNumTextView = itemView.findViewById(R.id.favorableNumTextView)
            dateTextView = itemView.findViewById(R.id.dateTextView)
            tagTextView = itemView.findViewById(R.id.tagTextView)
            contentTextView = itemView.findViewById(R.id.contentTextView)
            rlUpfavorable = itemView.findViewById(R.id.rlUpfavorable)


        }

    }


}
