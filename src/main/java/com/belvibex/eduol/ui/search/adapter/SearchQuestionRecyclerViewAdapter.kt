/*
 * Shows question search results in a RecyclerView, one row per SearchQustionBean in data, inflated
 * from item_question_search_result. Chapter, course and subcourse names are set as plain text,
 * while the question title is parsed as HTML by RichText. The RichText cache directory is set up
 * once, when the adapter is built and before any row binds. A tap anywhere on a row hands its
 * position and bean to the supplied OnItemViewClickListener. Each holder looks up its five
 * TextViews once, so binding only assigns values.
 */
package com.belvibex.eduol.ui.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.eduol.R
import com.belvibex.questionlibrary.model.SearchQustionBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.zzhoujay.richtext.RichText

/**
 * data is a public var, so a caller may swap the list; count and bind read it on every call, but
 * RecyclerView only redraws after a notify call.
 */
class SearchQuestionRecyclerViewAdapter(
    val context: Context,
    var data: ArrayList<SearchQustionBean>,
    private val itemChildClickListener: OnItemViewClickListener<SearchQustionBean>
) :
    RecyclerView.Adapter<SearchQuestionRecyclerViewAdapter.SearchQuestionRecyclerViewAdapterViewHolder>() {
    init {
        RichText.initCacheDir(context)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchQuestionRecyclerViewAdapterViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout params from the XML are kept.
        return SearchQuestionRecyclerViewAdapterViewHolder(
            LayoutInflater.from(
                context
            ).inflate(R.layout.item_question_search_result, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: SearchQuestionRecyclerViewAdapterViewHolder,
        position: Int
    ) {
        holder.type1TextView.text = data[position].chapterName
        // The question title is HTML, rendered through RichText
        RichText.fromHtml(data[position].questionLib.questionTitle).bind(context).into(holder.titleTextView)

        holder.typeTextView.setText(data[position].courseName)
        holder.nameTextView.setText(data[position].subcourseName)
        holder.dateTextView.setText(data[position].subcourseName)
        holder.view.setOnClickListener {
            if (itemChildClickListener != null)
                itemChildClickListener.onItemViewClick(position, data[position])
        }
    }

    inner class SearchQuestionRecyclerViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var view = itemView
        var type1TextView: TextView
        var titleTextView: TextView
        var typeTextView: TextView
        var nameTextView: TextView
        var dateTextView: TextView

        init {

            type1TextView = itemView.findViewById(R.id.type1TextView)
            titleTextView = itemView.findViewById(R.id.titleTextView)
            typeTextView = itemView.findViewById(R.id.typeTextView)
            nameTextView = itemView.findViewById(R.id.nameTextView)
            dateTextView = itemView.findViewById(R.id.dateTextView)
        }
    }
}
