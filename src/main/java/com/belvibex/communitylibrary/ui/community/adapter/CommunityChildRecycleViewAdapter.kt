/*
 * Renders a feed of community posts in a RecyclerView, choosing a text, picture or video row
 * layout from each post's mediaType. getItemViewType reports mediaType, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder casts the holder back and passes it to one of
 * three bind methods. Those methods fill in the author, counts, follow control and delete control.
 * Row taps go to the injected listener with a numeric action code. The delete icon opens a menu
 * popup; for a logged-in user it sends a delete request and posts an event on success. The data
 * list must hold CommunityListItemDataBean items despite the generic T.
 */
package com.belvibex.communitylibrary.ui.community.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belvibex.communitylibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.CommuintyEven
import com.belvibex.runtimelibrary.model.CommunityListItemDataBean
import com.belvibex.runtimelibrary.pop.CommuintyMenuPop
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.TextColorSizeHelper
import com.belvibex.runtimelibrary.util.showToast
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.zzhoujay.richtext.RichText
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.HashMap
import md5.CommonEncryptionUtils
import org.greenrobot.eventbus.EventBus

/**
 * The type parameter T is generic in name only: getItemViewType and onBindViewHolder cast each
 * element of data to CommunityListItemDataBean, so any other element type throws
 * ClassCastException. data and type are var, and getItemCount reads data.size on each call, so
 * replacing data needs a notify call on the adapter before rows refresh. Only a type of 1 causes
 * rows to be bound.
 */
