/*
 * Binds a list of live sessions into RecyclerView rows. Each row shows a title, the schedule with
 * a booking count, the teacher, a cover image, and either a credit price or a free badge.
 * onCreateViewHolder inflates item_home_live_more, and the holder looks up its child views once.
 * onBindViewHolder then fills those views from the element at that position and shows either a
 * booking button or a play icon, depending on the session state. Taps on those two views go to the
 * listener given at construction, together with the position and the element from the list.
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
import com.bumptech.glide.request.RequestOptions
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.home.model.LiveList
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

/**
 * T is unconstrained, yet binding casts every element to LiveList, so data must hold only LiveList
 * objects or the cast in onBindViewHolder throws ClassCastException.
 */
class HomeLiveMoreAdapter<T>(
    var context: Context,
    var data: List<T>,
    private var itemChildClickListener: OnItemViewClickListener<T>
) : RecyclerView.Adapter<HomeLiveMoreAdapter<T>.LiveMoreViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveMoreViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_live_more, parent, false)
        return LiveMoreViewHolder(view)
    }

    override fun onBindViewHolder(holder: LiveMoreViewHolder, position: Int) {
        val data = data[position] as LiveList

        holder.tvTitle.text = data.title.toString()
        // For example, bTime "19:00", eTime "20:00" and exchangeNum 12 give "19:00 - 20:00
        // 12人已预约".
        holder.tvTime.text = data.bTime + " - " + data.eTime + "  " + data.exchangeNum + "人已预约"
        holder.tvTeacher.text = "主讲老师：" + data.teacherName
        holder.tvJiFen.text = data.xkwMoney.toString() + "学分"

        // Glide loads videoUrl as the cover and shows icon_bg_live both while loading and when the
        // load fails.
        Glide.with(context).load(data.videoUrl).apply(
            RequestOptions().placeholder(R.mipmap.icon_bg_live).error(R.mipmap.icon_bg_live)
        ).into(holder.ivLivePic)

        //是否免费
        if (data.xkwMoney > 0) {
            // A price of 5 shows "5学分" and hides the free badge, while a price of 0 or less hides
            // the price and shows the badge. Both views are set in each branch because a recycled
            // holder keeps the previous row's visibility.
            holder.ivFree.visibility = View.GONE
            holder.tvJiFen.visibility = View.VISIBLE
        } else {
            holder.ivFree.visibility = View.VISIBLE
            holder.tvJiFen.visibility = View.GONE
        }


        // States outside 1 to 4 touch neither the button nor the play icon, so a recycled row
        // keeps whatever its last binding set.
        when (data.state) {
            //直播状态:1未开始 2直播中 3已结束 4回放
            1 -> {
                holder.tvLiJiYuYue.visibility = View.VISIBLE
                holder.ivPlayer.visibility = View.GONE

                // 	0：未预约 1：已预约
                if (data.isExchange == 1) {
                    // An isExchange other than 0 or 1 sets no text or style here, so the button
                    // keeps what the last binding left.
                    holder.tvLiJiYuYue.text = "已预约"
                    holder.tvLiJiYuYue.setTextColor(context.resources.getColor(R.color.white))
                    holder.tvLiJiYuYue.background =
                        context.resources.getDrawable(R.drawable.shape_live_b7b7b7)
                } else if (data.isExchange == 0) {
                    holder.tvLiJiYuYue.setTextColor(context.resources.getColor(R.color.login_green_color))
                    holder.tvLiJiYuYue.background =
                        context.resources.getDrawable(R.drawable.shape_white_live)
                    holder.tvLiJiYuYue.text = "立即预约"
                }


            }
            // States 2 and 4 hide the booking button and show the play icon in its place.
            2 -> {
                holder.tvLiJiYuYue.visibility = View.GONE
                holder.ivPlayer.visibility = View.VISIBLE
            }
            // An ended session keeps the button visible, using the same grey style as a booked one
            // but with the ended label.
            3 -> {
                holder.tvLiJiYuYue.visibility = View.VISIBLE
                holder.ivPlayer.visibility = View.GONE
                holder.tvLiJiYuYue.setTextColor(context.resources.getColor(R.color.white))
                holder.tvLiJiYuYue.background =
                    context.resources.getDrawable(R.drawable.shape_live_b7b7b7)
                holder.tvLiJiYuYue.text = "已结束"
            }
            4 -> {
                holder.tvLiJiYuYue.visibility = View.GONE
                holder.ivPlayer.visibility = View.VISIBLE
            }
        }

        // The tap is forwarded only when isOrder is 0, whereas the button label above depends on
        // isExchange. The position used is the one captured at this bind.
        holder.tvLiJiYuYue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (data.isOrder == 0 && itemChildClickListener != null) {
                    itemChildClickListener.onItemViewClick(position, this@HomeLiveMoreAdapter.data[position])
                }
            }
        })

        // Calls the three-argument onItemViewClick with 1 as the first argument, unlike the
        // booking tap, which uses the two-argument form.
        holder.ivPlayer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (itemChildClickListener != null) {
                    itemChildClickListener.onItemViewClick(1, position, this@HomeLiveMoreAdapter.data[position])
                }
            }
        })

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Each child view is found once when the holder is created, so binding only assigns values.
     */
    inner class LiveMoreViewHolder(var item: View) : RecyclerView.ViewHolder(item) {
        var tvTitle: TextView = item.findViewById(R.id.tvTitle)
        var tvTime: TextView = item.findViewById(R.id.tvTime)
        var tvTeacher: TextView = item.findViewById(R.id.tvTeacher)
        var ivFree: ImageView = item.findViewById(R.id.ivFree)
        var ivPlayer: ImageView = item.findViewById(R.id.ivPlayer)
        var tvJiFen: TextView = item.findViewById(R.id.tvJiFen)
        var tvLiJiYuYue: TextView = item.findViewById(R.id.tvLiJiYuYue)
        var ivLivePic: ImageView = item.findViewById(R.id.ivLivePic)
    }
}
