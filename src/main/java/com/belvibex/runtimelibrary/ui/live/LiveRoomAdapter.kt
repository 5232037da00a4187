/*
 * Feeds a RecyclerView with chat entries, each row showing a circular avatar, the sender's
 * nickname with a formatted time, and the message text run through ExpressionUtil. Every bind
 * reads the data list by position, and the item count is that list's size. The inner view holder
 * looks up its three views once, so binds only set their contents.
 */
package com.belvibex.runtimelibrary.ui.live

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.util.ExpressionUtil
import com.belvibex.runtimelibrary.util.TimeUtil
import com.talkfun.sdk.module.ChatEntity

import java.util.Random

class LiveRoomAdapter(
    var context: Context,
    var data: List<ChatEntity>
) : RecyclerView.Adapter<LiveRoomAdapter.RoomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
        val inflate: View =
            LayoutInflater.from(context).inflate(R.layout.layout_adapter_room_live, parent, false)
        return RoomViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {
        // The message is read once as a string and reused for both the empty check and the
        // expression conversion below.
        val msg = data[position].msg.toString()
        //加载图片
        Glide.with(context).load(data[position].avatar)
            .apply(RequestOptions.bitmapTransform(CircleCrop()).error(R.mipmap.icon_user_placeholder))
            .into(holder.ivPic)

        //消息时间
        val time = data[position].time
        val time1 = TimeUtil.displayTime(time)
        // Nickname and formatted time share one TextView, separated by three spaces.
        holder.tvNameTime.text = data[position].nickname + "   " + time1

        //弹幕
        if (msg != "" && !TextUtils.isEmpty(msg)) {
            val face2 = ExpressionUtil.getExpressionString(context, msg, "mipmap")
            holder.tvContent.text = face2
        } else {
            // Cleared explicitly because holders are recycled; without this, a row with no message
            // would keep the previous row's text.
            holder.tvContent.text = ""
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * 产生随机数字
     *
     * @param randomLength:位数
     * @return randomLength位随机数字
     */
    fun randomChars(randomLength: Int): Int {
        val chars = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
        val rd = Random()
        val sb = StringBuffer()
        // Each digit is picked uniformly from the ten characters, and the joined string is then
        // parsed as an Int; for length 3, draws of 4, 0 and 7 give 407.
        for (i in 0 until randomLength) {
            sb.append(chars[rd.nextInt(chars.size)])
        }
        return sb.toString().toInt()
    }

    //弹幕界面
    inner class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivPic: ImageView

        var tvNameTime: TextView
        var tvContent: TextView


        init {
            //图标
            ivPic = itemView.findViewById(R.id.ivPic)
            //名字
            tvNameTime = itemView.findViewById(R.id.tvNameTime)
            //内容
            tvContent = itemView.findViewById(R.id.tvContent)
        }
    }
}
