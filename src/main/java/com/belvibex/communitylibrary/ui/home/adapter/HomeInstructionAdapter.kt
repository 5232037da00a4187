/*
 * Shows a fixed four-row instructions list whose text is hard-coded in the adapter rather than
 * coming from data. Binding picks a title and a short description by row position. Tapping a row
 * sends only its position to the listener given at construction. getItemCount and the
 * when-branches in onBindViewHolder must stay in step, because a row beyond index 3 would bind
 * with empty text.
 */
package com.belvibex.communitylibrary.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.communitylibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

/**
 * 使用说明
 */
class HomeInstructionAdapter(
    var context: Context,
    private val itemChildClickListener: OnItemViewClickListener<Int>
) : RecyclerView.Adapter<HomeInstructionAdapter.InstructionViewHolder>() {
    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): InstructionViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_home_instructions, parent, false)
        return InstructionViewHolder(view)
    }

    override fun onBindViewHolder(@NonNull holder: InstructionViewHolder, position: Int) {
        // 标题
        var title = "";
        // 内容
        var content = ""
        // Rows in order: 0 enrolment plan, 1 application dates, 2 exam subjects, 3 admission
        // scores; for example, position 2 shows the exam-subjects text.
        when (position) {
            0 -> {
                title = "招生计划"
                content = "招生高校、专业、人数相关计划"
            }
            1 -> {
                title = "报考时间"
                content = "省统考、校考报名时间详情"
            }
            2 -> {
                title = "考试科目"
                content = "包括公共基础课和专业基础课"
            }
            3 -> {
                title = "录取分数"
                content = "考试结束20天左右公布录取分数线"
            }
            else -> {
            }
        }

        holder.title.setText(title)
        holder.content.setText(content)

        // The listener receives the position alone, since no bean stands behind these rows.
        holder.item_constraction.setOnClickListener {
            if (itemChildClickListener != null) {
                itemChildClickListener.onItemViewClick(position)
            }
        }
    }

    /**
     * Hard-coded to match the four branches in onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return 4
    }

    /**
     * Nested rather than inner, since it uses no adapter state.
     */
    class InstructionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.tvTitle)
        var content: TextView = itemView.findViewById(R.id.tv_content)
        var item_constraction: ConstraintLayout = itemView.findViewById(R.id.item_constraction)
    }
}
