/*
 * Shows cached video entries as rows with a title, a thumbnail loaded by Glide and a cached-count
 * label, and supports a multi-select mode. Each element of list is cast to VideoInfo when bound,
 * so list must hold VideoInfo values despite the generic T. Selection state lives in
 * selectPosition and select: checkboxes toggle it, and selectAll, checkBoxShow and checkBoxHine
 * reset it and redraw every row. Row clicks and selection-count changes are reported through
 * onItemViewClickListener.
 */
package com.belvibex.runtimelibrary.ui.download.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.ui.download.model.VideoInfo

import java.util.ArrayList
import java.util.HashSet

class VideoCacheActivityRecycleViewAdapter<T>(
    private val context: Activity,
    private var list: ArrayList<T>,
    private var onItemViewClickListener: OnItemViewClickListener<T>
) :
    RecyclerView.Adapter<VideoCacheActivityRecycleViewAdapter.ContentRecyclerViewItem>() {
    /**
     * Filled once at construction from DBManager.searchAllVideo for Zsb.phoneNum, and not reloaded
     * by this adapter afterwards.
     */
    var listdb: ArrayList<VideoInfo>
    /**
     * Stores adapter positions rather than items, so each entry refers to an index in list.
     */
    var selectPosition: HashSet<Int> = HashSet()
    /**
     * When true, every bound row shows its checkbox; when false, rows hide it with GONE.
     */
    var select: Boolean = false

    init {
        val dbManager: DBManager = DBManager.getInstance()
        listdb = dbManager.searchAllVideo(Zsb.phoneNum)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentRecyclerViewItem {

        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.itemview_video_cache_recycleview_adapter, parent, false)
        return ContentRecyclerViewItem(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ContentRecyclerViewItem, position: Int) {
        // The cast throws ClassCastException if an element of list is not a VideoInfo.
        val videoInfo: VideoInfo = list[position] as VideoInfo
        holder.titleTextView.text = videoInfo.courseName
        val options: RequestOptions = RequestOptions()
            .placeholder(R.mipmap.default_bg)
            .error(R.mipmap.default_bg)
        Glide.with(context).load(videoInfo.videoPictureUrl).apply(options).into(holder.image)
        // videoDownloadId is placed between the two text parts, so an id of 3 gives 已缓存3节.
        holder.courseInfoTextView.text = "已缓存" + videoInfo.videoDownloadId + "节"

        if (select) {
            holder.selectCheckBox.visibility = View.VISIBLE
        } else {
            holder.selectCheckBox.visibility = View.GONE
        }
        // The old listener is removed first so that setting isChecked on a recycled holder does
        // not change selectPosition.
        holder.selectCheckBox.setOnCheckedChangeListener(null)
        holder.selectCheckBox.isChecked = selectPosition.contains(position)

        holder.parentView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // position is the one captured at bind time.
                onItemViewClickListener.onItemViewClick(position, list[position])
            }

        })
        holder.selectCheckBox.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, isSelect: Boolean) {
                if (isSelect) {
                    selectPosition.add(position)
                } else {
                    selectPosition.remove(position)
                }
                // This overload passes only the count of selected positions after each toggle.
                onItemViewClickListener.onItemViewClick(selectPosition.size)

            }

        })
    }

    fun getSelectPositionSet(): HashSet<Int> {
        return selectPosition
    }

    /**
     * Selects every index from 0 until list.size, so five items give {0,1,2,3,4}, then rebinds all
     * rows and reports the count.
     */
    fun selectAll() {
        selectPosition.clear()
        for (i in 0 until list.size) {
            selectPosition.add(i)
        }
        notifyDataSetChanged()
        onItemViewClickListener.onItemViewClick(selectPosition.size)
    }

    /**
     * Leaves selection mode and empties the selection without reporting a new count to the
     * listener.
     */
    fun checkBoxHine() {
        select = false
        selectPosition.clear()
        notifyDataSetChanged()
    }

    /**
     * Enters selection mode with an empty selection.
     */
    fun checkBoxShow() {
        select = true
        selectPosition.clear()
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's child views once, so that binding reuses them.
     */
    class ContentRecyclerViewItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var parentView: View = itemView
        var titleTextView: TextView = itemView.findViewById(R.id.title)
        var image: ImageView = itemView.findViewById(R.id.image)
        var courseInfoTextView: TextView = itemView.findViewById(R.id.courseInfoTextView)
        var gotoStudyTextView: TextView = itemView.findViewById(R.id.gotoStudyTextView)
        var selectCheckBox: CheckBox = itemView.findViewById(R.id.selectCheckBox)
    }
}
