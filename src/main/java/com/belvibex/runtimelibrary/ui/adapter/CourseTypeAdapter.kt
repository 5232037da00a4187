/*
 * Shows CourseSchoolMajorTypeBean names as selectable chips and highlights the chip whose id
 * equals the stored selection. The type field picks which id counts: 1 uses subjectId and 2 uses
 * id. Tapping a chip writes its id into the selection, reports the tapped position to the listener
 * and redraws every row. addType lets the owner set the selection from outside.
 */
package com.belvibex.runtimelibrary.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.model.CourseSchoolMajorTypeBean

class CourseTypeAdapter<T>(
    var context: Context,
    var data: List<T>,
    var type: Int,
    private var onItemViewClickListener: OnItemViewClickListener<T>
) : RecyclerView.Adapter<CourseTypeAdapter<T>.TypeViewHolder>() {
    inner class TypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tvName)
    }

    fun addType(tag:Int) {
        currentTag=tag
        notifyDataSetChanged()
    }

    /**
     * The selected id starts at 0, so before any tap or addType call only an item whose chosen id
     * is 0 is highlighted.
     */
    private var currentTag: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
        val v =
            LayoutInflater.from(context).inflate(R.layout.live_streaming_menu, parent, false)
        return TypeViewHolder(v)
    }

    override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
        when (type) {
            1 -> {
                initType(holder, position)
            }
            2 -> {
                initType(holder, position)
            }
        }
    }

    private fun initType(holder: TypeViewHolder, position: Int) {
        // The cast needs every element of data to be a CourseSchoolMajorTypeBean whatever T is;
        // otherwise it throws ClassCastException.
        val bean = data[position] as CourseSchoolMajorTypeBean
        holder.tvName.text = bean.name
        var i = 0
        when (type) {
            1 -> {
                i = bean.subjectId
                holder.tvName.tag = i
            }
            2 -> {
                i = bean.id
                holder.tvName.tag = i
            }
        }

        if (currentTag == i) {
            holder.tvName.setBackgroundResource(R.drawable.shape_live_streaming_menu)
            holder.tvName.setTextColor(context.resources.getColor(R.color.white))
        } else {
            holder.tvName.setBackgroundResource(R.drawable.shape_live_streaming_menu_one)
            holder.tvName.setTextColor(context.resources.getColor(R.color.text_333333))
        }
        holder.tvName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The tag holds the Int set during binding, so parsing its text gives back the
                // same id. With ids 3 and 5 and a tap on the second chip, currentTag becomes 5,
                // the listener gets position 1, and the full refresh moves the highlight.
                currentTag = Integer.parseInt(view!!.tag.toString())
                onItemViewClickListener.onItemViewClick(position)
                notifyDataSetChanged()
            }

        })
    }

    override fun getItemCount(): Int {
        return data.size
    }

}