class CommunityChildRecycleViewAdapter<T>(
    val context: Context,
    var data: List<T>,
    var type: Int,
    private val itemChildClickListener: OnItemViewClickListener<CommunityListItemDataBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * viewType is the mediaType returned by getItemViewType. Holders are inflated with
     * attachToRoot false because RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // mediaType 0 maps to the text layout, whose holder has no image grid or video cover.
            0 -> {
                CommunityChildTextRecycleViewAdapterViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.itemview_communitychild_text_layout,
                        parent, false
                    )
                )
            }
            // mediaType 1 maps to the picture layout, which adds a nested RecyclerView for the
            // image grid.
            1 -> {
                CommunityChildpictureRecycleViewAdapterViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.itemview_communitychild_picture_layout,
                        parent, false
                    )
                )
            }
            // mediaType 2 maps to the video layout, which adds a cover ImageView.
            2 -> {
                CommunityChildVideoRecycleViewAdapterViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.itemview_communitychild_video_layout,
                        parent, false
                    )
                )
            }

            else -> {
                // Any other mediaType still gets a text-layout holder, so creation does not fail.
                // onBindViewHolder has no branch for such a value and leaves the inflated view
                // unbound.
                CommunityChildTextRecycleViewAdapterViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.itemview_communitychild_text_layout,
                        parent, false
                    )
                )
            }
        }
    }

    /**
     * Walks the view tree depth first and logs each view before its children. A plain View ends
     * the recursion because only ViewGroups have children.
     */
    fun recursionPrint(root: View) {
        MyLog.Logd("print view $root")
        if (root is ViewGroup) {
            val childcount = root.childCount
            for (i in 0 until childcount) {
                val view = root.getChildAt(i)
                recursionPrint(view)
            }
        }
    }

    /**
     * The row count follows the current data list, including rows that onBindViewHolder leaves
     * unbound when type is not 1.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Binding dispatches twice: first on the adapter-wide type, then on the row's mediaType. The
     * mediaType must agree with the holder class chosen in onCreateViewHolder, since the holder is
     * cast to the matching inner class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only type 1 binds anything. For other values, rows keep whatever an earlier bind left in
        // the recycled views.
        when (type) {
            1 -> {
                // This is the same cast as in getItemViewType, so the mediaType read here equals
                // the viewType used to create this holder, which keeps the holder casts below
                // consistent.
                val itemData = data[position] as CommunityListItemDataBean
                when (itemData.mediaType) {
                    0 -> {
                        //0文本
                        onBindTextViewHolder(holder as CommunityChildRecycleViewAdapter<T>.CommunityChildTextRecycleViewAdapterViewHolder, position, itemData)
                    }
                    1 -> {
                        //1图片
                        onBindPictureViewHolder(
                            holder as CommunityChildRecycleViewAdapter<T>.CommunityChildpictureRecycleViewAdapterViewHolder,
                            position, itemData)
                    }
                    2 -> {
                        //2视频
                        onBindVideoViewHolder(
                            holder as CommunityChildRecycleViewAdapter<T>.CommunityChildVideoRecycleViewAdapterViewHolder,
                            position, itemData)
                    }

                }
            }

        }

    }

    //文本
    fun onBindTextViewHolder(
        holder: CommunityChildTextRecycleViewAdapterViewHolder,
        position: Int,
        itemData: CommunityListItemDataBean
    ) {
        //头像
        Glide.with(context).load(itemData.photoUrl).apply(
            RequestOptions.bitmapTransform(CircleCrop())
                .error(R.mipmap.icon_user_placeholder)
        ).into(holder.userAvatarImageView as ImageView)
        //用户名字
        holder.userNameTextView.text = itemData.nickName
        //时间
        holder.dateTextView.text = itemData.createTime
        //文章标题
        holder.tvTitle.text = "${itemData.articleTitle}"
        //文章内容
        RichText.fromHtml(itemData.articleContent).bind(context).into(holder.contentTextView)
        //分享数量
        holder.shareTextView.text = "${itemData.shareNum}"
        //评论数量
        holder.messageTextView.text = "${itemData.commentNum}"
        //点赞数量
        holder.favorableTextView.text = "${itemData.clickUpNum}"
        //阅读数量
        holder.likeTextView.text = "${itemData.readNum}"
        //关注 是否是自己
        if (!Zsb.uersId.equals("${itemData.userId}")) {
            // The follow control appears only when the logged-in id string differs from the
            // author's id rendered as a string. For example, uersId "42" and userId 42 compare
            // equal, so the control is hidden.
            holder.followerTextView.visibility = View.VISIBLE
            // When isAttention is true, the followed label gets a grey color and the attention
            // background. Otherwise the "+关注" label gets a green color and the follower
            // background. Text and style are both set on every bind because holders are recycled.
            if (itemData.isAttention) {
                holder.followerTextView.text = "已关注"
                holder.followerTextView.setTextColor(context.resources.getColor(R.color.text_C8C9CC));
                holder.followerTextView.background =
                    context.resources.getDrawable(R.drawable.shape_attention_16)
            } else {
                holder.followerTextView.text = "+关注"
                holder.followerTextView.setTextColor(context.resources.getColor(R.color.text_00B07F))
                holder.followerTextView.background =
                    context.resources.getDrawable(R.drawable.bg_itemview_community_follower)
            }
        } else {
            // The visibility chosen here is provisional: the type and userId block below sets
            // followerTextView visibility again in every branch.
            holder.followerTextView.visibility = View.GONE
        }
        //点赞了
        if (itemData.isClickUp) {
            // The like icon switches between the filled and unfilled drawables based on isClickUp.
            // Both branches set it, so a recycled row never keeps the previous post's icon.
            val drawable = context.resources.getDrawable(R.mipmap.favorable_icon);
            holder.favorableTextView.setCompoundDrawablesWithIntrinsicBounds(
                drawable, null, null, null
            )

        } else {
            holder.favorableTextView.setCompoundDrawablesWithIntrinsicBounds(context.resources.getDrawable(R.mipmap.home_unfavorable_icon), null, null, null)
        }
        // This block decides the final visibility. type 1 forces the follow control on and the
        // delete icon off, even for the user's own post. Otherwise, an author id equal to uersId
        // parsed as an Int shows delete and hides follow; for example, userId 42 with uersId "42".
        if (itemData.type==1){
            holder.followerTextView.visibility = View.VISIBLE
            holder.ivDelete.visibility = View.GONE
        }else if (itemData.userId==Zsb.uersId.toInt()){
            //用户本人：不显示关注按钮，显示删除按钮
            holder.followerTextView.visibility = View.GONE
            holder.ivDelete.visibility = View.VISIBLE
        }else{
            // For any other author, the follow control is shown and the delete icon is hidden.
            holder.followerTextView.visibility = View.VISIBLE
            holder.ivDelete.visibility = View.GONE
        }
        // Each bind attaches a new listener that replaces the previous one, so the popup always
        // acts on the itemData of the current bind.
        holder.ivDelete.setOnClickListener {
          XPopup.Builder(context) .asCustom( CommuintyMenuPop(context, object :
                  OnItemViewClickListener<Int> {
              // The popup's position argument is ignored. The deleted article is always this row's
              // id, captured at bind time.
              override fun onItemViewClick(position: Int) {
                  // Login is checked when the user taps, not at bind time, so a user who logs in
                  // after the row is shown can delete without a rebind.
                  if (Zsb.isLogin()){
                      delete(itemData.id)
                  }else{
                     LoginUtil.showLoginTip()
                  }
              }
          })).show()

        }


        //点击条目事件
        holder.itemview.setOnClickListener {
            // Action codes passed to the listener are 1 for the row and the content, 2 for share,
            // 3 for comment, 4 for like and 6 for follow. The position passed is the one captured
            // at bind time.
            itemChildClickListener.onItemViewClick(1, position, itemData)
        }
        //点击内容事件
        holder.contentTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(1, position, itemData)
        }
        //点击分享事件
        holder.shareTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(2, position, itemData)
        }
        //点击评论事件
        holder.messageTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(3, position, itemData)
        }
        //点击点赞事件
        holder.favorableTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(4, position, itemData)
        }
        //点击关注事件
        holder.followerTextView.setOnClickListener {
            // Follow taps send code 6 whichever label is showing, so the listener has to read
            // isAttention to tell a follow from an unfollow.
            itemChildClickListener.onItemViewClick(6, position, itemData)
        }
    }

    //图片
    fun onBindPictureViewHolder(
        holder: CommunityChildpictureRecycleViewAdapterViewHolder,
        position: Int,
        itemData: CommunityListItemDataBean
    ) {
        //头像
        Glide.with(context).load(itemData.photoUrl).apply(
            RequestOptions.bitmapTransform(CircleCrop())
                .error(R.mipmap.icon_user_placeholder)
        ).into(holder.userAvatarImageView as ImageView)
        //用户名字
        holder.userNameTextView.text = itemData.nickName
        //时间
        holder.dateTextView.text = itemData.createTime
        //内容
        RichText.fromHtml(itemData.articleContent).bind(context).into(holder.contentTextView)
        //文章标题
        holder.tvTitle.text = "${itemData.articleTitle}"
        //分享数量
        holder.shareTextView.text = "${itemData.shareNum}"
        //评论数量
        holder.messageTextView.text = "${itemData.commentNum}"
        //点赞数量
        holder.favorableTextView.text = "${itemData.clickUpNum}"
        //阅读数量
        holder.likeTextView.text = "${itemData.readNum}"

        //关注 是否是自己
        if (!Zsb.uersId.equals("${itemData.userId}")) {
            // This follow logic is the same as in the text row. Each bind method repeats it, so a
            // change to the rules must be made in all three.
            holder.followerTextView.visibility = View.VISIBLE
            if (itemData.isAttention) {
                holder.followerTextView.text = "已关注"
                holder.followerTextView.setTextColor(context.resources.getColor(R.color.text_C8C9CC));
                holder.followerTextView.background =
                    context.resources.getDrawable(R.drawable.shape_attention_16)
            } else {
                holder.followerTextView.text = "+关注"
                holder.followerTextView.setTextColor(context.resources.getColor(R.color.text_00B07F))
                holder.followerTextView.background =
                    context.resources.getDrawable(R.drawable.bg_itemview_community_follower)
            }
        } else {
            holder.followerTextView.visibility = View.GONE
        }

        //点赞了
        if (itemData.isClickUp) {
            val drawable = context.resources.getDrawable(R.mipmap.favorable_icon);
            holder.favorableTextView.setCompoundDrawablesWithIntrinsicBounds(
                drawable, null, null, null
            )

        } else {
            holder.favorableTextView.setCompoundDrawablesWithIntrinsicBounds(context.resources.getDrawable(R.mipmap.home_unfavorable_icon), null, null, null)
        }
        // This block is identical to the text row's visibility block and overrides the follow
        // visibility set just above.
        if (itemData.type==1){
            holder.followerTextView.visibility = View.VISIBLE
            holder.ivDelete.visibility = View.GONE
        }else if (itemData.userId==Zsb.uersId.toInt()){
            //用户本人：不显示关注按钮，显示删除按钮
            holder.followerTextView.visibility = View.GONE
            holder.ivDelete.visibility = View.VISIBLE
        }else{
            holder.followerTextView.visibility = View.VISIBLE
            holder.ivDelete.visibility = View.GONE
        }
        // The delete flow matches the text row: popup, then login check, then delete by article
        // id.
        holder.ivDelete.setOnClickListener {
            XPopup.Builder(context) .asCustom( CommuintyMenuPop(context, object :
                OnItemViewClickListener<Int> {
                override fun onItemViewClick(position: Int) {
                    if (Zsb.isLogin()){
                        delete(itemData.id)
                    }else{
                        LoginUtil.showLoginTip()
                    }
                }
            })).show()

        }
        //点击条目事件
        holder.itemview.setOnClickListener {
            itemChildClickListener.onItemViewClick(1, position, itemData)
        }
        //点击内容事件
        holder.contentTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(1, position, itemData)
        }
        //点击分享事件
        holder.shareTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(2, position, itemData)
        }
        //点击评论事件
        holder.messageTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(3, position, itemData)
        }
        //点击点赞事件
        holder.favorableTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(4, position, itemData)
        }
        //点击关注事件
        holder.followerTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(6, position, itemData)
        }
        //图片的适配器
        holder.communityPictureRecyclerView.adapter = null
        // The adapter was cleared just above, so a recycled holder never shows a stale grid. For
        // example, after a four-image post is bound, a post with a null imgUrl leaves the grid
        // empty.
        if (itemData.imgUrl != null) {
            // The image grid is set up only for a non-empty URL list. A null or empty list leaves
            // the nested RecyclerView without an adapter.
            if (itemData.imgUrl!!.size > 0) {
                val itemDataImgUrl = itemData.imgUrl
                // A new child adapter is built on each bind from the post's URL list.
                val adapter = CommunityChildItemViewPictureRecycleViewAdapter(
                    context,
                    itemDataImgUrl,
                    object : OnItemViewClickListener<String> {
                        // Delegates to the default implementation in OnItemViewClickListener, so
                        // image taps get no handling specific to this adapter.
                        override fun onItemViewClick(type: Int, data: String) {
                            super.onItemViewClick(type, data)
                        }
                    })
                holder.communityPictureRecyclerView.adapter = adapter
                // The grid uses three columns; orientation 1 is RecyclerView.VERTICAL and
                // reverseLayout is false. Images therefore fill rows of three, so five URLs give
                // one row of three and one row of two.
                holder.communityPictureRecyclerView.layoutManager =
                    GridLayoutManager(holder.communityPictureRecyclerView.context, 3, 1, false)
            }

        }
    }

    //视频
    fun onBindVideoViewHolder(
        holder: CommunityChildVideoRecycleViewAdapterViewHolder,
        position: Int,
        itemData: CommunityListItemDataBean
    ) {
        //头像
        Glide.with(context).load(itemData.photoUrl).apply(
            RequestOptions.bitmapTransform(CircleCrop()).error(
                R.mipmap.icon_user_placeholder
            )
        ).into(holder.userAvatarImageView as ImageView)
        //用户名字
        holder.userNameTextView.text = itemData.nickName
        //时间
        holder.dateTextView.text = itemData.createTime
        //视频地址
        Glide.with(context).load(itemData.videoUrl)
            .into(holder.CommunityVideoCoverImageView as ImageView)
        //内容
        RichText.fromHtml(itemData.articleContent).bind(context).into(holder.contentTextView)
        //文章标题
        holder.tvTitle.text = "${itemData.articleTitle}"

        //分享数量
        holder.shareTextView.text = "${itemData.shareNum}"
        //评论数量
        holder.messageTextView.text = "${itemData.commentNum}"
        //点赞数量
        holder.favorableTextView.text = "${itemData.clickUpNum}"
        //阅读数量
        holder.likeTextView.text = "${itemData.readNum}"
        //点赞了
        if (itemData.isClickUp) {
            // Video rows set the like icon before the follow block, unlike the other two binders.
            // The order has no effect because the two blocks touch different views.
            val drawable = context.resources.getDrawable(R.mipmap.favorable_icon);
            holder.favorableTextView.setCompoundDrawablesWithIntrinsicBounds(
                drawable, null, null, null
            )

        } else {
            holder.favorableTextView.setCompoundDrawablesWithIntrinsicBounds(context.resources.getDrawable(R.mipmap.home_unfavorable_icon), null, null, null)
        }
        //关注 是否是自己
        if (!Zsb.uersId.equals("${itemData.userId}")) {
            // These are the same follow rules as in the other rows. The video holder declares its
            // fields in a different order, but they map to the same view ids.
            holder.followerTextView.visibility = View.VISIBLE
            if (itemData.isAttention) {
                holder.followerTextView.text = "已关注"
                holder.followerTextView.setTextColor(context.resources.getColor(R.color.text_C8C9CC));
                holder.followerTextView.background =
                    context.resources.getDrawable(R.drawable.shape_attention_16)
            } else {
                holder.followerTextView.text = "+关注"
                holder.followerTextView.setTextColor(context.resources.getColor(R.color.text_00B07F))
                holder.followerTextView.background =
                    context.resources.getDrawable(R.drawable.bg_itemview_community_follower)
            }
        } else {
            holder.followerTextView.visibility = View.GONE
        }
        // This sets the final visibility of the follow and delete controls, overriding the block
        // above as in the other binders.
        if (itemData.type==1){
            holder.followerTextView.visibility = View.VISIBLE
            holder.ivDelete.visibility = View.GONE
        }else if (itemData.userId==Zsb.uersId.toInt()){
            //用户本人：不显示关注按钮，显示删除按钮
            holder.followerTextView.visibility = View.GONE
            holder.ivDelete.visibility = View.VISIBLE
        }else{
            holder.followerTextView.visibility = View.VISIBLE
            holder.ivDelete.visibility = View.GONE
        }
        // The delete popup works the same way as in the other rows.
        holder.ivDelete.setOnClickListener {
            XPopup.Builder(context) .asCustom( CommuintyMenuPop(context, object :
                OnItemViewClickListener<Int> {
                override fun onItemViewClick(position: Int) {
                    if (Zsb.isLogin()){
                        delete(itemData.id)
                    }else{
                        LoginUtil.showLoginTip()
                    }
                }
            })).show()

        }

        //点击条目事件
        holder.itemview.setOnClickListener {
            // The action codes match the other rows. The cover image gets no click listener of its
            // own.
            itemChildClickListener.onItemViewClick(1, position, itemData)
        }
        //点击内容事件
        holder.contentTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(1, position, itemData)
        }
        //点击分享事件
        holder.shareTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(2, position, itemData)
        }
        //点击评论事件
        holder.messageTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(3, position, itemData)
        }
        //点击点赞事件
        holder.favorableTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(4, position, itemData)
        }
        //点击关注事件
        holder.followerTextView.setOnClickListener {
            itemChildClickListener.onItemViewClick(6, position, itemData)
        }


    }

    private fun fontContent(aa: String, bb: String): SpannableStringBuilder? {
        val spanList: MutableList<TextColorSizeHelper.SpanInfo> = mutableListOf();
        spanList.add(
            TextColorSizeHelper.SpanInfo(
                aa,
                -1,
                Color.parseColor("#FF00B07F"),
                object : ClickableSpan() {
                    // Tapping the span runs no action.
                    override fun onClick(widget: View) {
                        //点击文本事件

                    }
                },
                false,
                true
            )
        );

        return TextColorSizeHelper.getTextSpan(context, aa + bb, spanList)
    }

    /**
     * Holder for text rows. Every view is looked up once when the holder is created, so binds
     * avoid repeated findViewById calls.
     */
    inner class CommunityChildTextRecycleViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        //整个itemView，监听事件
        var itemview: View = itemView
        var userAvatarImageView: ImageView = itemView.findViewById(R.id.userAvatarImageView)
        var userNameTextView: TextView = itemView.findViewById(R.id.userNameTextView)
        var dateTextView: TextView = itemView.findViewById(R.id.dateTextView)
        var followerTextView: TextView =
            itemView.findViewById(R.id.communityListItemFollowerTextView)
        var shareTextView: TextView = itemView.findViewById(R.id.shareTextView)
        var messageTextView: TextView = itemView.findViewById(R.id.messageTextView)
        var favorableTextView: TextView = itemView.findViewById(R.id.favorableTextView)
        var likeTextView: TextView = itemView.findViewById(R.id.likeTextView)
        var contentTextView: TextView = itemView.findViewById(R.id.contentTextView)
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        /**
         * This field has no declared type, so it takes the platform type ImageView! from the
         * generic findViewById, and a missing view only fails when it is used.
         */
        var ivDelete = itemView.findViewById<ImageView>(R.id.ivDelete)

    }

    /**
     * Holder for picture rows: the text holder's views plus the nested image grid.
     */
    inner class CommunityChildpictureRecycleViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        //整个itemView，监听事件
        var itemview: View = itemView
        var userAvatarImageView: ImageView = itemView.findViewById(R.id.userAvatarImageView)
        var userNameTextView: TextView = itemView.findViewById(R.id.userNameTextView)
        var dateTextView: TextView = itemView.findViewById(R.id.dateTextView)
        var followerTextView: TextView =
            itemView.findViewById(R.id.communityListItemFollowerTextView)
        var shareTextView: TextView = itemView.findViewById(R.id.shareTextView)
        var messageTextView: TextView = itemView.findViewById(R.id.messageTextView)
        var favorableTextView: TextView = itemView.findViewById(R.id.favorableTextView)
        var likeTextView: TextView = itemView.findViewById(R.id.likeTextView)
        var contentTextView: TextView = itemView.findViewById(R.id.contentTextView)
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        /**
         * The nested grid; onBindPictureViewHolder replaces its adapter and layout manager on
         * every bind.
         */
        var communityPictureRecyclerView: RecyclerView =
            itemView.findViewById(R.id.communityPictureRecyclerView)
        var ivDelete = itemView.findViewById<ImageView>(R.id.ivDelete)

    }

    /**
     * Holder for video rows: the shared post views plus the cover image. The field order differs
     * from the other holders, but the ids are the same.
     */
    inner class CommunityChildVideoRecycleViewAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var itemview: View = itemView
        var followerTextView: TextView =
            itemView.findViewById(R.id.communityListItemFollowerTextView)
        var userAvatarImageView: ImageView = itemView.findViewById(R.id.userAvatarImageView)
        var userNameTextView: TextView = itemView.findViewById(R.id.userNameTextView)
        var dateTextView: TextView = itemView.findViewById(R.id.dateTextView)
        var shareTextView: TextView = itemView.findViewById(R.id.shareTextView)
        var messageTextView: TextView = itemView.findViewById(R.id.messageTextView)
        var favorableTextView: TextView = itemView.findViewById(R.id.favorableTextView)
        var likeTextView: TextView = itemView.findViewById(R.id.likeTextView)
        var contentTextView: TextView = itemView.findViewById(R.id.contentTextView)
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        /**
         * This is the target of the Glide load of videoUrl in onBindVideoViewHolder.
         */
        var CommunityVideoCoverImageView: ImageView =
            itemView.findViewById(R.id.CommunityVideoCoverImageView)
        var ivDelete = itemView.findViewById<ImageView>(R.id.ivDelete)

    }

    /**
     * Returns mediaType unchanged, so the view type numbers are the post's media codes: 0 for
     * text, 1 for picture and 2 for video.
     */
    override fun getItemViewType(position: Int): Int {
        val itemData = data[position] as CommunityListItemDataBean
        //判断类型
        return itemData.mediaType
    }
     //删除文章
    fun delete(articleId: Int) {
        // articleId is sent as a string in a plain map. CommonEncryptionUtils.getEncryptionMap
        // turns that map into the parameters for deleteArticle.
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["articleId"] = articleId.toString()
        // The request is built through ServiceCreator and passed through RetrofitUtils.transformer
        // before subscribing. onSubscribe only logs, and the Disposable is not stored.
        ServiceCreator
            .create(Api::class.java).deleteArticle(CommonEncryptionUtils.getEncryptionMap(paramsMap))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("attentionUser is onSubscribe")
                }

                // Success is signalled only by posting a CommuintyEven on the default EventBus.
                // This adapter leaves data unchanged and calls no notify method itself.
                override fun onNext(t: String) {
                    // Gson serialises the String response, so the log shows it as a quoted JSON
                    // string.
                    MyLog.Logd("attentionUser onNext is ${Gson().toJson(t)}")
                    EventBus.getDefault().post(CommuintyEven())
                }
                // Failures are only logged. A toast appears only when the error message exactly
                // equals "请先登录"; any other error shows nothing to the user.
                override fun onError(e: Throwable) {
                    MyLog.Logd("attentionUser onError is ${e.message}")
                    if ("请先登录" == e.message){
                        showToast("请先登录")
                    }

                }

                // Completion only logs.
                override fun onComplete() {
                    MyLog.Logd("attentionUser is onComplete")
                }
            })
    }

}
