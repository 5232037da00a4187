/*
 * Binds search results into one shared row layout, showing colleges when type is 1 and majors for
 * any other type. The same views get different labels, text and image in each branch, and Glide
 * loads the images as circles. A row tap passes the position and item to the listener. The online
 * button opens a sign-up web page through ARouter for logged-in users and shows a login tip
 * otherwise.
 */
package com.belvibex.runtimelibrary.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.model.CollegeDataBean
import com.belvibex.runtimelibrary.model.MajorInfo
import com.belvibex.runtimelibrary.ui.login.LoginUtil

class SeachSchoolMajorAdapter<T>(
    val context: Context, var type: Int,
    var data: List<T>, private var onItemViewClickListener: OnItemViewClickListener<T>
) :
    RecyclerView.Adapter<SeachSchoolMajorAdapter<T>.SchoolMajorViewHolder>() {
    inner class SchoolMajorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemViews = itemView
        var ivPic: ImageView = itemView.findViewById(R.id.ivPic)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvNum: TextView = itemView.findViewById(R.id.tvNum)
        var tvType: TextView = itemView.findViewById(R.id.tvType)
        var tvScholl: TextView = itemView.findViewById(R.id.tvScholl)
        var tvOnLine: TextView = itemView.findViewById(R.id.tvOnLine)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchoolMajorViewHolder {
        val v =
            LayoutInflater.from(context).inflate(R.layout.item_seach_school_major, parent, false)
        return SchoolMajorViewHolder(v)
    }


    override fun onBindViewHolder(holder: SchoolMajorViewHolder, position: Int) {
        if (type == 1) {
            // This branch needs data to hold CollegeDataBean items, and the other branch needs
            // MajorInfo items; a mismatch with type throws ClassCastException.
            val bean = data[position] as CollegeDataBean
            holder.tvNum.text="可报专业："+bean.majorNum
            // Only bean.type values 0 and 1 get a label here: 0 shows public and 1 shows private
            // school ownership.
            when (bean.type) {
                0 -> {
                    holder.tvType.text = "办学性质: 公办"
                }
                1 -> {
                    holder.tvType.text = "办学性质: 民办"
                }
            }
            holder.tvScholl.text = "院校介绍"
            holder.tvName.text=bean.name
            // Glide.with(context) ties the load to the context's lifecycle, and the circle crop is
            // applied as a bitmap transform before the image goes into ivPic.
            Glide.with(context)
                .load(bean.imgUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(holder.ivPic)
            // The item is read from data when the tap happens, using the position captured at bind
            // time.
            holder.itemViews.setOnClickListener {
                onItemViewClickListener.onItemViewClick(position, data[position])
            }

        } else {
            var info = data[position] as MajorInfo
            holder.tvName.text = info.name
            holder.tvNum.text = "可报专院校：" + info.collegeNum
            holder.tvType.text = "所属类型:" + info.subclass
            holder.tvScholl.text = "专业介绍"
            Glide.with(context)
                .load(info.majorImgUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(holder.ivPic)
            holder.itemViews.setOnClickListener {
                onItemViewClickListener.onItemViewClick(position, data[position])
            }
        }
        // 已登录时打开报名页面，否则提示登录
        holder.tvOnLine.setOnClickListener {
            // The login check runs on each tap rather than at bind time, so a row bound before
            // login still opens the page once the user has logged in.
            if (Zsb.isLogin()) {
                // The target page gets type 11, a title and a link whose query carries Zsb.cityId
                // as provinceId and Zsb.phoneNum as phone, both read at tap time.
                ARouter.getInstance().build("/runtimelibrary/webviewactivity")
                    .withInt("type", 11)
                    .withString(
                        "urll",
                        "https://apply.example/gxplatform/zsbhtml/h5/applyonline/applyonline.html" + "?type=1&provinceId=" + Zsb.cityId + "&phone=" + Zsb.phoneNum
                    )
                    .withString("title", "报名入口")
                    .navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }
}
