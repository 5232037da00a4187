/*
 * Shows one image per expression entity in a RecyclerView and reports taps to the listener given
 * to the constructor. Each bind loads the entity's resource id through Glide and installs a fresh
 * click handler on the holder's image.
 */
package com.belvibex.runtimelibrary.ui.live

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.model.ExpressionEntity

/**
 * 直播间表情适配器
 */
class LiveRoomExpressionAdapter(var context: Context,var data: List<ExpressionEntity>,private var onItemViewClickListener: OnItemViewClickListener<ExpressionEntity>) : RecyclerView.Adapter<LiveRoomExpressionAdapter.ExpressionViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpressionViewHolder {
        val inflate: View =
            LayoutInflater.from(context).inflate(R.layout.layout_item_expression, parent, false)
        return ExpressionViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: ExpressionViewHolder, position: Int) {
        Glide.with(context).load(data[position].resId).into(holder.iv_expression_view)
        // The handler is replaced on every bind and captures that bind's position and entity, so a
        // recycled holder reports the item it now shows.
        holder.iv_expression_view.setOnClickListener { if (onItemViewClickListener != null) onItemViewClickListener.onItemViewClick(position,data[position]) }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ExpressionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_expression_view: ImageView

        init {
            // Looked up once per holder, so binds only set the image and the handler.
            iv_expression_view = itemView.findViewById(R.id.iv_expression_view)
        }
    }
}
