/*
 * Binds the "more information" list, turning each CommentInfoDataBean into a row inflated from
 * item_home_information_more. Each row shows the bean's image via Glide, its title, its creation
 * time and its read count. The bean is fetched once per bind and captured by the row's click
 * handler, which forwards the position and the bean to the listener given at construction. The row
 * count follows list.size directly.
 */
package com.belvibex.communitylibrary.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.home.model.CommentInfoDataBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

/**
 * @classname：HomeInformationMoreAdapter
 */
class HomeInformationMoreAdapter(var context: Context,
                                 var list: List<CommentInfoDataBean>,
                                 private val itemChildClickListener: OnItemViewClickListener<CommentInfoDataBean>
) : RecyclerView.Adapter<HomeInformationMoreAdapter.InformationMoreViewHolder>() {

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): InformationMoreViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_home_information_more, parent, false)
        return InformationMoreViewHolder(view)
    }

    override fun onBindViewHolder(
        @NonNull holder: InformationMoreViewHolder,
        position: Int
    ) {
        // Read once, so the displayed row and the later click refer to the same bean even if list
        // is reassigned afterwards.
        val homeConsultDataBean: CommentInfoDataBean = list[position]

        Glide.with(context).load(homeConsultDataBean.image).into(holder.ivPic!!)
        holder.tvName!!.setText(homeConsultDataBean.newsTitle)
        holder.tvTimes!!.setText(homeConsultDataBean.createTime)
        // toString() makes setText receive text; a raw Int would select TextView's resource-id
        // overload instead.
        holder.tvReadNum!!.setText(homeConsultDataBean.readNum.toString() + "")

        // Only the itemClick layout reacts to taps, not the whole row view.
        holder.itemClick.setOnClickListener {
            if (itemChildClickListener != null) {
                itemChildClickListener.onItemViewClick(position, homeConsultDataBean)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Inner class, so each holder also holds a reference to its adapter; the views are looked up
     * once here and reused across binds.
     */
    inner class InformationMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivPic: ImageView = itemView.findViewById(R.id.ivPic)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvTimes: TextView = itemView.findViewById(R.id.tvTimes)
        var tvReadNum: TextView = itemView.findViewById(R.id.tvReadNums)
        var itemClick: RelativeLayout = itemView.findViewById(R.id.itemClick)
    }

}
