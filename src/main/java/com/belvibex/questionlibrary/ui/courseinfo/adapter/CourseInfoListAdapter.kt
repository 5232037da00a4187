/*
 * Lists local course entries (MyCourseLocalDataBean) using the same row layout as the course
 * detail list, filling only the title and the play icon. Each entry's index field decides both
 * which icon appears and whether a tap on that icon reaches the listener passed in. As in the
 * other adapters, data is a public var whose size getItemCount reads on every call.
 */
package com.belvibex.questionlibrary.ui.courseinfo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.ui.course.model.MyCourseLocalDataBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

class CourseInfoListAdapter(val context: Context, var data:List<MyCourseLocalDataBean>,private val itemChildClickListener: OnItemViewClickListener<MyCourseLocalDataBean>):RecyclerView.Adapter<CourseInfoListAdapter.CourseInfoListAdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseInfoListAdapterViewHolder {
        return CourseInfoListAdapterViewHolder(LayoutInflater.from(context).inflate(R.layout.itemview_course_info_list_recyclerview,parent,false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CourseInfoListAdapterViewHolder, position: Int) {

        // Titles longer than 19 characters are cut to their first 19 and given "...". For example,
        // a 25-character name shows as 22 characters, and a name of exactly 19 is shown whole.
        if(data[position].name.length>19){
            holder.titleTextView.setText(data[position].name.substring(0,19)+"...")
        }else{
            holder.titleTextView.setText(data[position].name)
        }

        // Only index 1 is playable, everything else shows the lock
        when(data[position].index){
            0 ->{
                Glide.with(context).load(R.mipmap.course_info_list_lock).into(holder.playImageView)
            }
            1->{
                Glide.with(context).load(R.mipmap.course_info_list_play_green).into(holder.playImageView)
            }

            else->{
                Glide.with(context).load(R.mipmap.course_info_list_lock).into(holder.playImageView)
            }
        }

        // Only the play icon is clickable here, not the whole row as in CourseDetailAdapter.
        holder.playImageView.setOnClickListener {

            // A tap on any entry whose index is not 1 returns without calling the listener, which
            // matches the lock icon set above.
            if(data[position].index!=1){
                return@setOnClickListener
            }else{
                itemChildClickListener.onItemViewClick(position,data[position])
            }


        }
    }


     inner class CourseInfoListAdapterViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){

         var titleTextView:TextView
         var playImageView:ImageView

        /**
         * This holder looks up only the title and the play icon. The shared layout's other views,
         * such as the duration and credit labels, are never set by this adapter.
         */
        init {
            titleTextView = itemView.findViewById(R.id.titleTextView)
            playImageView = itemView.findViewById(R.id.playImageView)

        }

    }


}
