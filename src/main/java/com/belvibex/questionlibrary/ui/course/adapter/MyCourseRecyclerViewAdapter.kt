/*
 * Shows the user's own courses as RecyclerView rows, casting each element of data to
 * MyCourseDataBean whatever T is. onCreateViewHolder inflates the row and the holder looks up its
 * child views once. onBindViewHolder then fills them from the record: rounded cover, title, end
 * date, study progress, and an action button whose label and colours follow state 0, 1 or 2. Both
 * the button and the whole row report clicks to the shared OnItemViewClickListener; the row click
 * also passes state first. data is a public var and is read again on every bind and every click.
 */
package com.belvibex.questionlibrary.ui.course.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.ui.course.model.MyCourseDataBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson

/**
 * 我的课程适配器
 */
class MyCourseRecyclerViewAdapter<T : Any?>(val context: Context,
    var data: List<T>,
    private val itemChildClickListener: OnItemViewClickListener<T>
) : RecyclerView.Adapter<MyCourseRecyclerViewAdapter<T>.MyCourseRecyclerViewAdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCourseRecyclerViewAdapterViewHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.itemview_mycourseadapter_layout, parent, false)
        return MyCourseRecyclerViewAdapterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyCourseRecyclerViewAdapterViewHolder, position: Int) {
        // The cast throws ClassCastException if data holds anything other than MyCourseDataBean,
        // so T is only there to match the listener's type.
        val itemData: MyCourseDataBean = data[position] as MyCourseDataBean

        // Glide loads jointPic into the cover in the background with a 20-pixel corner radius,
        // bound to the lifecycle of context.
        Glide.with(context).load(itemData.jointPic).apply(
            RequestOptions.bitmapTransform(RoundedCorners(
            20)
        )
        ).into(holder.imageView)

        //标题
        holder.nameTextView.text = itemData.kcName

        //截止
        if (itemData.endTime != null) {
            // Only the text before the first space is kept, so a "date time" value shows just its
            // date part. A value with no space is shown whole.
            val sd = itemData.endTime!!.split(" ")[0]
            holder.deallineTextView.text = "有限期：$sd"
        } else {
            // The text is cleared because holders are recycled and would otherwise keep a previous
            // row's date.
            holder.deallineTextView.text = ""
        }
        holder.deallineImageView.let {
            // The expired marker is shown only for state 2.
            when (itemData.state) {
                0 -> it.visibility = View.GONE   //0未购
                1 -> it.visibility = View.GONE  //1进行中
                2 -> it.visibility = View.VISIBLE  //2已到期
            }
        }

        try {
            // schedule is treated as a percentage: 45 shows "已学习45%" and sets the bar's progress
            // to 45.
            val progress: Int = itemData.schedule
            holder.progressTextView.text = "已学习${progress}%"
            holder.progressBar.progress = progress
        } catch (e: Exception) {
            e.printStackTrace()
            MyLog.Logd("progress is "+Gson().toJson(e))
        }

        val studyTextView = holder.studyTextView
        // State 1 picks the label from progress: above zero means continue, zero or less means
        // start. States 0 and 1 share the green style, and state 2 gets red text on a red
        // background.
        if (itemData.state == 1) {
            if (itemData.schedule > 0) {
                studyTextView.text = "继续学习"
            } else {
                studyTextView.text = "开始学习"
            }
            studyTextView.setTextColor(studyTextView.context.resources.getColor(R.color.login_green_color))
            studyTextView.setBackgroundResource(R.drawable.bg_mycourse_button)
        } else if (itemData.state == 0) {
            studyTextView.text = "去购买"
            studyTextView.setTextColor(studyTextView.context.resources.getColor(R.color.login_green_color))
            studyTextView.setBackgroundResource(R.drawable.bg_mycourse_button)
        } else if (itemData.state == 2) {
            studyTextView.text = "立即续费"
            studyTextView.setTextColor(studyTextView.context.resources.getColor(R.color.text_FC3D42))
            studyTextView.setBackgroundResource(R.drawable.bg_shape_mycourse_red)
        }

        // The listener receives the position and element captured when this row was bound.
        studyTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(position, data[position])
        }

        holder.item.setOnClickListener {
            // This calls the three-argument overload of onItemViewClick, so the listener can pick
            // an action by state, such as opening or renewing the course.
            itemChildClickListener.onItemViewClick(itemData.state,position, data[position])
        }
    }

    /**
     * The holder is inner so it can use the adapter's T. Each findViewById runs once, when the
     * holder is created, not on every bind.
     */
    inner class MyCourseRecyclerViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var item = itemView
        var imageView: ImageView = itemView.findViewById<ImageView>(R.id.imageView)
        var deallineImageView: ImageView = itemView.findViewById<ImageView>(R.id.deallineImageView)
        var nameTextView: TextView = itemView.findViewById<TextView>(R.id.nameTextView)
        var deallineTextView: TextView = itemView.findViewById<TextView>(R.id.deallineTextView)
        var studyTextView: TextView = itemView.findViewById<TextView>(R.id.studyTextView)
        var progressTextView: TextView = itemView.findViewById<TextView>(R.id.progressTextView)
        var progressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.progressBar)
    }
}
