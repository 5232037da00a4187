/*
 * Renders sign-in day cells from a list of SingInDataBean, using each item's statue code to choose
 * which of three TextViews appear. Codes 0, 1 and 2 show a score badge and a day number, and code
 * 3 shows only the day text. Code -1 hides all three views, which leaves an empty cell. The data
 * list is a public var, and replacing it changes the display only after the adapter is notified of
 * the change.
 */
package com.belvibex.userlibrary.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.ui.task.model.SingInDataBean

class SingInAdapter(
    private val context: Context,
    var data: List<SingInDataBean>
) : RecyclerView.Adapter<SingInAdapter.SingInAdapterViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingInAdapterViewHolder {
        return SingInAdapterViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.itemview_singinadapter_layout,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Each branch sets all three visibilities because holders are recycled. A statue outside -1..3
     * matches no branch, so the holder keeps whatever its previous bind set.
     */
    override fun onBindViewHolder(holder: SingInAdapterViewHolder, position: Int) {
        when (data[position].statue) {
            -1 -> {
                holder.dayTextView.visibility = View.GONE
                holder.dayInfoTextView.visibility = View.GONE
                holder.dayNumTextView.visibility = View.GONE
            }
            // Code 0 draws the score in green on the bg_singin_shape background, with dayNum shown
            // below it. A score of 10, for example, appears as "+10".
            0 -> {
                holder.dayTextView.visibility = View.GONE
                holder.dayInfoTextView.visibility = View.VISIBLE
                holder.dayNumTextView.visibility = View.VISIBLE
                var textView: TextView = holder.dayInfoTextView
                textView.text = "+" + data[position].score.toString()
                textView.setTextColor(textView.context.resources.getColor(R.color.login_green_color))
                textView.setBackgroundDrawable(textView.context.resources.getDrawable(R.drawable.bg_singin_shape))
                var textView1: TextView = holder.dayNumTextView
                textView1.text = data[position].dayNum.toString()
            }
            // Codes 1 and 2 set the same white score text and dayNum. They differ only in the
            // enabled state of the score view, which is false here and true under code 2.
            1 -> {
                holder.dayTextView.visibility = View.GONE
                holder.dayInfoTextView.visibility = View.VISIBLE
                holder.dayNumTextView.visibility = View.VISIBLE
                var textView: TextView = holder.dayInfoTextView
                textView.text = "+" + data[position].score.toString()
                textView.setTextColor(textView.context.resources.getColor(R.color.white))
                textView.isEnabled = false
                var textView1: TextView = holder.dayNumTextView
                textView1.text = data[position].dayNum.toString()
            }
            2 -> {
                holder.dayTextView.visibility = View.GONE
                holder.dayInfoTextView.visibility = View.VISIBLE
                holder.dayNumTextView.visibility = View.VISIBLE
                var textView: TextView = holder.dayInfoTextView
                textView.text = "+" + data[position].score.toString()
                textView.setTextColor(textView.context.resources.getColor(R.color.white))
                textView.isEnabled = true
                var textView1: TextView = holder.dayNumTextView
                textView1.text = data[position].dayNum.toString()

            }
            // Code 3 shows the day string as given and hides the score and number views.
            3 -> {
                holder.dayTextView.visibility = View.VISIBLE
                holder.dayInfoTextView.visibility = View.GONE
                holder.dayNumTextView.visibility = View.GONE
                var textView: TextView = holder.dayTextView
                textView.text = data[position].day
            }
        }
    }


    /**
     * Holds the three cell views. Which of them are visible depends entirely on the statue branch
     * that onBindViewHolder takes.
     */
    inner class SingInAdapterViewHolder(tem: View) : RecyclerView.ViewHolder(tem) {
        var dayTextView = tem.findViewById<TextView>(R.id.dayTextView)
        var dayInfoTextView = tem.findViewById<TextView>(R.id.dayInfoTextView)
        var dayNumTextView = tem.findViewById<TextView>(R.id.dayNumTextView)
    }
}
