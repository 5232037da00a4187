/*
 * Shows a flat list of CityDataBean entries as one text cell each, using one layout for every
 * item, and passes the position and bean of any tapped cell to the supplied listener. data is read
 * on each getItemCount and onBindViewHolder call, so a replaced list appears only after the
 * adapter is told to rebind.
 */
package com.belvibex.runtimelibrary.ui.selectareaorcourse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.ui.selectareaorcourse.model.CityDataBean

/**
 * 功能描述：选择课程适配器
 */
class SelectCourseRecycleViewAdapter
    constructor(context: Context, data: List<CityDataBean>, private val itemChildClickListener: OnItemViewClickListener<CityDataBean>) : RecyclerView.Adapter<SelectCourseRecycleViewAdapter.SelectCourseRecycleViewAdapterViewHolder>() {

    val context: Context = context
    // This can be reassigned; each item becomes exactly one adapter position.
    var data: List<CityDataBean>

    init {
        this.data = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectCourseRecycleViewAdapterViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.itemview_select_course_textview, parent, false)
        return SelectCourseRecycleViewAdapterViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: SelectCourseRecycleViewAdapterViewHolder, position: Int) {
        // The name shown is the bean's name field.
        holder.nameTextView.text = data[position].name
        // The lambda captures position at bind time and reports it with that item.
        holder.nameTextView.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position]) }
    }

    inner class SelectCourseRecycleViewAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameTextView: TextView = itemView.findViewById<View>(R.id.nameTextView) as TextView

    }
}
