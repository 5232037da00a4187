/*
 * A RecyclerView adapter that inflates one item layout per row and fills three of its text views
 * with fixed strings. The `type` field picks which of two label sets every row shows, and it is
 * checked each time a row is bound. Because `type` is a var, a new value only shows in rows bound
 * after the change.
 */
package com.belvibex.communitylibrary.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class SeachSchoolMajorAdapter(val context: Context, var type: Int) : RecyclerView.Adapter<SeachSchoolMajorAdapter.SchoolMajorViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchoolMajorViewHolder {
        val view = LayoutInflater.from(context).inflate(com.belvibex.communitylibrary.R.layout.item_seach_school_major, parent, false)
        return SchoolMajorViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The count is a constant, so exactly ten rows appear. `position` is not read when
        // binding, so all rows of one type look the same.
        return 10
    }

    override fun onBindViewHolder(holder: SchoolMajorViewHolder, position: Int) {
        // Only the value 1 selects the first label set. Any other value, including 0 or a negative
        // number, falls to the else branch.
        if (type == 1) {
            holder.tvNum.text = "可报专业："
            holder.tvType.text = "办学性质:公办"
            holder.tvScholl.text = "院校介绍"
        } else {
            holder.tvNum.text = "可报专院校："
            holder.tvType.text = "所属类型:公办"
            holder.tvScholl.text = "专业介绍"
        }
    }

    /**
     * Each view is looked up once, when the holder is created, so binding a row never repeats the
     * `findViewById` search.
     */
    inner class SchoolMajorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivPic: ImageView = itemView.findViewById(com.belvibex.communitylibrary.R.id.ivPic)
        var tvName: TextView = itemView.findViewById(com.belvibex.communitylibrary.R.id.tvName)
        var tvNum: TextView = itemView.findViewById(com.belvibex.communitylibrary.R.id.tvNum)
        var tvType: TextView = itemView.findViewById(com.belvibex.communitylibrary.R.id.tvType)
        var tvScholl: TextView = itemView.findViewById(com.belvibex.communitylibrary.R.id.tvScholl)
        var tvOnLine: TextView = itemView.findViewById(com.belvibex.communitylibrary.R.id.tvOnLine)
    }
}
