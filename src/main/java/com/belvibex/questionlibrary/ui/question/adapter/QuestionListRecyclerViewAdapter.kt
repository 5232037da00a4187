/*
 * Shows a list of question sets in a RecyclerView, where `type` picks the action label, icon and
 * what the second text line shows for every row. onCreateViewHolder inflates the row layout, the
 * holder looks up its views once, and onBindViewHolder fills them from data[position] and attaches
 * click handlers. A tap on the start text passes position and item to the shared listener; a tap
 * on the lock icon of a locked item opens QuestionLockPop, whose callback sends a position-only
 * click to that same listener.
 */
package com.belvibex.questionlibrary.ui.question.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.ui.courseinfo.QuestionLockPop
import com.belvibex.questionlibrary.ui.question.model.QuestionListLocalDataBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.lxj.xpopup.XPopup

class QuestionListRecyclerViewAdapter(
    val context: Context,
    var data: MutableList<QuestionListLocalDataBean>,
    var type: Int, //1 收藏，2 做题记录，3 错题，4 年份真题，5 模拟题
    private val itemChildClickListener: OnItemViewClickListener<QuestionListLocalDataBean>

) : RecyclerView.Adapter<QuestionListRecyclerViewAdapter.QuestionListRecyclerViewAdapterViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): QuestionListRecyclerViewAdapterViewHolder {
        return QuestionListRecyclerViewAdapterViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.itemview_question_list_layout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    //将时间戳转换成 刚刚 / xx分钟前 / 小时前 / 天前 / 月前
    fun convertTimeToFormat(timeStamp: Long): String {
        // Each value is cut to whole seconds before subtracting, so the difference is in seconds
        // and timeStamp is read as milliseconds, like currentTimeMillis.
        val curTimeStamp = System.currentTimeMillis() / 1000 - timeStamp / 1000
        // Ranges run in order: under a minute, minutes, hours, days, then 30-day months; a future
        // time (negative difference) or one 360 days old or more falls to else and yields an empty
        // string.
        val resultText = when (curTimeStamp) {
            in 0..59 -> {
                "刚刚"
            }

            in 60..3599 -> {
                val min = curTimeStamp / 60
                "${min} 分钟前"
            }

            in 3600..86399 -> {
                // Example: 7,500 s ago lands in the hour range, 7500 / 3600 = 2, giving "2 小时前".
                val hour = curTimeStamp / 3600
                "${hour} 小时前"
            }

            in 86400..2591999 -> {
                val day = curTimeStamp / 86400
                "${day} 天前"
            }

            in 2592000..31103999 -> {
                // A month is a fixed 2,592,000 s (30 days); the range ends just below 12 of them,
                // so the largest result is "11 月前".
                val month = curTimeStamp / 2592000
                "${month} 月前"
            }

            else -> {
                ""

            }
        }
        return resultText

    }

    override fun onBindViewHolder(
        holder: QuestionListRecyclerViewAdapterViewHolder, position: Int
    ) {
        // Any other type value skips this block, so the label, icon and second line keep what the
        // recycled holder last showed.
        when (type) {
            1 -> {
                holder.startTextView.text = "查看收藏"
                Glide.with(context).load(R.mipmap.quesuion_list_collection_icon)
                    .into(holder.questionTitleImageView)
                holder.questionNumTextView.text = "共${data.get(position).questionNum}题"

            }

            2 -> {
                holder.startTextView.text = "重做"
                Glide.with(context).load(R.mipmap.question_list_record_icon)
                    .into(holder.questionTitleImageView)
                // Record and wrong-answer lists show how long ago the answer was given instead of
                // a question count.
                holder.questionNumTextView.text = convertTimeToFormat(data.get(position).answerTime).toString()

            }

            3 -> {
                holder.startTextView.text = "重做"
                Glide.with(context).load(R.mipmap.question_list_wrong_icon)
                    .into(holder.questionTitleImageView)
                holder.questionNumTextView.text = convertTimeToFormat(data.get(position).answerTime).toString()

            }

            4 -> {
                // State 5 or 0 swaps the start text for the lock icon; both branches set both
                // visibilities because a recycled holder may hold either state.
                if (data[position].state == 5 || data[position].state == 0) {
                    holder.startTextView.visibility = View.GONE
                    holder.ivLock.visibility = View.VISIBLE

                } else {
                    holder.startTextView.visibility = View.VISIBLE
                    holder.ivLock.visibility = View.GONE
                    holder.startTextView.text = "做题"
                }
                Glide.with(context).load(R.mipmap.question_list_year_icon)
                    .into(holder.questionTitleImageView)
                holder.questionNumTextView.text = "共${data.get(position).questionNum}题"

            }

            5 -> {
                if (data[position].state == 5 || data[position].state == 0) {
                    holder.startTextView.visibility = View.GONE
                    holder.ivLock.visibility = View.VISIBLE

                } else {
                    holder.startTextView.visibility = View.VISIBLE
                    holder.ivLock.visibility = View.GONE
                    holder.startTextView.text = "做题"
                }
                holder.startTextView.text = "做题"

                Glide.with(context).load(R.mipmap.question_list_simulate_icon)
                    .into(holder.questionTitleImageView)
                holder.questionNumTextView.text = "共${data.get(position).questionNum}题"
                // For this type the count text is filled in but the view is hidden.
                holder.questionNumTextView.visibility = View.GONE

            }
        }

        holder.questionTitleTextView.text = data[position].questionTitle
        // Passes the position captured at bind time and the item now at that index.
        holder.startTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(position, data[position])
        }
        holder.ivLock.setOnClickListener {
            // The state is checked again when tapped, so only items that are still locked open the
            // popup.
            if (data[position].state == 5 || data[position].state == 0) {
                lock(context)
            }
        }
    }

    /**
     * The popup's Int callback goes to the listener's single-argument onItemViewClick, so the
     * caller gets a position with no item.
     */
    private fun lock(context: Context) {
        XPopup.Builder(context)
            .asCustom(QuestionLockPop(context, object : OnItemViewClickListener<Int> {
                override fun onItemViewClick(position: Int) {
                    itemChildClickListener.onItemViewClick(position)
                }
            }))
            .show()

    }

    /**
     * Finds each row view once in init, so binding only sets text, images and visibility.
     */
    inner class QuestionListRecyclerViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var questionTitleTextView: TextView
        var questionNumTextView: TextView
        var startTextView: TextView
        var questionTitleImageView: ImageView
        var ivLock: ImageView


        init {
            questionTitleTextView = itemView.findViewById(R.id.questionTitleTextView)
            questionNumTextView = itemView.findViewById(R.id.questionNumTextView)
            startTextView = itemView.findViewById(R.id.startTextView)
            questionTitleImageView = itemView.findViewById(R.id.questionTitleImageView)
            ivLock = itemView.findViewById(R.id.ivLock)
        }

    }

}
