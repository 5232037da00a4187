/*
 * Shows course catalogue entries as RecyclerView rows, casting each element of data to
 * SelectCourseNew. Holders inflate the row layout and look up their child views once.
 * onBindViewHolder fills in the cover, name, learner count, price and score. It then picks the
 * action label and expired marker from state, and hides the price when it is zero. Tapping
 * anywhere on the row passes the bound position and element to the OnItemViewClickListener.
 */
package com.belvibex.questionlibrary.ui.course.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belvibex.questionlibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.model.SelectCourseNew

/**
 * 选课适配器
 */
class SelectCourseRecyclerViewAdapter<T>(
    val context: Context,
    var data: List<T>,
    private val itemChildClickListener: OnItemViewClickListener<T>
) : RecyclerView.Adapter<SelectCourseRecyclerViewAdapter<T>.SelectCourseRecyclerViewAdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectCourseRecyclerViewAdapterViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.itemview_selectcourseadapter_layout, parent, false)
        return SelectCourseRecyclerViewAdapterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: SelectCourseRecyclerViewAdapterViewHolder, position: Int) {
        // The cast throws ClassCastException if an element is not a SelectCourseNew.
        val scn = data[position] as SelectCourseNew
        // picUrl is appended to a fixed image host, so it has to be a path relative to that host.
        // The cover is drawn with a 20-pixel corner radius.
        Glide.with(context)
            .load("http://img.courses.example/"+scn.picUrl)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
            .into(holder.imageView)
        holder.nameTextView.text = scn.kcName
        holder.infoTextView.text = "${scn.buyNumber}⼈学过"
        holder.moneyTextView.text = "¥ ${scn.price}"
        // The score is shown as stored, followed by the "分" suffix.
        holder.tvPinfen.text = "${scn.scoreCustom}分"

        // State 0 offers exchange, 1 offers study and 2 offers renewal. The expired marker is
        // visible only for state 2.
        when (scn.state) {
            0 -> {
                holder.convertTextView.text = "立即兑换"    //0未购
                holder.iv_State.visibility = View.GONE
            }
            1 -> {
                holder.convertTextView.text = "立即学习"   //1进行中
                holder.iv_State.visibility = View.GONE
            }
            2 -> {
                holder.iv_State.visibility = View.VISIBLE
                holder.convertTextView.text = "立即续费"   //2已到期
            }
        }

        // INVISIBLE keeps the price's space in the layout so nearby views do not move. Both
        // branches set visibility because recycled holders keep what the last bind set.
        if (scn.price == 0){
            holder.moneyTextView.visibility = View.INVISIBLE
        }else{
            holder.moneyTextView.visibility = View.VISIBLE
        }

        // The click uses the position captured at bind time and reads the element from the current
        // data list.
        holder.items.setOnClickListener {
            itemChildClickListener.onItemViewClick(position, data[position])
        }
    }

    /**
     * The holder is inner so it can use the adapter's T. Its views are looked up once per holder,
     * not once per bind.
     */
    inner class SelectCourseRecyclerViewAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var items: View = itemView
        var imageView: ImageView = itemView.findViewById(R.id.imageView)
        var tvPinfen: TextView = itemView.findViewById(R.id.tvPinfen)
        var nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        var infoTextView: TextView = itemView.findViewById(R.id.infoTextView)
        var numTextView: TextView = itemView.findViewById(R.id.numTextView)
        var moneyTextView: TextView = itemView.findViewById(R.id.moneyTextView)
        var convertTextView: TextView = itemView.findViewById(R.id.convertTextView)
        var courseItem: LinearLayout = itemView.findViewById(R.id.ll_course_item)
        var iv_State: ImageView = itemView.findViewById(R.id.iv_State)
    }
}
