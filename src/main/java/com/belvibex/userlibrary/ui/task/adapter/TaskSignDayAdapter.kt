/*
 * Shows one label per SignDay. The label is the day number followed by 天, or a signed-in label
 * (已签到) in its place for days already signed. The text color follows the same signIn flag, and
 * there is no click handling.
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

class TaskSignDayAdapter(
    var context: Context,
    var list:List<SignDay>
) : RecyclerView.Adapter<TaskSignDayAdapter.TaskSignViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskSignViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_task_sign_day, parent, false)
        return TaskSignViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: TaskSignViewHolder, position: Int) {
        holder.tvDay.let {
            // The day text is set first and then replaced when signIn is true. For example,
            // unsigned day 3 shows 3天, while any signed day shows 已签到 whatever its number.
            it.text = "${list[position].day}天"
            if (list[position].signIn){
                it.text = "已签到"
                it.setTextColor(it.context.getColor(R.color.text_00B07F))
            } else {
                it.setTextColor(it.context.getColor(R.color.text_A9ACB0))
            }
        }
    }

    inner class TaskSignViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDay: TextView = itemView.findViewById(R.id.tvDay)
    }
}
