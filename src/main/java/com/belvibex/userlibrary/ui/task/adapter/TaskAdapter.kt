/*
 * Renders a task list where each element is a TaskListDataBean whose head field selects between a
 * section header row and a task row, so one list can mix both. getItemViewType passes head to
 * onCreateViewHolder, which uses it to pick the layout and holder class, and onBindViewHolder
 * reads head again to cast the holder and fill it. The header title depends on the constructor's
 * type: 0 gives the novice-task title (新手任务) and any other value gives the daily-task title
 * (日常任务). For task rows, userTaskState chooses the button label and whether a tap reports action
 * code 1 or 2 to itemChildClickListener.
 */
package com.belvibex.userlibrary.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.ui.task.model.TaskListDataBean
import com.google.gson.Gson

/**
 * Although the class is generic, every element of data is cast to TaskListDataBean when its view
 * type is read and when it is bound, so a list of any other type throws ClassCastException on the
 * first layout pass. T only carries the element type through to the click listener.
 */
class TaskAdapter<T>(
    val context: Context,
    var data: List<T>,
    val type: Int,
    private val itemChildClickListener: OnItemViewClickListener<T>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // head doubles as the view type: 1 is a section header, 2 is a task row
    override fun getItemViewType(position: Int): Int {
        return (data[position] as TaskListDataBean).head
    }


    /**
     * Any viewType other than 1 or 2 falls back to the header layout. onBindViewHolder then leaves
     * such a row unfilled, because it only handles heads 1 and 2.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val taskHeadAdapterViewHolder =
                    LayoutInflater.from(context)
                        .inflate(R.layout.itemview_task_head_layout, parent, false)
                TaskHeadAdapterViewHolder(taskHeadAdapterViewHolder)
            }

            2 -> {
                val taskContentAdapterViewHolder =
                    LayoutInflater.from(context)
                        .inflate(R.layout.itemview_task_content_layout, parent, false)
                TaskContentAdapterViewHolder(taskContentAdapterViewHolder)
            }

            else -> {
                val taskHeadAdapterViewHolder =
                    LayoutInflater.from(context)
                        .inflate(R.layout.itemview_task_head_layout, parent, false)
                TaskHeadAdapterViewHolder(taskHeadAdapterViewHolder)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val taskListDataBean = data[position] as TaskListDataBean
        if (taskListDataBean.head == 1) {
            // This cast matches because getItemViewType returned the same head value when this
            // holder was created; for example, head 1 produced a TaskHeadAdapterViewHolder.
            val taskHeadAdapterViewHolder = holder as TaskAdapter<T>.TaskHeadAdapterViewHolder
            if (type == 0) {
                taskHeadAdapterViewHolder.titleTextView.text = "新手任务"
            } else {
                taskHeadAdapterViewHolder.titleTextView.text = "日常任务"
            }
        } else if (taskListDataBean.head == 2) {
            val taskContentAdapterViewHolder = holder as TaskAdapter<T>.TaskContentAdapterViewHolder
            taskContentAdapterViewHolder.titleTextView.text = taskListDataBean.name
            // The reward is the credit label followed by integral, so integral 10 shows as 学分+10.
            taskContentAdapterViewHolder.contentTextView.text = "学分+${taskListDataBean.integral}"
            MyLog.Logd("userTaskStateuserTaskState is ${Gson().toJson(taskListDataBean)}")
            // State 0 shows an enabled do-task button that reports code 1. State 1 shows an
            // enabled claim button that reports code 2. State 2 disables the button and sets no
            // new listener. For any other state, the text, enabled flag and listener stay as this
            // holder last had them.
            when (taskListDataBean.userTaskState) {
                0 -> {
                    taskContentAdapterViewHolder.buttonTextView.apply {
                        isEnabled = true
                        text = "做任务"
                    }
                    taskContentAdapterViewHolder.buttonTextView.setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // The first argument separates the do-task tap (1) from the claim tap
                            // (2). It is sent together with the position and element from this
                            // bind.
                            itemChildClickListener.onItemViewClick(
                                1,
                                position,
                                data[position]
                            )
                        }
                    })
                }

                1 -> {
                    taskContentAdapterViewHolder.buttonTextView.apply {
                        isEnabled = true
                        text = "领取"
                    }
                    taskContentAdapterViewHolder.buttonTextView.setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(p0: View?) {
                            itemChildClickListener.onItemViewClick(
                                2,
                                position,
                                data[position]
                            )
                        }
                    })
                }

                2 -> {
                    taskContentAdapterViewHolder.buttonTextView.apply {
                        isEnabled = false
                        text = "已完成"
                    }
                }
            }
        }
    }

    /**
     * Holder for task rows with the title, the reward text and the action button. The views are
     * looked up once, when the holder is built for an inflated view.
     */
    inner class TaskContentAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        var contentTextView: TextView = itemView.findViewById(R.id.contentTextView)
        var buttonTextView: TextView = itemView.findViewById(R.id.buttonTextView)
    }

    /**
     * Holder for header rows; it needs only the title view that onBindViewHolder fills from type.
     */
    inner class TaskHeadAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    }
}
