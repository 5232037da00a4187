/*
 * Lists DayTask items in one task-row layout, each with a title, a credit line and an action
 * button whose label, enabled state and click behaviour come from the task's state. Unlike
 * TaskAdapter, there are no header rows and no separate action codes. States 1 and 3 both pass the
 * state itself to itemChildClickListener as the click code, along with the bound position and
 * item, while state 2 disables the button.
 */
package com.belvibex.userlibrary.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.ui.task.model.DayTask

class TaskNewAdapter(
    var context: Context,
    var data: List<DayTask>,
    private val itemChildClickListener: OnItemViewClickListener<DayTask>,
) : RecyclerView.Adapter<TaskNewAdapter.TaskViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.itemview_task_content_layout, parent, false)
        return TaskViewHolder(view)
    }

    override fun getItemCount(): Int {
        // data is non-null in its declared type, so the safe call and the 0 fallback do not change
        // the result here. An empty list shows no rows.
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val itemData = data[position]
        holder.titleTextView.text = itemData.name
        holder.contentTextView.text = "学分+${itemData.integral}"
        // State 1 gives an enabled claim button, 2 a disabled completed label, and 3 an enabled
        // not-completed label. Any other state sets no button text, enabled flag or listener.
        when (itemData.state) {
            1 -> {
                holder.buttonTextView.apply {
                    isEnabled = true
                    text = "领取"
                }
                holder.buttonTextView.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Because the first argument is itemData.state, the listener receives 1
                        // from a claim tap and 3 from a not-completed tap. It can tell them apart
                        // without any other code.
                        itemChildClickListener.onItemViewClick(
                            itemData.state,
                            position,
                            data[position]
                        )
                    }
                })
            }

            2 -> {
                holder.buttonTextView.apply {
                    isEnabled = false
                    text = "已完成"
                }
            }

            3 -> {
                holder.buttonTextView.apply {
                    isEnabled = true
                    text = "未完成"
                }
                holder.buttonTextView.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(p0: View?) {
                        itemChildClickListener.onItemViewClick(
                            itemData.state,
                            position,
                            data[position]
                        )
                    }
                })
            }
        }
    }

    inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        var contentTextView: TextView = itemView.findViewById(R.id.contentTextView)
        var buttonTextView: TextView = itemView.findViewById(R.id.buttonTextView)
    }
}
