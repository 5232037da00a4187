/*
 * Shows one cell per SignDay holding its credit value, styled by whether that day has been signed
 * in. A signed day gets white text on one rounded background, and an unsigned day gets dark text
 * on a grey one. The adapter has no click handling and only reads list.
 */
package com.belvibex.userlibrary.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.ui.task.model.SignDay

class TaskSignAdapter(
    var context: Context,
    var list:List<SignDay>
) : RecyclerView.Adapter<TaskSignAdapter.TaskSignViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskSignViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_task_sign, parent, false)
        return TaskSignViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: TaskSignViewHolder, position: Int) {
        holder.tvSign.let {
            // credit is turned into a string before it is set, so a numeric value appears as its
            // digits instead of being passed to the resource-id overload of setText.
            it.text = list[position].credit.toString()
            // Both branches set the text color and the background, so a recycled holder does not
            // keep the other day's style.
            if (list[position].signIn){
                it.setTextColor(it.context.getColor(R.color.white))
                it.setBackgroundResource(R.drawable.shape_solid_gran_r20)
            }else{
                it.setTextColor(it.context.getColor(R.color.text_000000))
                it.setBackgroundResource(R.drawable.shape_solid_grey_r20)
            }
        }
    }

    inner class TaskSignViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSign: TextView = itemView.findViewById(R.id.tvSign)
    }
}
