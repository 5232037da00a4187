/*
 * Shows CollegeDataBean records as school rows with a name, a major count and an image, and sets
 * each row's controls from the type given at construction. For type 2 the tvbaoming view is shown
 * and the ivHome icon hidden. Tapping tvbaoming then either opens a web page through an ARouter
 * route or shows LoginUtil's login tip, depending on Zsb.isLogin(). For any other type the button
 * is hidden and ivHome is shown. In both modes a tap on the whole row goes to the
 * OnItemViewClickListener with the position and the item.
 */
package com.belvibex.communitylibrary.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.belvibex.communitylibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.model.CollegeDataBean
import com.belvibex.runtimelibrary.ui.login.LoginUtil

class SchoolListRecycleViewAdapter(
    val context: Context, var data: List<CollegeDataBean>, var type: Int,

    private val itemChildClickListener: OnItemViewClickListener<CollegeDataBean>
) :
    RecyclerView.Adapter<SchoolListRecycleViewAdapter.SchoolListRecycleViewAdapterViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SchoolListRecycleViewAdapterViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.itemview_school_adapter_layout, parent, false)
        return SchoolListRecycleViewAdapterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: SchoolListRecycleViewAdapterViewHolder, position: Int) {
        val it = data[position]
        holder.schoolMajorTextView.text = "专业:${it.majorNum}"
        holder.schoolNameTextView.text = it.name
        Glide.with(context).load(it.imgUrl).into(holder.schoolImageImageView)

        // Each branch sets the visibility of both tvbaoming and ivHome, because holders are
        // recycled and a row would otherwise keep the visibility from its previous binding.
        if(type==2){
            holder.tvbaoming.visibility= View.VISIBLE
            holder.ivHome.visibility=View.GONE
            holder.tvbaoming.setOnClickListener {
                // The login state is checked when the button is tapped, not when the row is bound,
                // so a login made while the list is on screen applies from the next tap.
                if (Zsb.isLogin()){
                    // The route gets the int extra "type" set to 11, the page address under "urll"
                    // with Zsb.cityId and Zsb.phoneNum appended as query values, and a title.
                    // navigation() then opens the destination.
                    ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type",11).withString(
                        "urll",
                        "https://apply.example/gxplatform/zsbhtml/h5/applyonline/applyonline.html?type=1&provinceId=" + Zsb.cityId + "&phone=" + Zsb.phoneNum
                    ).withString("title", "报名入口").navigation();
                }else{
                    LoginUtil.showLoginTip()
                }

            }
            holder.rootView.setOnClickListener {
                itemChildClickListener.onItemViewClick(position, data[position])
            }
        }else{
            holder.tvbaoming.visibility=View.GONE
            holder.ivHome.visibility=View.VISIBLE
            holder.rootView.setOnClickListener {
                itemChildClickListener.onItemViewClick(position, data[position])
            }
        }


    }

    /**
     * schoolMajorTextView is bound to the schoolInfoTextView id. The onBindViewHolder code uses it
     * for the major count line.
     */
    inner class SchoolListRecycleViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var rootView: View = itemView
        var schoolNameTextView = itemView.findViewById<TextView>(R.id.schoolNameTextView)
        var schoolMajorTextView = itemView.findViewById<TextView>(R.id.schoolInfoTextView)
        var schoolImageImageView = itemView.findViewById<ImageView>(R.id.schoolImageImageView)
        var tvbaoming = itemView.findViewById<TextView>(R.id.tvbaoming)
        var ivHome = itemView.findViewById<ImageView>(R.id.ivHome)
    }
}
