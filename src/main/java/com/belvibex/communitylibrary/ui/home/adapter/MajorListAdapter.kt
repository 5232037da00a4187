/*
 * Binds MajorInfo records to rows from item_major_list_adapter, each showing a name, an image and
 * one info line. The typeSubclass flag given at construction picks the info line: either a
 * coloured category label built by textMajorColor, or the number of colleges. Each row sends two
 * kinds of tap to the same OnItemViewClickListener. The tvbaoming view calls the two-argument
 * onItemViewClick, and the whole row calls the three-argument form with a leading 0.
 */
package com.belvibex.communitylibrary.ui.home.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belvibex.communitylibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.model.MajorInfo

class MajorListAdapter(
    var context: Context, var dataList: List<MajorInfo>, var typeSubclass: Boolean,
    private val itemChildClickListener: OnItemViewClickListener<MajorInfo>
) :
    RecyclerView.Adapter<MajorListAdapter.MajorViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MajorViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_major_list_adapter, parent, false)
        return MajorViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Both branches set the info text, so a recycled holder never keeps text from the other mode.
     */
    override fun onBindViewHolder(holder: MajorViewHolder, position: Int) {
        val it= dataList[position]
        if (typeSubclass) {
            // The prefix "所属类别：" is five characters counting the full-width colon, which matches
            // the fixed 0..5 span applied in textMajorColor.
            val textMajorColor = textMajorColor("所属类别：${it.subclass}")
            holder.schoolMajorTextView.text = textMajorColor
        } else {
            holder.schoolMajorTextView.text = "可报考院校:${it.collegeNum}"
        }
        holder.schoolNameTextView.text = it.name
        // When a holder is reused, the new Glide request into iv_major replaces the earlier one,
        // so a late image is not shown on the wrong row.
        Glide.with(context).load(it.majorImgUrl).into(holder.iv_major)
        // position is captured when the row is bound, and the item is read from dataList at that
        // index when the view is tapped.
        holder.tvbaoming.setOnClickListener {
            itemChildClickListener.onItemViewClick(position, dataList[position])
        }
        holder.rootView.setOnClickListener {
            itemChildClickListener.onItemViewClick(0,position,dataList[position])
        }
    }

    // Colours the five-character label prefix
    private fun textMajorColor(str: String): SpannableString {
        val info = SpannableString(str)
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted exactly at index 5 would also take the
        // colour. The end index needs str to have at least five characters, or setSpan throws.
        info.setSpan(
            ForegroundColorSpan(context.getColor(R.color.text_010101)),
            0,
            5,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return info
    }


    /**
     * The row's views are looked up once, when the holder is created, so each bind only assigns
     * text, images and listeners.
     */
    inner class MajorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rootView: View = itemView
        var schoolNameTextView = itemView.findViewById<TextView>(R.id.majorNameTextView)
        var schoolMajorTextView = itemView.findViewById<TextView>(R.id.majorInfoTextView)
        var iv_major = itemView.findViewById<ImageView>(R.id.iv_major)
        var tvbaoming = itemView.findViewById<TextView>(R.id.tvbaoming)
    }
}
