/*
 * Shows a paged list of a user's posts in one of two card layouts chosen once by type: 1 gives a
 * post card with author, counters, media and like and share actions, and any other value gives a
 * draft card with title, content, time and a send action. onCreateViewHolder and onBindViewHolder
 * both test the same type, so each holder is always cast back to the class that created it. Media
 * goes either to a video frame or to a three-column picture grid built by recycleViewInit. Like
 * and share taps call the user API, then change the row in place and refresh it where it currently
 * sits.
 */
package com.belvibex.userlibrary.ui.draftandsent.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belvibex.communitylibrary.ui.home.HomeDetailActivity
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.model.CommunityListItemDataBean
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.TextColorSizeHelper
import com.belvibex.runtimelibrary.util.dialog.ShareDialog
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.ui.draftandsent.model.DraftRow
import com.google.gson.Gson
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.HashMap
import md5.CommonEncryptionUtils

/**
 * type selects the layout for every row of the adapter, not per row; itemClickListener is only
 * called by the send action of draft cards.
 */
class DraftAdapter(
    val type: Int,
    val context: Context,
    var itemClickListener: OnItemViewClickListener<DraftRow>
) : PagedListAdapter<DraftRow, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        /**
         * Paging diffs rows by id for identity and by equality for content, so a reloaded row with
         * the same id but changed fields is rebound in place rather than removed and inserted.
         */
        val diffCallback = object : DiffUtil.ItemCallback<DraftRow>() {
            override fun areItemsTheSame(oldItem: DraftRow, newItem: DraftRow): Boolean =
                oldItem.id == newItem.id

            /**
             * Note that in kotlin, == checking on data classes compares all contents, but in Java,
             * typically you'll implement Object#equals, and use it to compare object contents.
             */
            override fun areContentsTheSame(oldItem: DraftRow, newItem: DraftRow): Boolean =
                oldItem == newItem
        }
    }

    /**
     * viewType is ignored: every row gets the layout picked by type, and onBindViewHolder casts
     * the holder using the same test, so the two branches must stay in step.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (type == 1) {
            DraftAdapterViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.itemview_user_draft_picture_layout,
                        parent, false
                    )
            )
        } else {
            DraftAdapterViewHolder2(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.itemview_draft_layout,
                        parent, false
                    )
            )
        }
    }


    /**
     * Defers to PagedListAdapter, which reports the size of the current paged list, placeholders
     * included when they are enabled.
     */
    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // getItem returns null for a placeholder that has not loaded yet; the !! below then
        // throws, so rows must be loaded before they are bound.
        val item = getItem(position)
        val itemData: DraftRow = item!!
        if (type == 1) {
            var vh: DraftAdapterViewHolder = holder as DraftAdapterViewHolder
            var shareTextView = vh.shareTextView
            // Counters are shown as raw numbers: shares, comments in the message view, likes in
            // the favorable view and reads in the like view.
            shareTextView.text = itemData.shareNum.toString()
            vh.messageTextView.text = itemData.commentNum.toString()
            vh.favorableTextView.text = itemData.clickUpNum.toString()
            vh.likeTextView.text = itemData.readNum.toString()

            // Crop the avatar to a circle and fall back to the placeholder icon when the load
            // fails.
            val options = RequestOptions.bitmapTransform(CircleCrop())
                .error(R.mipmap.icon_user_placeholder)
            Glide.with(context)
                .load(itemData.tolUrl)
                .apply(options)
                .into(vh.userAvatarImageView)
            vh.userNameTextView.text = itemData.nikName
            vh.dateTextView.text = itemData.createTime
            vh.contentTextView.text = itemData.articleContent.toString()
            // A video URL wins over photos: the frame shows a preview loaded from the video URL
            // itself and the grid is hidden. Photos count only when the first path is non-empty,
            // and with neither both areas are hidden, so a recycled holder never keeps media from
            // its previous row.
            if (!TextUtils.isEmpty(itemData.videoUrl) && "" != itemData.videoUrl) {
                vh.fabuPictureRecyclerView.visibility = GONE
                vh.image_fl_play.visibility = VISIBLE
                Glide.with(context).load(itemData.videoUrl).into(vh.iv_video_pic)
            } else if (itemData.phtolPaths != null && itemData.phtolPaths!!.size != 0 && "" != itemData.phtolPaths!!.get(0)) {
                vh.fabuPictureRecyclerView.visibility = VISIBLE
                vh.image_fl_play.visibility = GONE
                recycleViewInit(vh.fabuPictureRecyclerView, itemData.phtolPaths!!)
            } else {
                vh.image_fl_play.visibility = GONE
                vh.fabuPictureRecyclerView.visibility = GONE
            }

            // The row and position are captured at bind time, and the request callbacks refresh
            // the row at wherever it sits in the list when the reply arrives.
            vh.favorableTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    communityFavorable(itemData, position, itemData.id)
                }

            })
            vh.shareTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    communityShare(itemData, itemData.id, position)
                }
            })
            // The icon follows clickUp on every bind, so the rebind triggered after a successful
            // like swaps in the liked icon.
            if (itemData.clickUp) {
                var toIndex = context.resources.getDrawable(R.mipmap.favorable_icon) //找到你要设置的背景资源
                vh.favorableTextView.setCompoundDrawablesWithIntrinsicBounds(toIndex, null, null, null)
            } else {
                var toIndex = context.resources.getDrawable(R.mipmap.home_unfavorable_icon) //找到你要设置的背景资源
                vh.favorableTextView.setCompoundDrawablesWithIntrinsicBounds(toIndex, null, null, null)
            }

            vh.itemFb.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Arguments are positional and must follow the constructor's parameter order;
                    // two slots take a literal 0 and videoFirstImg is passed for two different
                    // parameters.
                    var communityListItemDataBean = CommunityListItemDataBean(
                        itemData.articleContent,
                        itemData.articleTitle,
                        itemData.articleId,
                        itemData.categoryId,
                        itemData.cityId,
                        itemData.clickUpNum,
                        itemData.collectionNum,
                        itemData.commentNum,
                        itemData.createTime,
                        itemData.deleteTime,
                        itemData.id,
                        itemData.phtolPaths,
                        itemData.clickUp,
                        itemData.mediaType,
                        itemData.operationTime,
                        itemData.orderIndex,
                        itemData.outTime,
                        itemData.provinceId,
                        itemData.readNum,
                        itemData.recommendTime,
                        itemData.shareNum,
                        itemData.state,
                        itemData.sysUserId,
                        0,
                        itemData.type,
                        itemData.userId,
                        itemData.videoFirstImg,
                        itemData.videoUrl,
                        itemData.isAttention,
                        itemData.nikName,
                        0,
                        itemData.videoFirstImg,
                        itemData.topicName
                    )
                    // The extra keys, type and communityListItemDataBean, are how the detail
                    // screen receives the post, so they must match the names it reads.
                    ARouter.getInstance().build("/communitylibrary/homedetailactivity").withInt("type", HomeDetailActivity.TYPE_COMMUNITY)
                        .withSerializable(
                            "communityListItemDataBean",
                            communityListItemDataBean
                        ).navigation()
                }
            })

        } else {
            var vh: DraftAdapterViewHolder2 = holder as DraftAdapterViewHolder2
            val titleTextView: TextView = vh.titleTextView
            titleTextView.text = itemData.articleTitle
            vh.contentTextView.text = itemData.articleContent
            vh.timeTextView.text = itemData.createTime
            // Sending is left to the listener, which gets the position captured at bind time and
            // the row as it was bound.
            vh.sendTextView.setOnClickListener {
                itemClickListener.onItemViewClick(position, itemData)
            }
            // Same media precedence as the post card, except any non-empty path list counts here,
            // even one whose first path is blank.
            if (!TextUtils.isEmpty(itemData.videoUrl) && "" != itemData.videoUrl) {
                vh.image_fl_play.visibility = VISIBLE
                vh.userDraftPictureRecyclerView.visibility = GONE
                Glide.with(context).load(itemData.videoUrl).into(vh.iv_video_pic)
            } else if (itemData.phtolPaths != null && itemData.phtolPaths!!.size > 0) {
                vh.image_fl_play.visibility = GONE
                vh.userDraftPictureRecyclerView.visibility = VISIBLE
                // The paths are copied into a new ArrayList, so the grid's adapter holds its own
                // list rather than the row's.
                var dataList: ArrayList<String> = ArrayList<String>()
                dataList.addAll(itemData.phtolPaths!!)
                recycleViewInit(vh.userDraftPictureRecyclerView, dataList)
            } else {
                vh.image_fl_play.visibility = GONE
                vh.userDraftPictureRecyclerView.visibility = GONE
            }
        }
    }

    /**
     * Each call installs a fresh picture adapter and a vertical three-column grid, replacing
     * whatever a recycled RecyclerView held before; with 5 paths the grid lays out 3 on the first
     * row and 2 on the second.
     */
    fun recycleViewInit(recyclerView: RecyclerView, dataList: ArrayList<String>) {
        val fabuOrDraftItemViewPictureRecycleViewAdapter =
            FabuOrDraftItemViewPictureRecycleViewAdapter(context, dataList, object : OnItemViewClickListener<String> {})
        recyclerView.adapter = fabuOrDraftItemViewPictureRecycleViewAdapter
        val gridlayoutManger = GridLayoutManager(recyclerView.context, 3, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = gridlayoutManger
    }


    @SuppressLint("CheckResult")
    private fun communityShare(draftRow: DraftRow, postId: Int, position: Int) {
        val build: ShareDialog.Builder = ShareDialog.Builder(context, false)
            .setmShareTitle(draftRow.articleContent)
            .setmShareDescription(draftRow.articleContent)
            .setShareLogo(R.mipmap.icon_app_logo)
            .setmPictureType(2)
            .setmShareMinipath("packageA/pages/community/article/page")
        build.show()
        // The request carries the post id as a string under postId, and the map goes through
        // CommonEncryptionUtils before it is sent.
        val map: MutableMap<String, Any> = HashMap()
        map["postId"] = postId.toString()
        val quest = ServiceCreator.create(UserApi::class.java)
        val encryptionMap = CommonEncryptionUtils.getEncryptionMap(map)
        quest.shareToPost(encryptionMap)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("shareToPost is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("shareToPost is onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("shareToPost onNext is " + Gson().toJson(t))
                    // The row is changed in place, so the differ sees nothing new and
                    // notifyItemChanged is what forces the rebind. indexOf searches the list as it
                    // is when the reply arrives; a row that is no longer present gives -1 and
                    // nothing is refreshed.
                    draftRow.shareNum++
                    val current = currentList?.indexOf(draftRow) ?: -1
                    if (current >= 0) notifyItemChanged(current)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("shareToPost onError is " + e.toString())
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun communityFavorable(draftRow: DraftRow, position: Int, postId: Int) {
        val map: MutableMap<String, Any> = HashMap()
        map["postId"] = postId.toString()
        val quest = ServiceCreator.create(UserApi::class.java)
        val encryptionMap = CommonEncryptionUtils.getEncryptionMap(map)
        quest.clickUpToPost(encryptionMap)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("clickUpToPost is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("clickUpToPost is onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("clickUpToPost onNext is " + Gson().toJson(t))
                    // Example: a row showing 4 likes with the unliked icon is rebound showing 5
                    // with the liked icon.
                    draftRow.clickUpNum++
                    draftRow.clickUp = true
                    val current = currentList?.indexOf(draftRow) ?: -1
                    if (current >= 0) notifyItemChanged(current)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("clickUpToPost onError is " + e.toString())
                }
            })
    }

    /**
     * Views of the post card, looked up once per holder from itemview_user_draft_picture_layout,
     * whose ids carry a 1 suffix.
     */
    class DraftAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var userAvatarImageView: ImageView = itemView.findViewById(R.id.userAvatarImageView1)
        var userNameTextView: TextView = itemView.findViewById(R.id.userNameTextView1)
        var dateTextView: TextView = itemView.findViewById(R.id.dateTextView1)
        var shareTextView: TextView = itemView.findViewById(R.id.shareTextView1)
        var messageTextView: TextView = itemView.findViewById(R.id.messageTextView1)
        var favorableTextView: TextView = itemView.findViewById(R.id.favorableTextView1)
        var likeTextView: TextView = itemView.findViewById(R.id.likeTextView1)
        var contentTextView: TextView = itemView.findViewById(R.id.contentTextView1)
        var itemFb: LinearLayout = itemView.findViewById(R.id.itemFb)
        var iv_video_pic: ImageView = itemView.findViewById(R.id.iv_video_pic)
        var image_fl_play: FrameLayout = itemView.findViewById(R.id.image_fl_play)
        var fabuPictureRecyclerView: RecyclerView = itemView.findViewById(R.id.fabuPictureRecyclerView)
    }

    /**
     * Views of the draft card, looked up once per holder from itemview_draft_layout.
     */
    inner class DraftAdapterViewHolder2(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var contentTextView: TextView = itemView.findViewById(R.id.contentTextView)
        var titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        var timeTextView: TextView = itemView.findViewById(R.id.timeTextView)
        var sendTextView: TextView = itemView.findViewById(R.id.sendTextView)
        var llItem: LinearLayout = itemView.findViewById(R.id.llItem)
        var iv_video_pic: ImageView = itemView.findViewById(R.id.iv_video_pic)
        var image_fl_play: FrameLayout = itemView.findViewById(R.id.image_fl_play)
        var userDraftPictureRecyclerView: RecyclerView = itemView.findViewById(R.id.userDraftPictureRecyclerView)
    }

    private fun fontContent(aa: String, bb: String): SpannableStringBuilder {
        val divider: MutableList<TextColorSizeHelper.SpanInfo> = ArrayList()
        val topicTextColorSizeHelper = TextColorSizeHelper.SpanInfo(
            aa,
            -1,
            Color.parseColor("#FF00B07F"),
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                }
            },
            false,
            true
        )
        divider.add(topicTextColorSizeHelper)
        return TextColorSizeHelper.getTextSpan(
            context, aa + bb,
            divider
        )
    }

}
