/*
 * Binds a list of UserCredit records to rows inflated from item_credits, showing each record's
 * score, recordTime and name. The constructor's type flag applies to the whole list and picks
 * which of two score views a row uses, so every row of one adapter is laid out the same way.
 */
package com.belvibex.userlibrary.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.ui.task.model.UserCredit

import java.util.ArrayList

class CreditsSubsidiaryAdapter(
    var context: Context, var type: Int,
    var data: ArrayList<UserCredit>
) : RecyclerView.Adapter<CreditsSubsidiaryAdapter.CreditsViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditsViewHolder {
        return CreditsViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_credits,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: CreditsViewHolder, position: Int) {


        // Only type 1 shows the plain score: score 5 gives "5 学分". Any other type uses the second
        // view with a "+ " prefix: "+ 5 学分". Both visibilities are set on every bind, so a
        // recycled row never shows both score views.
        if (type == 1) {
            holder.tvCreditsJF1.visibility = View.VISIBLE
            holder.tvCreditsJF.visibility = View.GONE
            holder.tvCreditsJF1.text = data[position].score.toString() + " 学分"
        } else {


            holder.tvCreditsJF.visibility = View.VISIBLE
            holder.tvCreditsJF1.visibility = View.GONE
            holder.tvCreditsJF.text =
                "+ " + data[position].score.toString() + " 学分"
        }
        holder.tvTime.text = data[position].recordTime
        holder.tvCourse.text = data[position].name
    }

    override fun getItemCount(): Int = data.size


    inner class CreditsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var tvCreditsJF = itemView.findViewById<TextView>(R.id.tvCreditsJF)
        var tvCreditsJF1 = itemView.findViewById<TextView>(R.id.tvCreditsJF1)
        var tvCourse = itemView.findViewById<TextView>(R.id.tvCourse)
        var tvTime = itemView.findViewById<TextView>(R.id.tvTime)
    }
}
