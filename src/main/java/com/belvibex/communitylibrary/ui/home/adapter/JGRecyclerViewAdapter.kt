/*
 * Shows JgDataBean items as rows, each with a name and a picture. onCreateViewHolder inflates
 * itemview_jg_layout, and the holder caches the image and text views. onBindViewHolder sets the
 * name, asks Glide to load picuUrl with rounded corners, and makes the whole row clickable. A tap
 * passes the row's position and element to the listener given at construction.
 */
package com.belvibex.communitylibrary.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.home.model.JgDataBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

class JGRecyclerViewAdapter(
    val context: Context,
    var data: List<JgDataBean>,
    private val itemChildClickListener: OnItemViewClickListener<JgDataBean>
) : RecyclerView.Adapter<JGRecyclerViewAdapter.JGRecyclerViewAdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JGRecyclerViewAdapterViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.itemview_jg_layout, parent, false)
        return JGRecyclerViewAdapterViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: JGRecyclerViewAdapterViewHolder, position: Int) {
        holder.textView.text = data[position].name
        // RoundedCorners(50) crops the loaded bitmap to corners with a 50-pixel radius. No
        // placeholder or error image is set for this load.
        Glide.with(context)
            .load(data[position].picuUrl)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(50)))
            .into(holder.imageView)

        // The listener sits on the holder's root view, so a tap anywhere in the row counts. It is
        // replaced at each bind with the position captured then.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                itemChildClickListener.onItemViewClick(position, data[position])
            }
        })

    }

    /**
     * Both child views are looked up once when the holder is created, and binding reuses them.
     */
    inner class JGRecyclerViewAdapterViewHolder(var itemview: View) : RecyclerView.ViewHolder(itemview) {
        var imageView: ImageView = itemview.findViewById(R.id.imageView)
        var textView: TextView = itemview.findViewById(R.id.textView)
    }
}
