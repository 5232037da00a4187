/*
 * Shows course orders in a RecyclerView, one item_order row per MyOrderBean. onCreateViewHolder
 * inflates a row, and the holder looks up its five child views once. onBindViewHolder then fills
 * them from the bean at that position: the name, the price with a yuan sign, a state label and
 * action text chosen by the order state, and a cover image loaded through Glide. Taps on the
 * action text go to the listener given to the constructor, together with the order state, the
 * position and the bean, so the owner decides what each state's button does.
 */
package com.belvibex.userlibrary.ui.order.adapter

import android.content.Context
import android.graphics.Color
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
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.model.MyOrderBean
import com.belvibex.userlibrary.R

import java.util.ArrayList

/**
 * getItemCount and onBindViewHolder read data directly, so a caller that changes the list must
 * notify the adapter itself.
 */
class OrderAdapter(
    var context: Context,
    var data: ArrayList<MyOrderBean>,
    private val itemChildClickListener: OnItemViewClickListener<MyOrderBean>
) : RecyclerView.Adapter<OrderAdapter.OrderViewHolder>() {

    inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemview: View

        //课程标题
        var tv_name: TextView

        //价格
        var tv_price: TextView

        //订单状态
        var tv_ordeState: TextView

        //操作按钮
        var tv_state: TextView

        //封面图片
        var iv_pic: ImageView

        /**
         * Each child view is looked up once per holder, so every later bind reuses these
         * references instead of searching the row again.
         */
        init {
            itemview = itemView
            tv_name = itemView.findViewById(R.id.tv_name)
            tv_price = itemView.findViewById(R.id.tv_price)
            tv_ordeState = itemView.findViewById(R.id.tv_ordeState)
            tv_state = itemView.findViewById(R.id.tv_state)
            iv_pic = itemView.findViewById(R.id.iv_pic)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false)
        return OrderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val bean = data[position]
        holder.tv_name.text = bean.kcname
        holder.tv_price.text = "¥" + bean.price
        // State 0 (unpaid) gets a plain label and a pay-now action; state 1 (paid) gets a green
        // label and a start-learning action.
        when (bean.state) {
            0 -> {
                holder.tv_ordeState.text = "待付款"
                holder.tv_state.text = "立即付款"
            }
            1 -> {
                val str_paystate = "已付款"
                val styledString = SpannableString(str_paystate)
                // The span runs from index 0 to the string's length, 3 characters here, so the
                // whole paid label is coloured.
                styledString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#00B07F")),
                    0,
                    str_paystate.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                holder.tv_ordeState.text = styledString
                holder.tv_state.text = "立即学习"
            }
        }
        // picUrl is appended to Zsb.BASE_IMGURL, and Glide loads the joined string into the cover
        // view.
        Glide.with(context).load(Zsb.BASE_IMGURL + bean.picUrl)
            .into(holder.iv_pic)
        // The click listener is set again on every bind, so a recycled holder reports the bean it
        // now shows. The state goes first so one callback can tell a pay tap from a learn tap.
        holder.tv_state.setOnClickListener {
            if (itemChildClickListener != null) {
                itemChildClickListener.onItemViewClick(bean.state, position, data[position])
            }
        }
    }
}
