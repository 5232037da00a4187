/*
 * Binds a list of AddressBean entries to RecyclerView rows, showing each entry's name in a
 * TextView and reporting a tap back as the row position through the supplied
 * OnItemViewClickListener. The owner refreshes the adapter by replacing the data field and then
 * calling notifyDataSetChanged.
 */
package com.belvibex.userlibrary.ui.userpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.model.AddressBean

class AddressAdapterPop(
     val context: Context,
    var data: List<AddressBean>,

    private val itemChildClickListener: OnItemViewClickListener<Int>
) :
    RecyclerView.Adapter<AddressAdapterPop.AddressHolder>() {

    class AddressHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var address_name: TextView = itemView.findViewById(R.id.tv_address_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressHolder {
        val view =
            LayoutInflater.from(context).inflate(
                R.layout.address_content_pop,
                parent, false
            )

        return AddressHolder(view)

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AddressHolder, position: Int) {
        holder.address_name.text = data[position].name

        // The listener gets the position captured at bind time, so the caller resolves it against
        // the list it gave the adapter. For example, a tap on the third row passes 2.
        holder.address_name.setOnClickListener {
            itemChildClickListener.onItemViewClick(position)
        }

    }

}
