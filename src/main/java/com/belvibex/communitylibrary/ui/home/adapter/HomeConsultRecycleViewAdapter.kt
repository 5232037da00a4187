/*
 * Binds a list of generic items into one shared row layout for a RecyclerView, where the
 * adapter-wide type field decides which bean class each item is cast to and which fields fill the
 * row. onCreateViewHolder inflates the row, and the view holder caches its child views plus the
 * favorable label's original drawables. onBindViewHolder then sets text, icons and image
 * visibility, and wires four click targets to the listener. setData swaps the backing list and
 * redraws every row, so the elements must always match the class the current type expects.
 */
package com.belvibex.communitylibrary.ui.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.ui.home.model.CommentInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeQuestionCommunityInfoDataBean
import com.belvibex.runtimelibrary.common.OnItemViewClickListener

/**
 * type 1 and 3 cast items to CommentInfoDataBean, 2 and 4 to HomeQuestionCommunityInfoDataBean,
 * and 1000 to CommentInfoDataBean again; an element of another class throws ClassCastException on
 * bind, and any other type value leaves rows with the layout's defaults.
 */
@SuppressLint("CheckResult")
class HomeConsultRecycleViewAdapter<T>(
    val context: Context,
    var data: List<T>,
    var type: Int,
    private val itemChildClickListener: OnItemViewClickListener<T>
) : RecyclerView.Adapter<HomeConsultRecycleViewAdapter<T>.HomeConsultType1RecycleViewAdapterViewHolder>() {

    /**
     * Looks up each child view once per inflated row, so later binds of a recycled row reuse these
     * references.
     */
    inner class HomeConsultType1RecycleViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var itemview: View
        var titleTextView: TextView
        var timeTextView: TextView
        var contentTextView: TextView

        var itemShareTextView: TextView
        var itemMessageTextView: TextView
        var itemFavorableTextView: TextView
        var itemEyeTextView: TextView

        var itemImageView: ImageView

        init {
            itemview = itemView;
            titleTextView = itemView.findViewById(R.id.titleTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            contentTextView = itemView.findViewById(R.id.contentTextView);
            itemShareTextView = itemView.findViewById(R.id.itemShareTextView);
            itemMessageTextView = itemView.findViewById(R.id.itemMessageTextView);
            itemFavorableTextView = itemView.findViewById(R.id.itemFavorableTextView);
            itemEyeTextView = itemView.findViewById(R.id.itemEyeTextView);
            itemImageView = itemView.findViewById(R.id.itemImageView);
        }

        // The layout's own favorable icons, kept so a row that is not liked can show them again.
        val favorableDefaultDrawables = itemFavorableTextView.compoundDrawables
        /**
         * Kotlin runs init blocks and property initializers in textual order, so
         * itemFavorableTextView is already assigned here; the relative array is ordered start,
         * top, end, bottom.
         */
        val favorableDefaultRelative = itemFavorableTextView.compoundDrawablesRelative
    }

    /**
     * Recycled holders may still carry the liked icon from an earlier item. Prefers the relative
     * set when the layout declared a start or end drawable, so RTL placement is kept, and
     * otherwise restores the absolute left, top, right, bottom set. Neither setter recomputes
     * bounds, so the drawables keep the bounds the view first gave them.
     */
    private fun resetFavorableIcon(holder: HomeConsultType1RecycleViewAdapterViewHolder) {
        val rel = holder.favorableDefaultRelative
        val abs = holder.favorableDefaultDrawables
        if (rel[0] != null || rel[2] != null) {
            holder.itemFavorableTextView.setCompoundDrawablesRelative(rel[0], rel[1], rel[2], rel[3])
        } else {
            holder.itemFavorableTextView.setCompoundDrawables(abs[0], abs[1], abs[2], abs[3])
        }
    }

    /**
     * viewType is not used: every row inflates the same layout, with attachToRoot false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HomeConsultType1RecycleViewAdapterViewHolder {
        return HomeConsultType1RecycleViewAdapterViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.itemview_homeconsultadapter_layout, parent, false)
        );

    }

    override fun getItemCount(): Int {
        return data.size;
    }

    /**
     * Stores the caller's list reference rather than a copy, then rebinds all rows, since no finer
     * change notification is computed.
     */
    fun setData(list: ArrayList<T>) {
        this.data = list;
        notifyDataSetChanged();
    }


    override fun onBindViewHolder(
        holder: HomeConsultType1RecycleViewAdapterViewHolder,
        position: Int
    ) {

        // One value for the whole adapter, so every row in the list is bound the same way.
        when (type) {
            1, 3 -> {
                val bean = data[position] as CommentInfoDataBean;
                // Titles longer than 10 characters are cut, e.g. a 14-character title becomes its
                // first 10 characters plus "...", 13 in all; a title of exactly 10 is shown whole.
                if (bean.newsTitle.length > 10) {
                    holder.titleTextView.setText(
                        bean.newsTitle.subSequence(
                            0,
                            10
                        ).toString() + "..."
                    );
                } else
                    holder.titleTextView.setText(bean.newsTitle);
                holder.timeTextView.text = bean.createTime;
                holder.contentTextView.text = bean.newsContent;
                holder.itemShareTextView.text = bean.shareNum.toString();
                holder.itemMessageTextView.text = bean.commentNum.toString();
                holder.itemFavorableTextView.text = bean.clickUpNum.toString();
                holder.itemEyeTextView.text = bean.readNum.toString();
                // A liked item shows favorable_icon at the start, sized to its intrinsic bounds
                // and replacing the other three slots with null.
                if (bean.isClickUp) {
                    val mipmap = context.resources.getDrawable(R.mipmap.favorable_icon);
                    holder.itemFavorableTextView.setCompoundDrawablesWithIntrinsicBounds(
                        mipmap,
                        null,
                        null,
                        null
                    )
                } else {
                    resetFavorableIcon(holder)
                }
                // Both branches set visibility because a recycled row may come from an item with
                // the opposite image state.
                if (bean.image.length > 0) {
                    holder.itemImageView.visibility = View.VISIBLE;
                    // Glide binds the request to the context's lifecycle and replaces any earlier
                    // load on this view, so a fast scroll does not show a stale image.
                    Glide.with(context).load(bean.image)
                        .into(holder.itemImageView);
                } else {
                    holder.itemImageView.visibility = View.GONE;
                }

                // Codes passed to the listener: 1 whole row, 2 share, 3 message, 4 favorable.
                // position is fixed at bind time, while the item is read from data when the click
                // happens.
                holder.itemview.setOnClickListener {
                    itemChildClickListener.onItemViewClick(1, position, data[position]);
                };
                holder.itemShareTextView.setOnClickListener {
                    itemChildClickListener.onItemViewClick(2, position, data[position]);
                };
                holder.itemMessageTextView.setOnClickListener {
                    itemChildClickListener.onItemViewClick(3, position, data[position]);
                };
                holder.itemFavorableTextView.setOnClickListener {
                    itemChildClickListener.onItemViewClick(4, position, data[position]);
                };
            }
            // Share icon and hidden time are set on every bind of these types; the image is always
            // hidden because these beans supply none.
            2, 4 -> {
                val shareImage = context.resources.getDrawable(R.mipmap.home_share_icon);
                holder.itemShareTextView.setCompoundDrawablesWithIntrinsicBounds(
                    shareImage,
                    null,
                    null,
                    null
                )
                holder.timeTextView.visibility = View.GONE;

                val bean = data[position] as HomeQuestionCommunityInfoDataBean
                // Same cut as the comment types but at 15 characters, e.g. a 20-character topic
                // becomes 15 characters plus "...".
                if (bean.topic.length > 15) {
                    holder.titleTextView.setText(
                        bean.topic.subSequence(
                            0,
                            15
                        ).toString() + "..."
                    );
                } else {
                    holder.titleTextView.setText(
                        bean.topic
                    )
                }
                holder.contentTextView.text = bean.content;
                holder.itemEyeTextView.text = bean.readNum.toString();
                holder.itemShareTextView.text = bean.shareNum.toString();
                holder.itemMessageTextView.text = bean.commentNum.toString();
                holder.itemFavorableTextView.text = bean.clickUpNum.toString();
                holder.itemImageView.visibility = View.GONE;

                if (bean.isClickUp) {
                    val mipmap = context.resources.getDrawable(R.mipmap.favorable_icon);
                    holder.itemFavorableTextView.setCompoundDrawablesWithIntrinsicBounds(
                        mipmap,
                        null,
                        null,
                        null
                    )
                } else {
                    resetFavorableIcon(holder)
                }
                holder.itemview.setOnClickListener {
                    itemChildClickListener.onItemViewClick(1, position, data[position]);
                };
                holder.itemShareTextView.setOnClickListener {
                    itemChildClickListener.onItemViewClick(2, position, data[position]);
                };
                holder.itemMessageTextView.setOnClickListener {
                    itemChildClickListener.onItemViewClick(3, position, data[position]);
                };
                holder.itemFavorableTextView.setOnClickListener {
                    itemChildClickListener.onItemViewClick(4, position, data[position]);
                };
            }
            // Shows the full title with no truncation, and the eye label carries collectionNum
            // rather than readNum.
            1000 -> {
                val bean = data[position] as CommentInfoDataBean;
                holder.titleTextView.setText(bean.newsTitle);
                holder.timeTextView.text = bean.createTime;
                holder.contentTextView.text = bean.newsContent;
                holder.itemShareTextView.text = bean.shareNum.toString();
                holder.itemMessageTextView.text = bean.commentNum.toString();
                holder.itemFavorableTextView.text = bean.clickUpNum.toString();
                holder.itemEyeTextView.text = bean.collectionNum.toString();
                if (bean.isClickUp) {
                    val mipmap = context.resources.getDrawable(R.mipmap.favorable_icon);
                    holder.itemFavorableTextView.setCompoundDrawablesWithIntrinsicBounds(
                        mipmap,
                        null,
                        null,
                        null
                    )
                }

                // Loads bean.image without the empty check and without touching visibility, so the
                // view keeps whatever visibility it already has.
                Glide.with(context).load(bean.image)
                    .into(holder.itemImageView);
                holder.itemview.setOnClickListener {
                    itemChildClickListener.onItemViewClick(1, position, data[position]);
                };
                holder.itemShareTextView.setOnClickListener {
                    itemChildClickListener.onItemViewClick(2, position, data[position]);
                };
                holder.itemMessageTextView.setOnClickListener {
                    itemChildClickListener.onItemViewClick(3, position, data[position]);
                };
                holder.itemFavorableTextView.setOnClickListener {
                    itemChildClickListener.onItemViewClick(4, position, data[position]);
                };
            }
        }

    }
}
