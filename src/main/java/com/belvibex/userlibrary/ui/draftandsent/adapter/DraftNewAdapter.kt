/*
 * Shows a user's draft posts as RecyclerView cards and lets the user like, share, open or delete
 * each one. Each card shows the author, counts and text, and then either a video thumbnail, a
 * three-column photo grid, or neither. The like and share actions send an encrypted postId to the
 * server, change the bound DraftRow in place on success and rebind that one card. Delete goes
 * through a login check and then posts a CommuintyEven on the default EventBus, without changing
 * this adapter's list. Tapping the body turns the row into a CommunityListItemDataBean and routes
 * to the community detail screen.
 */
package com.belvibex.userlibrary.ui.draftandsent.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belvibex.communitylibrary.ui.home.HomeDetailActivity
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
import com.belvibex.runtimelibrary.util.showToast
import com.belvibex.runtimelibrary.util.dialog.ShareDialog
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.ui.draftandsent.model.DraftRow
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import md5.CommonEncryptionUtils
import org.greenrobot.eventbus.EventBus

/**
 * The list belongs to the caller and the adapter reads it by position. Like and share successes
 * change the DraftRow objects inside it directly, so the caller's list sees the new counts too.
 */
class DraftNewAdapter(var context: Context, var data: ArrayList<DraftRow>,
                      private val onitemClick: OnItemViewClickListener<DraftRow>)
    : RecyclerView.Adapter<DraftNewAdapter.DraftViewHolder>() {

    /**
     * Looks up every child view once when the card is inflated, so binding a recycled card only
     * sets values and listeners.
     */
    inner class DraftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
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
        var ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
        var image_fl_play: FrameLayout = itemView.findViewById(R.id.image_fl_play)
        var fabuPictureRecyclerView: RecyclerView = itemView.findViewById(R.id.fabuPictureRecyclerView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraftViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing parent with attachToRoot false lets the layout params come from the RecyclerView
        // while leaving the attaching to the RecyclerView itself.
        val view = inflater.inflate(R.layout.itemview_user_draft_picture_layout, parent, false)
        return DraftViewHolder(view)
    }

    override fun onBindViewHolder(holder: DraftViewHolder, position: Int) {
        val itemData = data[position]
        holder.shareTextView.text = itemData.shareNum.toString()
        holder.messageTextView.text = itemData.commentNum.toString()
        holder.favorableTextView.text = itemData.clickUpNum.toString()
        holder.likeTextView.text = itemData.readNum.toString()
        // CircleCrop makes the avatar round, and the placeholder icon appears when tolUrl fails to
        // load.
        val options = RequestOptions.bitmapTransform(CircleCrop()).error(R.mipmap.icon_user_placeholder)
        Glide.with(context).load(itemData.tolUrl).apply(options).into(holder.userAvatarImageView)
        holder.userNameTextView.text = itemData.nikName
        holder.dateTextView.text = itemData.createTime
        holder.contentTextView.text = itemData.articleContent.toString()

        // A non-empty videoUrl always wins, so a row that has both a video and photos shows only
        // the video thumbnail.
        if (TextUtils.isEmpty(itemData.videoUrl) || itemData.videoUrl == "") {
            // The photo grid is hidden when the list is null, empty, or its first path is blank.
            // For example, ["", "b.jpg"] still counts as no photos.
            if (itemData.phtolPaths == null || itemData.phtolPaths.size == 0 || itemData.phtolPaths[0] == "") {
                holder.fabuPictureRecyclerView.visibility = View.GONE
                holder.image_fl_play.visibility = View.GONE
            } else {
                holder.fabuPictureRecyclerView.visibility = View.VISIBLE
                holder.image_fl_play.visibility = View.GONE
                recycleViewInit(holder.fabuPictureRecyclerView, itemData.phtolPaths)
            }
        } else {
            holder.fabuPictureRecyclerView.visibility = View.GONE
            holder.image_fl_play.visibility = View.VISIBLE
            Glide.with(context).load(itemData.videoUrl).into(holder.iv_video_pic)
        }
        holder.favorableTextView.setOnClickListener {
            // The bound position is captured here, so the later success callback refreshes the
            // card that was at this index when it was bound.
            communityFavorable(itemData, position, itemData.id)
        }
        holder.shareTextView.setOnClickListener {
            communityShare(itemData, itemData.id, position)
        }
        // Picks the filled or empty like icon from clickUp on each bind. This is how a successful
        // like shows up after notifyItemChanged.
        if (itemData.clickUp) {
            var drawable = context.resources.getDrawable(R.mipmap.favorable_icon)
            holder.favorableTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            var drawable = context.resources.getDrawable(R.mipmap.home_unfavorable_icon)
            holder.favorableTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
        holder.itemFb.setOnClickListener {
            // Copies the draft's fields into the community bean in its constructor order. Two
            // slots are fixed at 0, and a null topicName becomes an empty string.
            val bean = CommunityListItemDataBean(
                    itemData.articleContent, itemData.articleTitle, itemData.articleId,
                    itemData.categoryId, itemData.cityId, itemData.clickUpNum, itemData.collectionNum,
                    itemData.commentNum, itemData.createTime, itemData.deleteTime, itemData.id,
                    itemData.phtolPaths, itemData.clickUp, itemData.mediaType,
                    itemData.operationTime, itemData.orderIndex, itemData.outTime,
                    itemData.provinceId, itemData.readNum, itemData.recommendTime,
                    itemData.shareNum, itemData.state, itemData.sysUserId,
                    0, itemData.type, itemData.userId,
                    itemData.videoFirstImg, itemData.videoUrl, itemData.isAttention,
                    itemData.nikName, 0, itemData.tolUrl,
                    if (itemData.topicName == null) "" else itemData.topicName
            )
            // The detail screen receives the bean as a Serializable extra together with the
            // community type flag, so the bean must stay serializable.
            ARouter.getInstance().build("/communitylibrary/homedetailactivity").withInt("type", HomeDetailActivity.TYPE_COMMUNITY).withSerializable("communityListItemDataBean", bean).navigation()
        }
        holder.ivDelete.setOnClickListener {
            // The menu callback's Int argument is never read, so any menu selection leads to the
            // login check and then delete. A logged-out user only sees the login tip.
            XPopup.Builder(context).asCustom(CommuintyMenuPop(context, object : OnItemViewClickListener<Int> {
                override fun onItemViewClick(position: Int) {
                    if (Zsb.isLogin()) {
                        delete(itemData.id)
                    } else {
                        LoginUtil.showLoginTip()
                    }
                }
            })).show()
        }
    }

    override fun getItemCount(): Int {
        // Because data is a var, swapping in a new list only shows after the caller notifies the
        // adapter.
        return data.size
    }

    private fun communityFavorable(draftRow: DraftRow, position: Int, postId: Int) {
        // The postId is sent as a string inside a map, and getEncryptionMap turns that map into
        // the request body.
        val map: MutableMap<String, Any> = HashMap<String, Any>()
        map["postId"] = postId.toString()
        val userApi = ServiceCreator.create(UserApi::class.java)
        val bodyEncryption = CommonEncryptionUtils.getEncryptionMap(map)
        userApi.clickUpToPost(bodyEncryption)
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("clickUpToPost is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("clickUpToPost onNext is " + Gson().toJson(t))
                        // On success the count goes up by one and clickUp becomes true, so a count
                        // of 4 is shown as 5 with the filled icon after the rebind. Nothing here
                        // stops a second like on an item that is already liked.
                        draftRow.clickUpNum = draftRow.clickUpNum + 1
                        draftRow.clickUp = true
                        notifyItemChanged(position)
                    }

                    override fun onError(e: Throwable) {
                        // Failures are only logged, and the row and card stay as they were.
                        MyLog.Logd("clickUpToPost onError is " + Gson().toJson(e))
                    }

                    override fun onComplete() {
                        MyLog.Logd("clickUpToPost is onComplete")
                    }
                })
    }

    /**
     * Runs on every bind that has photos and installs a fresh adapter each time. The vertical grid
     * has three columns, so five paths fill two rows, three and then two.
     */
    fun recycleViewInit(recyclerView: RecyclerView, dataList: ArrayList<String>) {
        recyclerView.adapter = FabuOrDraftItemViewPictureRecycleViewAdapter(context, dataList, object : OnItemViewClickListener<String> {

        })
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3, GridLayoutManager.VERTICAL, false)
    }

    private fun communityShare(draftRow: DraftRow, postId: Int, position: Int) {
        // The share dialog opens first, and the share-count request below goes out right away, not
        // after the user picks a target. Both title and description are the article text.
        ShareDialog.Builder(context, false)
                .setmShareTitle(draftRow.articleContent)
                .setmShareDescription(draftRow.articleContent)
                .setShareLogo(R.mipmap.icon_app_logo)
                .setmPictureType(2)
                .setmShareMinipath("packageA/pages/community/article/page").show()
        val map: MutableMap<String, Any> = HashMap<String, Any>()
        map["postId"] = postId.toString()
        val userApi = ServiceCreator.create(UserApi::class.java)
        val bodyEncryption = CommonEncryptionUtils.getEncryptionMap(map)
        userApi.shareToPost(bodyEncryption)
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("shareToPost is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("shareToPost onNext is " + Gson().toJson(t))
                        // Only shareNum changes on success, for example 2 becomes 3, and then the
                        // card at the captured position is rebound.
                        draftRow.shareNum = draftRow.shareNum + 1
                        notifyItemChanged(position)
                    }

                    override fun onError(e: Throwable) {
                        // On error the count stays the same and the failure is only logged.
                        MyLog.Logd("shareToPost onError is " + Gson().toJson(e))
                    }

                    override fun onComplete() {
                        MyLog.Logd("shareToPost is onComplete")
                    }
                })
    }

    //删除（自己）
    @SuppressLint("CheckResult")
    internal fun delete(articleId:Int) {
        // Unlike like and share, this call builds its service from the runtime Api interface and
        // sends the id under the key articleId.
        val map: MutableMap<String, Any> = HashMap<String, Any>()
        map["articleId"] = articleId.toString()
        val userApi = ServiceCreator.create(Api::class.java)
        val bodyEncryption = CommonEncryptionUtils.getEncryptionMap(map)
        userApi.deleteArticle(bodyEncryption)
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("attentionUser is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("attentionUser onNext is " + Gson().toJson(t))
                        // The adapter's own list is not changed here. Removing the card is left to
                        // whatever receives this event.
                        EventBus.getDefault().post(CommuintyEven())
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("attentionUser onError is " + Gson().toJson(e))
                        // Only an error whose message exactly matches the login-required text
                        // shows a toast. Every other failure is only logged.
                        if("请先登录"== e.message) {
                            showToast("请先登录")
                        }
                    }

                    override fun onComplete() {
                        MyLog.Logd("attentionUser is onComplete")
                    }
                })
    }
}
