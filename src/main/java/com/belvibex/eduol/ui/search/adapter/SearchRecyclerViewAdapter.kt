/*
 * Lists plain strings in a RecyclerView, one row per entry inflated from
 * itemview_search_recyclerview_layout with a single TextView. Only that TextView, not the whole
 * row, carries the click listener, which reports the row position and its string to the supplied
 * OnItemViewClickListener.
 */
package com.belvibex.eduol.ui.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.eduol.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

class SearchRecyclerViewAdapter(
    val context: Context,
    var data: List<String>,
    private val itemChildClickListener: OnItemViewClickListener<String>
) :
    RecyclerView.Adapter<SearchRecyclerViewAdapter.SearchRecyclerViewAdapterViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchRecyclerViewAdapterViewHolder {
        return SearchRecyclerViewAdapterViewHolder(
            LayoutInflater.from(
                context
            ).inflate(R.layout.itemview_search_recyclerview_layout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Every bind replaces the TextView's listener, so a recycled holder never keeps the listener
     * of the row it showed before.
     */
    override fun onBindViewHolder(holder: SearchRecyclerViewAdapterViewHolder, position: Int) {
        holder.titleTextView.run {
            text = data[position]
            setOnClickListener {
                itemChildClickListener.onItemViewClick(position, data[position])
            }
        }
    }

    inner class SearchRecyclerViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var titleTextView: TextView

        init {
            titleTextView = itemView.findViewById(R.id.titleTextView)
        }
    }
}
