/*
 * Shows a list of LiveList entries as live-session cards in a RecyclerView. Every row is inflated
 * from one layout and held by LiveViewHolderMore. onBindViewHolder fills in the text, the cover
 * image, and either a price or a free badge. It then picks the action area from the entry's state.
 * Only the last row shows a "more" area, which routes to another screen. Reserve and play taps go
 * to the listener passed to the constructor, together with the row position and the entry.
 */
package com.belvibex.communitylibrary.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.home.model.LiveList
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

/**
 * Row count and every bind read data directly, so a new list assigned to data appears only after
 * the adapter is told to refresh.
 */
class HomeBannerLiveAdapter(
    var context: Context,
    var data: List<LiveList>,
    private var itemChildClickListener: OnItemViewClickListener<LiveList>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(context)
                .inflate(R.layout.item_layout_home_banner_live_more, parent, false)
        // Every view type gets this holder, so the type check in onBindViewHolder passes for every
        // holder created here.
        return LiveViewHolderMore(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.apply {
            if (holder is LiveViewHolderMore) {
                //判断是否是最后一个,如果是最后一个就显示更多视图
                if (position == data.size-1) {
                    // Both branches set visibility because holders are recycled; without the GONE
                    // branch, a holder first bound to the last row would keep the more area when
                    // reused. With 5 entries, only position 4 shows it.
                    holder.item_more_layout.visibility=View.VISIBLE
                } else {
                    holder.item_more_layout.visibility=View.GONE
                }


                holder.tvTitle.text = "${data[position].title}"
                // Joins the begin and end times and appends the reservation count, e.g. "10:00 -
                // 11:00  12人已预约".
                holder.tvTime.text =
                    "${data[position].bTime} - ${data[position].eTime}  ${data[position].exchangeNum}人已预约"
                holder.tvTeacher.text = "主讲老师：${data[position].teacherName}"
                holder.tvJiFen.text = "${data[position].xkwMoney}学分"
                // The entry's videoUrl is loaded as the cover image; the same mipmap is used while
                // loading and when loading fails.
                Glide.with(context)
                    .load(data[position].videoUrl)
                    .apply(
                        RequestOptions().placeholder(R.mipmap.icon_bg_live)
                            .error(R.mipmap.icon_bg_live)
                    )
                    .into(holder.ivPicLive)
                // A positive xkwMoney shows the credit text, e.g. 10 gives "10学分". Zero or a
                // negative value hides it and shows the free badge instead.
                if (data[position].xkwMoney > 0) {
                    holder.ivFree.visibility = View.GONE
                    holder.tvJiFen.visibility = View.VISIBLE
                } else {
                    holder.ivFree.visibility = View.VISIBLE
                    holder.tvJiFen.visibility = View.GONE
                }

                //根据当前列表状态显示不同的视图
                //1 显示预约按钮, 3 显示已结束, 2 和 4 显示播放视频视图

                when (data[position].state) {
                    // Upcoming session: the button text and style depend on isExchange, 1 for
                    // already reserved and 0 for not yet reserved.
                    1 -> {
                        // An isExchange value other than 0 or 1 changes neither text nor style, so
                        // a recycled holder keeps whatever it showed on its previous bind.
                        holder.tvLiJiYuYue.visibility = View.VISIBLE
                        holder.ivPlayer.visibility = View.GONE
                        if (data[position].isExchange == 1) {
                            holder.tvLiJiYuYue.text = "已预约"
                            holder.tvLiJiYuYue.setTextColor(context.resources.getColor(R.color.white))
                            holder.tvLiJiYuYue.background= context.resources.getDrawable(R.drawable.shape_live_b7b7b7)
                        } else if (data[position].isExchange == 0) {
                            holder.tvLiJiYuYue.setTextColor(context.resources.getColor(R.color.login_green_color))
                            holder.tvLiJiYuYue.background= context.resources.getDrawable(R.drawable.shape_white_live)
                            holder.tvLiJiYuYue.text = "立即预约"
                        }
                    }
                    // States 2 and 4 are handled the same way: the play icon replaces the button.
                    // Any state outside 1 to 4 matches no branch and keeps the previous
                    // visibilities.
                    2 -> {
                        holder.tvLiJiYuYue.visibility = View.GONE
                        holder.ivPlayer.visibility = View.VISIBLE
                    }
                    // An ended session reuses the grey style of a reserved session, with its own
                    // text.
                    3 -> {
                        holder.tvLiJiYuYue.visibility = View.VISIBLE
                        holder.ivPlayer.visibility = View.GONE
                        holder.tvLiJiYuYue.text = "已结束"
                        holder.tvLiJiYuYue.setTextColor(context.resources.getColor(R.color.white))
                        holder.tvLiJiYuYue.background= context.resources.getDrawable(R.drawable.shape_live_b7b7b7)
                    }
                    4 -> {
                        holder.tvLiJiYuYue.visibility = View.GONE
                        holder.ivPlayer.visibility = View.VISIBLE
                    }
                }


                //设置点击事件
                holder.item_more_layout.setOnClickListener {
                    //打开更多直播界面
                    ARouter.getInstance().build("/communitylibrary/homelivemoreactivity")
                        .navigation()
                }
                //设置点击事件----立即预约
                holder.tvLiJiYuYue.setOnClickListener {

                    if (itemChildClickListener != null) {
                        // Position is captured when the row is bound, and the entry is read from
                        // data at tap time. The two-argument overload marks this as a reserve tap.
                        itemChildClickListener.onItemViewClick(
                            position, data[position]
                        )
                    }
                }
                //设置点击事件----播放视频
                holder.ivPlayer.setOnClickListener {

                    if (itemChildClickListener != null) {
                        // The play tap uses the three-argument overload with a leading 1, which
                        // keeps it apart from the reserve tap at the same position.
                        itemChildClickListener.onItemViewClick(
                            1, position, data[position]
                        )
                    }
                }
            }
        }

    }

    /**
     * The last index, data.size - 1, is the row that gets the more area. An empty list produces no
     * rows and no more area.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Holds the same card views as LiveViewHolderMore, without the more area.
     */
    inner class LiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item = itemView
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var tvTime: TextView = itemView.findViewById(R.id.tvTime)
        var tvTeacher: TextView = itemView.findViewById(R.id.tvTeacher)
        var ivFree: ImageView = itemView.findViewById(R.id.ivFree)
        var ivPlayer: ImageView = itemView.findViewById(R.id.ivPlayer)
        var tvJiFen: TextView = itemView.findViewById(R.id.tvJiFen)
        var tvLiJiYuYue: TextView = itemView.findViewById(R.id.tvLiJiYuYue)
        var ivPicLive: ImageView = itemView.findViewById(R.id.ivPicLive)
    }

    /**
     * Each view is looked up once when the holder is created, and the same lookups are reused on
     * every later bind of the holder.
     */
    inner class LiveViewHolderMore(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item = itemView
        var item_more_layout: ConstraintLayout = itemView.findViewById(R.id.item_more_layout)
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var tvTime: TextView = itemView.findViewById(R.id.tvTime)
        var tvTeacher: TextView = itemView.findViewById(R.id.tvTeacher)
        var ivFree: ImageView = itemView.findViewById(R.id.ivFree)
        var ivPlayer: ImageView = itemView.findViewById(R.id.ivPlayer)
        var tvJiFen: TextView = itemView.findViewById(R.id.tvJiFen)
        var tvLiJiYuYue: TextView = itemView.findViewById(R.id.tvLiJiYuYue)
        var ivPicLive: ImageView = itemView.findViewById(R.id.ivPicLive)
    }

}
