/*
 * Feeds a RecyclerView of city rows, where each row is a list of CityDataBean and the first bean's
 * type picks the layout: 0 for a hot-city title, 1 for a letter tag, and any other value for a
 * content row of up to three city cells. onCreateViewHolder, getItemViewType and onBindViewHolder
 * all read that same first-bean type, so each holder is only bound to rows of its own kind. Taps
 * on cells are forwarded to the supplied listener with the row index and the tapped bean.
 * scrollToSection uses the grid layout manager passed in to jump to the first row whose leading
 * name matches a letter.
 */
package com.belvibex.runtimelibrary.ui.selectareaorcourse.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.ui.selectareaorcourse.model.CityDataBean

/**
 * 功能描述：选择城市适配器
 */
class SelectCityRecyclerViewAdapter
    /**
     * context inflates every row layout, data keeps the row grouping, gridLayoutManager is used
     * only by scrollToSection, and the listener receives every cell tap.
     */
    constructor(context: Context, data: List<List<CityDataBean>>, private var gridLayoutManager: GridLayoutManager,
                private val itemChildClickListener: OnItemViewClickListener<CityDataBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val context: Context = context
    // Each inner list is one screen row and must hold at least one bean, because the type and
    // header name are read from index 0; content rows show at most the first three beans.
    var data: List<List<CityDataBean>>

    // 0：热门城市标题，1：字母标签，其余：城市内容行
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type -1 and any other value besides 0 and 1 share the content layout but remain separate
        // view types, so RecyclerView never hands a holder from one of them to the other.
        when (viewType) {
            0 -> return SelectCityHotCityRecyclerViewAdapterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rv_choose_location_title, parent, false))
            1 -> return SelectCityTitleRecyclerViewAdapterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rv_choose_location_tag, parent, false))
            else -> return SelectCityContentRecyclerViewAdapterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rv_choose_location_content, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // One adapter position per row, not per city: a row of three cities counts once.
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // The raw type of the first bean, for example -1, is returned unchanged, so RecyclerView
        // keeps a separate holder pool for each distinct value.
        return data[position][0].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (data[position][0].type) {
            0 -> {
                // The title text comes from the layout itself; binding only attaches a click
                // handler that passes 0, the position and the row's first bean through the
                // three-argument callback.
                val tempViewHolder = holder as SelectCityHotCityRecyclerViewAdapterViewHolder
                tempViewHolder.nameTextView.setOnClickListener {
                    if (itemChildClickListener != null) {
                        itemChildClickListener.onItemViewClick(0, position, data[position][0])
                    }
                }
            }
            1 -> {
                val selectCityTitleRecyclerViewAdapterViewHolder = holder as SelectCityTitleRecyclerViewAdapterViewHolder
                // The tag row shows the first bean's name, which is the value scrollToSection
                // compares against.
                selectCityTitleRecyclerViewAdapterViewHolder.nameTextView.text = data[position][0].name
            }
            -1 -> run {
                val selectCityContentRecyclerViewAdapterViewHolder = holder as SelectCityContentRecyclerViewAdapterViewHolder
                // Holders of type -1 are recycled among rows of that type, so the colour, icon and
                // the second and third cells are reset first; otherwise the highlight from
                // position 1 would carry over to a later row.
                selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.setTextColor(selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1DefaultColors)
                selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.setCompoundDrawables(null, null, null, null)
                selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.text = ""
                selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.setOnClickListener(null)
                selectCityContentRecyclerViewAdapterViewHolder.nameTextVie3.text = ""
                selectCityContentRecyclerViewAdapterViewHolder.nameTextVie3.setOnClickListener(null)
                if (data[position].size == 1) {
                    // A single-cell row prefers cityName and falls back to name when cityName is
                    // empty.
                    if ("" != data[position][0].cityName) {
                        selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.text = data[position][0].cityName
                    } else {
                        selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.text = data[position][0].name
                    }
                    // The lambda captures position as it was at bind time, so a tap reports that
                    // index together with the bean.
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position][0]) }
                    // Only a single-cell row sitting at adapter position 1 gets the location icon
                    // and the text_00B07F colour list.
                    if (position == 1) {
                        val drawable = selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.resources.getDrawable(R.mipmap.icon_locations)
                        // setCompoundDrawables draws nothing for a drawable without bounds, so its
                        // bounds are set to its minimum size first.
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.setTextColor(selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.resources.getColorStateList(R.color.text_00B07F))
                        selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.setCompoundDrawables(drawable, null, null, null)
                    }
                } else if (data[position].size == 2) {
                    // With two cities, cells 1 and 2 are filled, and cell 3 stays blank with no
                    // listener from the reset above.
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.text = data[position][0].name
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position][0]) }
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.text = data[position][1].name
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.visibility = View.VISIBLE
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position][1]) }
                } else if (data[position].size == 3) {
                    // With three cities, all cells are filled; a row with more than three beans
                    // still shows only the first three.
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.text = data[position][0].name
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position][0]) }
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.text = data[position][1].name
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.visibility = View.VISIBLE
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position][1]) }
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie3.text = data[position][2].name
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie3.visibility = View.VISIBLE
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie3.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position][2]) }
                }
            }
            else -> run {
                // Other content types clear only cells 2 and 3; cell 1's colour and drawable are
                // never changed in this branch, so only its text and listener are rebound.
                val selectCityContentRecyclerViewAdapterViewHolder = holder as SelectCityContentRecyclerViewAdapterViewHolder
                selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.text = ""
                selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.setOnClickListener(null)
                selectCityContentRecyclerViewAdapterViewHolder.nameTextVie3.text = ""
                selectCityContentRecyclerViewAdapterViewHolder.nameTextVie3.setOnClickListener(null)
                if (data[position].size == 1) {
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.text = data[position][0].name
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position][0]) }
                } else if (data[position].size == 2) {
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.text = data[position][0].name
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position][0]) }
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.text = data[position][1].name
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position][1]) }
                } else if (data[position].size == 3) {
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.text = data[position][0].name
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie1.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position][0]) }
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.text = data[position][1].name
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie2.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position][1]) }
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie3.text = data[position][2].name
                    selectCityContentRecyclerViewAdapterViewHolder.nameTextVie3.setOnClickListener { itemChildClickListener.onItemViewClick(position, data[position][2]) }
                }
            }
        }
    }

    /**
     * 滚动到指定的section(header)
     *
     * @param index header name
     */
    fun scrollToSection(index: String) {
        // An empty list leaves nothing to scroll to.
        if (data == null || data.isEmpty()) {
            return
        }

        // This guard keeps substring(0, 1) from throwing on an empty string.
        if (TextUtils.isEmpty(index)) {
            return
        }

        val size = data.size
        var i = 0
        while (i < size) {
            // Only the first character is compared, so "Beijing" becomes "B" and matches a tag row
            // named "B"; the first matching row wins.
            val name = index.substring(0, 1)
            if (TextUtils.equals(name, data[i][0].name)) {
                // An offset of 0 places the matched row flush with the top of the list.
                gridLayoutManager?.scrollToPositionWithOffset(i, 0)
                return
            }
            // If no row matches, the loop ends without scrolling.
            i++
        }
    }

    inner class SelectCityHotCityRecyclerViewAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holder for the hot-city title row; only its click listener is set during binding.
         */
        var nameTextView: TextView = itemView.findViewById<View>(R.id.nameTextView) as TextView

    }

    inner class SelectCityTitleRecyclerViewAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holder for a letter tag row; its text is the first bean's name.
         */
        var nameTextView: TextView = itemView.findViewById<View>(R.id.nameTextView) as TextView

    }

    inner class SelectCityContentRecyclerViewAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These are the three cells of one content row, filled left to right from the row's beans.
         */
        var nameTextVie1: TextView = itemView.findViewById<View>(R.id.nameTextView1) as TextView
        var nameTextVie2: TextView = itemView.findViewById<View>(R.id.nameTextView2) as TextView
        var nameTextVie3: TextView = itemView.findViewById<View>(R.id.nameTextView3) as TextView
        /**
         * This is captured from the inflated layout when the holder is created, so binding can
         * restore the original colour after a position-1 highlight.
         */
        val nameTextVie1DefaultColors = nameTextVie1.textColors

    }

    init {
        // The init block runs after the property initialisers and stores the constructor's row
        // list.
        this.data = data
    }
}
