/*
 * Lists the videos of a course, one row per CourseVideoDataBean. Each bound row shows the title,
 * the duration, an optional credit label taken from creditPrice, and a play or lock icon chosen
 * from the video's state. A tap anywhere on the row goes to the listener with its position and
 * bean whatever the state, because the adapter does not block taps on locked rows.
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
import com.belvibex.questionlibrary.ui.courseinfo.model.CourseVideoDataBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

class CourseDetailAdapter(
    val context: Context,
    var data: ArrayList<CourseVideoDataBean>,
    private val itemChildClickListener: OnItemViewClickListener<CourseVideoDataBean>
) : RecyclerView.Adapter<CourseDetailAdapter.DetailHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailHolder {
        return DetailHolder(LayoutInflater.from(context).inflate(R.layout.itemview_course_info_list_recyclerview, parent,false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: DetailHolder, position: Int) {

        // creditPrice is read once for the row. For example, 3 shows the label "3" and 0 hides the
        // label.
        val jifen = data[position].creditPrice

        holder.titleTextView.setText(data[position].videoTitle)
        val tv_jifen = holder.tv_jifen
        //积分
        if(jifen>=1){
            tv_jifen.setText(""+jifen)
            tv_jifen.visibility = View.VISIBLE
        }else{
            // GONE rather than INVISIBLE, so the label takes no space. Setting visibility in both
            // branches keeps a recycled row from showing an earlier price.
            tv_jifen.visibility = View.GONE
        }

        holder.tv_times.setText(data[position].duration)

        // Play icon by video state: 4 and 5 are playable, the rest locked
        when(data[position].state){
            // States 0, 1 and any value not listed all get the same lock icon. State 5 uses a
            // different play image resource from state 4.
            0 ->{
                Glide.with(context).load(R.mipmap.course_info_list_lock).into(holder.playImageView)
            }
            1->{
                Glide.with(context).load(R.mipmap.course_info_list_lock).into(holder.playImageView)
            }
            4->{
                Glide.with(context).load(R.mipmap.course_info_list_play_green).into(holder.playImageView)
            }
            5->{
                Glide.with(context).load(R.mipmap.icon_course_info_list_play_grean).into(holder.playImageView)
            }
            else->{
                Glide.with(context).load(R.mipmap.course_info_list_lock).into(holder.playImageView)
            }
        }

        // root is the whole inflated item, so the entire row is clickable, not just the icon.
        holder.root.setOnClickListener {
            itemChildClickListener.onItemViewClick(position,data[position])
        }



    }


    inner class DetailHolder(v:View):RecyclerView.ViewHolder(v){

        var root:View
        var titleTextView:TextView
        var playImageView:ImageView
        var tv_times:TextView
        var tv_jifen:TextView

        /**
         * root keeps the inflated view so the click listener can be attached to the row itself.
         */
        init {
            root = v
            titleTextView=v.findViewById(R.id.titleTextView)
            playImageView=v.findViewById(R.id.playImageView)
            tv_times=v.findViewById(R.id.tv_videotimes)
            tv_jifen=v.findViewById(R.id.tv_signjifen)

        }

    }







}
