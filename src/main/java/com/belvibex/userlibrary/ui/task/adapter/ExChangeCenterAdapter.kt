/*
 * Shows a list of SelectCourseNew entries as rows from item_exchange_center. Each row holds the
 * course name, the exchange count, the credit price and an image that Glide loads. A tap on a row
 * goes to the OnItemViewClickListener passed to the constructor, together with that row's position
 * and entry.
 */
package com.belvibex.userlibrary.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.userlibrary.R

import java.util.ArrayList

class ExChangeCenterAdapter(
    var context: Context,
    var data: ArrayList<SelectCourseNew>,
    private val itemChildClickListener: OnItemViewClickListener<SelectCourseNew>
) : RecyclerView.Adapter<ExChangeCenterAdapter.CenterViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CenterViewHolder {
        return CenterViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_exchange_center,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: CenterViewHolder, position: Int) {

        holder.tvCourseName.text = data[position].kcName
        holder.tvRead.text = data[position].number.toString() + "人兑换"
        holder.tvCourseJf.text = data[position].creditPrice.toString() + " 学分"

        // Glide loads jointBigPic asynchronously and ties the request to context's lifecycle.
        // Loading into the same ImageView replaces any earlier request for a recycled row, so an
        // old image does not land in a reused row.
        Glide.with(context).load(data[position].jointBigPic).into(holder.ivPic)

        // The listener is set on the row's root view, so a tap anywhere on the row reports the
        // bound position and its entry. Each rebind replaces the previous listener.
        holder.item.setOnClickListener {
            itemChildClickListener?.onItemViewClick(position, data[position])
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class CenterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item = itemView
        var ivPic = itemView.findViewById<ImageView>(R.id.ivPic)
        var tvCourseName = itemView.findViewById<TextView>(R.id.tvCourseName)
        var tvCourseJf = itemView.findViewById<TextView>(R.id.tvCourseJf)
        var tvRead = itemView.findViewById<TextView>(R.id.tvRead)
    }
}
