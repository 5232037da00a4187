/*
 * Shows news rows in a RecyclerView. Each row is inflated from item_cousultation and filled with
 * the bean's title and creation time, plus an image loaded by Glide. A tap hands the row to the
 * listener supplied at construction. dataList, type and context are read on every bind and click,
 * so reassigning them affects later binds and clicks, but the adapter itself calls no notify
 * methods.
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
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.home.model.CommentInfoDataBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

/**
 * 资讯列表
 */
data class HomeConsultationAdapter(
    var context: Context,
    var dataList: List<CommentInfoDataBean>,
    var type: Int,
    private val itemChildClickListener: OnItemViewClickListener<CommentInfoDataBean>
) :
    RecyclerView.Adapter<HomeConsultationAdapter.ConsultationViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeConsultationAdapter.ConsultationViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_cousultation, parent, false)
        return ConsultationViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Returns 0 only when dataList is null; otherwise it returns its size, so 5 beans give 5
        // rows.
        return dataList?.size ?: 0
    }


    override fun onBindViewHolder(holder: HomeConsultationAdapter.ConsultationViewHolder, position: Int) {

        holder.tv_title_name.setText(dataList.get(position).newsTitle)
        holder.tv_times.setText(dataList.get(position).createTime)
        Glide.with(context).load(dataList.get(position).image).into(holder.iv_pic)
        // The lambda keeps the position from bind time but looks the bean up in dataList when the
        // click happens; type is passed through unchanged as the first argument.
        holder.rootView.setOnClickListener {
            //item点击
            itemChildClickListener.onItemViewClick(type, position, dataList.get(position))
        }
    }

    inner class ConsultationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rootView = itemView
        var iv_pic: ImageView = itemView.findViewById(R.id.iv_pic)
        var tv_title_name: TextView = itemView.findViewById(R.id.tv_title_name)
        var tv_times: TextView = itemView.findViewById(R.id.tv_times)

    }
}
