/*
 * Shows the detail screen for one item of three kinds, chosen by `type` (1 consult, 2 question, 3
 * community). The screen has a header filled from the matching injected bean, a web page for the
 * first two kinds, and a comment list fetched from HomeApi. onCreate calls initData first, which
 * sets the title and requests the first page of comments. It then calls initView, which builds the
 * comment adapter, fills the header and wires the send button. Each action (posting a comment or
 * reply, liking the item or a comment, sharing, deleting) is an Rx call whose onNext edits the
 * shared commentList or the bean in place and then refreshes the header or the affected rows;
 * failures are mostly just logged. The code for a given type reads that type's bean with `!!`, so
 * the bean matching `type` has to be present.
 */
package com.belvibex.communitylibrary.ui.home

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.community.adapter.CommunityChildItemViewPictureRecycleViewAdapter
import com.belvibex.communitylibrary.ui.dialog.CommentDialog
import com.belvibex.communitylibrary.ui.home.adapter.DetailCommentRecycleViewAdapter
import com.belvibex.communitylibrary.ui.home.model.Comment
import com.belvibex.communitylibrary.ui.home.model.CommentInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeConsultInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeQuestionCommunityInfoDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.UpdataDetialEvent
import com.belvibex.runtimelibrary.model.CommunityListItemDataBean
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.pop.CommuintyMenuPop
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToast
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.runtimelibrary.util.dialog.ShareDialog
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.belvibex.runtimelibrary.widget.NoPasteEditText
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.lxj.xpopup.XPopup

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

/**
 * `type` and the three bean fields are plain public fields that the ARouter injector class in this
 * package fills from intent extras; this class never reads them from the intent itself. When the
 * intent has no "type" extra, type stays -1. Then initData sends no request, changeTitle sets no
 * title, and initView falls through to setCommunityData, which only sets its title if
 * communityListItemDataBean is null.
 */
class HomeWebDetailActivity : BaseActivity() {

    // type 1:资讯  2:问答 3：社区
    @JvmField
    var type: Int = -1

    /**
     * Bean for type 1. Its id keys the consult fetch, comment and like requests, its htmlUrl is
     * loaded into the WebView, and its counts and isClickUp are edited in place after a like or
     * share.
     */
    @JvmField
    var consultData: CommentInfoDataBean? = null

    /**
     * Bean for type 2. It plays the same role as consultData for questions: its id is sent under
     * "id" for the fetch, comment and like requests, and its counts are edited in place on
     * success.
     */
    @JvmField
    var questionData: HomeQuestionCommunityInfoDataBean? = null

    /**
     * Bean for type 3. Its id is sent as "postId" when fetching and commenting, and under
     * "commentId" when liking the post itself; no web page is loaded for this type.
     */
    @JvmField
    var communityListItemDataBean: CommunityListItemDataBean? = null

    /**
     * The comment rows on screen. It starts empty so the adapter can be built before any response
     * arrives, and initData replaces it with the server's list. The post and like handlers index
     * into it by adapter position, so it has to hold the same rows as the adapter's data; each
     * handler reassigns data from it for that reason.
     */
    private var commentList: ArrayList<Comment>? = ArrayList()
    /**
     * Created in initView. The response handlers started by initData, which runs just before
     * initView, also write to it.
     */
    private lateinit var detailCommentRecycleViewAdapter: DetailCommentRecycleViewAdapter<Comment>
    private var pictureRecycleViewAdapter: CommunityChildItemViewPictureRecycleViewAdapter<String>? = null
    private var pictureList: java.util.ArrayList<String> = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_web_detail)
        // initData only sets the title and starts requests. The adapter those requests update is
        // created by initView on the next line.
        initData()
        initView()
    }

    private fun initView() {
        MyLog.Logd("HomeDetailActivity consultData is " + Gson().toJson(consultData))
        // The row listener receives `index` to tell the taps apart. Index 1 goes to
        // commentFavorable, 2 opens a CommentDialog for a reply, and 3 opens the delete menu for
        // the user's own comment or the report page for anyone else's; `position` is the row and
        // `data` its Comment.
        detailCommentRecycleViewAdapter = DetailCommentRecycleViewAdapter<Comment>(this,
                commentList!!,
                object : OnItemViewClickListener<com.belvibex.communitylibrary.ui.home.model.Comment> {
                    override fun onItemViewClick(index: Int, position: Int, data: com.belvibex.communitylibrary.ui.home.model.Comment) {
                        when (index) {
                            1 -> {
                                // data.id is the comment's id. position lets the success handler
                                // flip the isClickUp flag of that same row.
                                commentFavorable(data.id, position)
                            }
                            2 -> {
                                // 生成弹框
                                MyLog.Logd("二级评论 position is $position data is ${Gson().toJson(data)}")

                                // The reply dialog hands back the typed text. It is posted with
                                // the tapped comment's id and row, so success takes the reply
                                // branch and increments that row's commentNum instead of inserting
                                // a new row.
                                XPopup.Builder(this@HomeWebDetailActivity)
                                        .asCustom(CommentDialog(this@HomeWebDetailActivity,
                                                type, data,
                                                object : OnItemViewClickListener<String> {
                                                    override fun onItemViewClick(index: Int, content: String) {
                                                        // The dialog's callback picks the post method by
                                                        // `type`. A type outside 1–3 sends nothing.
                                                        when (type) {
                                                            1 -> {
                                                                postOneConsultComment(content, consultData!!.id, data.id, position)
                                                            }
                                                            2 -> {
                                                                postOneQuestionComment(content, questionData!!.id, data.id, position)
                                                            }
                                                            3 -> {
                                                                postOneCommunityComment(content, communityListItemDataBean!!.id, data.id, position)
                                                            }
                                                        }
                                                    }
                                                }
                                        ))
                                        .show()

                            }
                            3 -> {
                                // Compares the logged-in id, parsed from the Zsb.uersId string
                                // with toInt, to the comment's userId. For example, "42" against
                                // 42 opens the menu; any other value routes to
                                // "/communitylibrary/tipoffactivity" with commentId,
                                // commentarticleType 2 and commentType set to the current type.
                                if ((Zsb.uersId!!.toInt() == data.userId)) {
                                    // 弹出删除、举报窗口
                                    XPopup.Builder(this@HomeWebDetailActivity)
                                            .asCustom(CommuintyMenuPop(this@HomeWebDetailActivity,
                                                    object : OnItemViewClickListener<Int> {
                                                        override fun onItemViewClick(p: Int) {
                                                            // Login is checked when the menu item is chosen, not
                                                            // when the menu opens. If the user is not logged in,
                                                            // the login tip is shown and nothing is deleted.
                                                            if (Zsb.isLogin()) {
                                                                // p is whatever value the menu pop reports. The
                                                                // delete request itself sends only data.id.
                                                                delete(p, data)
                                                            } else {
                                                                LoginUtil.showLoginTip()
                                                            }
                                                        }
                                                    }
                                            ))
                                            .show()
                                } else {
                                    // 跳转举报页面
                                    ARouter.getInstance().build("/communitylibrary/tipoffactivity")
                                            .withString("commentId", data.id)
                                            .withInt("commentarticleType", 2)
                                            .withInt("commentType",type)
                                            .navigation()
                                }
                            }
                        }

                    }
                })

        // A vertical, non-reversed layout, so index 0, where new top-level comments are inserted,
        // is drawn at the top.
        findViewById<RecyclerView>(R.id.commentRecycleView).run {
            adapter = detailCommentRecycleViewAdapter
            layoutManager = LinearLayoutManager(this@HomeWebDetailActivity,
                    LinearLayoutManager.VERTICAL, false)
        }
        // Fills the header once. Any type other than 1 or 2, including the default -1, takes the
        // community branch.
        if (type == 1) {
            setConsultData()
        } else if (type == 2) {
            setQuestionData()
        } else {
            setCommunityData()
        }

        findViewById<TextView>(R.id.commitTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The keyboard is hidden even when the field is empty and nothing is sent.
                hideSoftKeyboard()
                // An empty field does nothing. Whitespace still counts as content, so a single
                // space has length 1 and is posted.
                if (findViewById<NoPasteEditText>(R.id.ll_post_details_write).text.toString().length > 0) {
                    // 提交评论到网络
                    if (type == 1) {
                        // Called with the default commentId "", which takes the top-level path: on
                        // success the comment is inserted at row 0.
                        postOneConsultComment(findViewById<NoPasteEditText>(R.id.ll_post_details_write).text.toString(), consultData!!.id)
                    } else if (type == 2) {
                        postOneQuestionComment(findViewById<NoPasteEditText>(R.id.ll_post_details_write).text.toString(), questionData!!.id)
                    } else if (type == 3) {
                        postOneCommunityComment(findViewById<NoPasteEditText>(R.id.ll_post_details_write).text.toString(), communityListItemDataBean!!.id)
                    }
                    // The field is cleared as soon as the request starts and refilled if it fails.
                    // It is also cleared when `type` is outside 1–3 and nothing was sent.
                    findViewById<NoPasteEditText>(R.id.ll_post_details_write).setText(Editable.Factory.getInstance().newEditable(""))
                }
            }
        })
    }

    /**
     * Deletes one comment through the runtime library's Api, not HomeApi. The map goes through
     * getEncryptionMap like the fetch and like calls. The Disposable is not kept, so the request
     * is not tied to the activity's lifetime.
     */
    fun delete(position: Int, data: com.belvibex.communitylibrary.ui.home.model.Comment?) {
        var dataMap = HashMap<String, Any>()
        // A null data fails here before any request is made. Only the comment id is sent; position
        // plays no part in the request.
        dataMap["commentId"] = data!!.id.toString()
        ServiceCreator.create(Api::class.java)
                .delComment(CommonEncryptionUtils.getEncryptionMap(dataMap))
                .compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("attentionUser is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("attentionUser is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("attentionUser onNext is ${Gson().toJson(t)}")
                        // On success the whole first page is fetched again through initData, which
                        // also resets the title, instead of removing the single row.
                        initData()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("attentionUser onError is ${Gson().toJson(e)}")
                        // A toast appears only when the error message equals that exact text. Any
                        // other error is only logged.
                        if ("请先登录".equals(e.message)) {
                            "请先登录".showToast()
                        }
                    }

                })
    }

    /**
     * Posts a comment on a community post, or a reply when commentId is non-empty. With the
     * default commentId "" it is a top-level comment and position is not read; for a reply,
     * position must be the parent's row in commentList.
     */
    fun postOneCommunityComment(postContent: String, postId: Int, commentId: String = "", position: Int = -1) {
        var dataMap = HashMap<String, String>()
        dataMap["content"] = postContent
        // Community posts are keyed "postId". The question and consult variants send "id" instead.
        dataMap["postId"] = postId.toString()
        if (commentId.length > 0) {
            dataMap["commentId"] = commentId
        }
        // The map is sent as built. It does not go through getEncryptionMap the way the fetch and
        // like calls do.
        ServiceCreator.create(HomeApi::class.java)
                .commentToPost(dataMap)
                .compose(RetrofitUtils.transformer<Comment>())
                .subscribe(object : Observer<Comment> {
                    override fun onComplete() {
                        MyLog.Logd("commentToPost is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("commentToPost is onSubscribe")
                    }

                    override fun onNext(t: Comment) {
                        MyLog.Logd("commentToPost onNext is ${Gson().toJson(t)}")
                        "发表成功".showToastOnUiThread()
                        if (commentId.length > 0) {
                            // Reply branch. For example, a parent at row 3 with commentNum 5
                            // becomes 6, and only row 3 is rebound; the returned Comment t is not
                            // added to the list.
                            commentList!![position].commentNum = commentList!![position].commentNum + 1
                            detailCommentRecycleViewAdapter.data = commentList!!
                            detailCommentRecycleViewAdapter.notifyItemChanged(position)
                        } else {
                            // Top-level branch. The returned comment goes to index 0: a list of 4
                            // becomes 5, notifyItemInserted(0) animates the new row, and the range
                            // change over all 5 rebinds the rows that moved down so they get their
                            // new positions.
                            commentList!!.add(0, t)
                            detailCommentRecycleViewAdapter.run {
                                data = commentList!!
                                notifyItemInserted(0)
                                notifyItemRangeChanged(0, commentList!!.size)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("commentToPost onError is ${Gson().toJson(e)}")
                        // The text is put back only for top-level comments, because the send
                        // button cleared the field. Reply text typed in the dialog is not
                        // restored.
                        if (commentId.isEmpty()) {
                            findViewById<NoPasteEditText>(R.id.ll_post_details_write).setText(postContent)
                        }
                    }
                })
    }

    /**
     * Same flow as postOneCommunityComment, with different request details. It calls
     * problemcommentToNews and sends the question's id under "id"; the reply and insert branches
     * update the list in the same way.
     */
    fun postOneQuestionComment(postContent: String, id: Int, commentId: String = "", position: Int = -1) {
        var dataMap = HashMap<String, String>()
        dataMap["content"] = postContent
        dataMap["id"] = id.toString()
        if (commentId.length > 0) {
            dataMap["commentId"] = commentId
        }
        ServiceCreator.create(HomeApi::class.java)
                .problemcommentToNews(dataMap)
                .compose(RetrofitUtils.transformer<Comment>())
                .subscribe(object : Observer<Comment> {
                    override fun onComplete() {
                        MyLog.Logd("problemcommentToNews is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("problemcommentToNews is onSubscribe")
                    }

                    override fun onNext(t: Comment) {
                        MyLog.Logd("problemcommentToNews onNext is ${Gson().toJson(t)}")
                        "发表成功".showToastOnUiThread()

                        if (commentId.length > 0) {
                            commentList!![position].commentNum = commentList!![position].commentNum + 1
                            detailCommentRecycleViewAdapter.data = commentList!!
                            detailCommentRecycleViewAdapter.notifyItemChanged(position)
                        } else {
                            commentList!!.add(0, t)
                            detailCommentRecycleViewAdapter.run {
                                data = commentList!!
                                notifyItemInserted(0)
                                notifyItemRangeChanged(0, commentList!!.size)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("problemcommentToNews onError is ${Gson().toJson(e)}")
                        if (commentId.isEmpty()) {
                            findViewById<NoPasteEditText>(R.id.ll_post_details_write).setText(postContent)
                        }
                    }
                })
    }

    /**
     * Same flow as postOneCommunityComment for consult items. It calls commentToNews and sends the
     * item's id under "id".
     */
    fun postOneConsultComment(postContent: String, id: Int, commentId: String = "", position: Int = -1) {
        var dataMap = HashMap<String, String>()
        dataMap["content"] = postContent
        dataMap["id"] = id.toString()
        if (commentId.length > 0) {
            dataMap["commentId"] = commentId
        }
        ServiceCreator.create(HomeApi::class.java)
                .commentToNews(dataMap)
                .compose(RetrofitUtils.transformer<Comment>())
                .subscribe(object : Observer<Comment> {
                    override fun onComplete() {
                        MyLog.Logd("commentToNews is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("commentToNews is onSubscribe")
                    }

                    override fun onNext(t: Comment) {
                        MyLog.Logd("commentToNews onNext is ${Gson().toJson(t)}")
                        "发表成功".showToastOnUiThread()
                        if (commentId.length > 0) {
                            commentList!![position].commentNum = commentList!![position].commentNum + 1
                            detailCommentRecycleViewAdapter.data = commentList!!
                            detailCommentRecycleViewAdapter.notifyItemChanged(position)
                        } else {
                            commentList!!.add(0, t)
                            detailCommentRecycleViewAdapter.run {
                                data = commentList!!
                                notifyItemInserted(0)
                                notifyItemRangeChanged(0, commentList!!.size)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("commentToNews onError is ${Gson().toJson(e)}")
                        if (commentId.isEmpty()) {
                            findViewById<NoPasteEditText>(R.id.ll_post_details_write).setText(postContent)
                        }
                    }
                })
    }

    /**
     * Sets the toolbar title from `type`. Values outside 1–3 leave the layout's title unchanged;
     * the set*Data methods set the same titles again.
     */
    private fun changeTitle() {
        if (type == 2) {
            findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setCustomTitle("问题详情")
        } else if (type == 1) {
            findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setCustomTitle("资讯详情")
        } else if (type == 3) {
            findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setCustomTitle("社区详情")
        }
    }

    /**
     * Fetches only page 1 of the comments for the current type and replaces commentList with the
     * result. It runs from onCreate and again after every successful delete.
     */
    private fun initData() {
        changeTitle()
        if (type == 2) {
            var dataMap = HashMap<String, Any>()
            dataMap["id"] = questionData!!.id.toString()
            dataMap["page"] = "1"
            // Questions and community posts request up to 100 rows, consult items 10. No later
            // page is ever requested, so at most that many comments are shown.
            dataMap["rows"] = "100"
            ServiceCreator.create(HomeApi::class.java).getProInfo(CommonEncryptionUtils.getEncryptionMap(dataMap))
                    .compose(RetrofitUtils.transformer<HomeConsultInfoDataBean>())
                    .subscribe(object : Observer<HomeConsultInfoDataBean> {
                        override fun onComplete() {
                            MyLog.Logd("getProInfo is onComplete")
                        }

                        override fun onSubscribe(d: Disposable) {
                            MyLog.Logd("getProInfo is onSubscribe")
                        }

                        override fun onNext(t: HomeConsultInfoDataBean) {
                            MyLog.Logd("getProInfo onNext is " + Gson().toJson(t))
                            // The list is made visible only on success. After an error it keeps
                            // whatever visibility the layout gave it.
                            findViewById<RecyclerView>(R.id.commentRecycleView).visibility = View.VISIBLE
                            // commentList and the adapter's data now point at the same list,
                            // t.list. Later in-place edits by index therefore show up in the
                            // adapter.
                            commentList = t.list
                            detailCommentRecycleViewAdapter.data = t.list
                            detailCommentRecycleViewAdapter.notifyDataSetChanged()
                        }

                        override fun onError(e: Throwable) {
                            MyLog.Logd("getProInfo onError is " + Gson().toJson(e))
                        }
                    })
        } else if (type == 1) {
            var dataMap = HashMap<String, Any>()
            dataMap["id"] = consultData!!.id.toString()
            dataMap["page"] = "1"
            dataMap["rows"] = "10"
            ServiceCreator.create(HomeApi::class.java).getNewsInfo(CommonEncryptionUtils.getEncryptionMap(dataMap))
                    .compose(RetrofitUtils.transformer<HomeConsultInfoDataBean>())
                    .subscribe(object : Observer<HomeConsultInfoDataBean> {
                        override fun onComplete() {
                            MyLog.Logd("getNewsInfo is onComplete")
                        }

                        override fun onSubscribe(d: Disposable) {
                            MyLog.Logd("getNewsInfo is onSubscribe")
                        }

                        override fun onNext(t: HomeConsultInfoDataBean) {
                            MyLog.Logd("getNewsInfo onNext is " + Gson().toJson(t))
                            findViewById<RecyclerView>(R.id.commentRecycleView).visibility = View.VISIBLE
                            // Only the consult branch empties the previous list first. That list
                            // is still the adapter's data until the assignment below replaces it.
                            if (commentList != null && commentList!!.size > 0) {
                                commentList!!.clear()
                            }
                            commentList = t.list
                            detailCommentRecycleViewAdapter.data = t.list
                            detailCommentRecycleViewAdapter.notifyDataSetChanged()
                        }

                        override fun onError(e: Throwable) {
                            MyLog.Logd("getNewsInfo onError is " + Gson().toJson(e))
                        }
                    })
        } else if (type == 3) {
            var dataMap = HashMap<String, Any>()
            // Community comments are fetched by "postId", while the other two types use "id".
            dataMap["postId"] = communityListItemDataBean!!.id.toString()
            dataMap["page"] = "1"
            dataMap["rows"] = "100"
            ServiceCreator.create(HomeApi::class.java).getPostInfo(CommonEncryptionUtils.getEncryptionMap(dataMap))
                    .compose(RetrofitUtils.transformer<HomeConsultInfoDataBean>())
                    .subscribe(object : Observer<HomeConsultInfoDataBean> {
                        override fun onComplete() {
                            MyLog.Logd("getNewsInfo is onComplete")
                        }

                        override fun onSubscribe(d: Disposable) {
                            MyLog.Logd("getNewsInfo is onSubscribe")
                        }

                        override fun onNext(t: HomeConsultInfoDataBean) {
                            MyLog.Logd("getNewsInfo onNext is " + Gson().toJson(t))
                            findViewById<RecyclerView>(R.id.commentRecycleView).visibility = View.VISIBLE
                            commentList = t.list
                            detailCommentRecycleViewAdapter.data = t.list
                            detailCommentRecycleViewAdapter.notifyDataSetChanged()
                        }

                        override fun onError(e: Throwable) {
                            MyLog.Logd("getNewsInfo onError is " + Gson().toJson(e))
                        }
                    })
        }
    }

    /**
     * Fills the header for a consult item. It also runs again after every item like, which reloads
     * the web page, rewrites every count and replaces both click listeners.
     */
    private fun setConsultData() {
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setCustomTitle("资讯详情")

        // When consultData is null, only the title is set and the counts, listeners and web page
        // are left as they are.
        consultData?.run {
            // 加载网页
            loadWebView(consultData!!.htmlUrl)
            findViewById<TextView>(R.id.shareTextView).text = consultData!!.shareNum.toString()
            findViewById<TextView>(R.id.messageTextView).text = consultData!!.commentNum.toString()
            findViewById<TextView>(R.id.favorableTextView).text = consultData!!.clickUpNum.toString()
            if (consultData!!.clickUpNum > 0) {

            }
            // Read counts over 99 are capped. For example, 150 shows "99+" and 99 shows "99"; the
            // question and community headers show the raw number.
            if (consultData!!.readNum > 99) {
                findViewById<TextView>(R.id.likeTextView).text = "99+"
            } else {
                findViewById<TextView>(R.id.likeTextView).text = consultData!!.readNum.toString()
            }
            // A tap sends a like toggle for the item. The flag and count change only after the
            // server answers with success.
            findViewById<TextView>(R.id.favorableTextView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    consultFavorable(consultData!!.id)
                }
            })
            findViewById<TextView>(R.id.shareTextView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // shareNum is read at click time. After a share, both the label and the field
                    // are advanced.
                    consultShare(consultData!!.newsTitle, consultData!!.newsContent, consultData!!.id, consultData!!.shareNum)
                }
            })

            // The liked icon is set when isClickUp is true, the layout's unliked icon otherwise.
            if (consultData!!.isClickUp) {
                // 已赞，左侧显示已赞图标
                val drawable: Drawable? = resources.getDrawable(R.mipmap.favorable_icon)
                findViewById<TextView>(R.id.favorableTextView).run {
                    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }
            } else {
                // The icon is set as the left compound drawable at its intrinsic size, replacing
                // whatever icon the view had.
                findViewById<TextView>(R.id.favorableTextView).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.mipmap.home_unfavorable_icon), null, null, null)
            }
        }
    }

    /**
     * Fills the header for a question, the same way setConsultData does. Two things differ:
     * readNum is shown uncapped, and the share tap only reports the share to the server without
     * opening a share dialog.
     */
    private fun setQuestionData() {
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setCustomTitle("问题详情")
        questionData?.run {
            // 加载网页
            loadWebView(questionData!!.htmlUrl)
            findViewById<TextView>(R.id.shareTextView).text = questionData!!.shareNum.toString()
            findViewById<TextView>(R.id.messageTextView).text = questionData!!.commentNum.toString()
            findViewById<TextView>(R.id.favorableTextView).text = questionData!!.clickUpNum.toString()
            // No cap here: a readNum of 150 shows as "150".
            findViewById<TextView>(R.id.likeTextView).text = questionData!!.readNum.toString()
            findViewById<TextView>(R.id.favorableTextView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    questionFavorable(questionData!!.id)
                }
            })
            findViewById<TextView>(R.id.shareTextView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    questionShare(questionData!!.id, questionData!!.shareNum)
                }
            })

            if (questionData!!.isClickUp) {
                // 已赞，左侧显示已赞图标
                val drawable: Drawable? = resources.getDrawable(R.mipmap.favorable_icon)
                findViewById<TextView>(R.id.favorableTextView).run {
                    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }
            } else {
                findViewById<TextView>(R.id.favorableTextView).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.mipmap.home_unfavorable_icon), null, null, null)
            }
        }
    }

    /**
     * Fills the header for a community post. No web page is loaded, and the share tap only reports
     * the share, as in setQuestionData.
     */
    private fun setCommunityData() {
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setCustomTitle("社区详情")

        communityListItemDataBean?.run {
            findViewById<TextView>(R.id.shareTextView).text = communityListItemDataBean!!.shareNum.toString()
            findViewById<TextView>(R.id.messageTextView).text = communityListItemDataBean!!.commentNum.toString()
            findViewById<TextView>(R.id.favorableTextView).text = communityListItemDataBean!!.clickUpNum.toString()
            findViewById<TextView>(R.id.likeTextView).text = communityListItemDataBean!!.readNum.toString()
            findViewById<TextView>(R.id.favorableTextView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    communityFavorable(communityListItemDataBean!!.id)
                }
            })
            findViewById<TextView>(R.id.shareTextView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    communityShare(communityListItemDataBean!!.id, communityListItemDataBean!!.shareNum)
                }
            })
            if (communityListItemDataBean!!.isClickUp) {
                // 已赞，左侧显示已赞图标
                val drawable: Drawable? = resources.getDrawable(R.mipmap.favorable_icon)
                findViewById<TextView>(R.id.favorableTextView).run {
                    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }
            } else {
                findViewById<TextView>(R.id.favorableTextView).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.mipmap.home_unfavorable_icon), null, null, null)
            }
        }
    }

    /**
     * A null or empty URL leaves the WebView as it is. Otherwise the URL is loaded into the
     * layout's WebView, once per call to the set*Data method that passes it.
     */
    private fun loadWebView(url: String?) {
        if (url != null && url.isNotEmpty()) {
            findViewById<WebView>(R.id.webview).run {
                loadUrl(url)
            }
        }
    }

    /**
     * Routes a comment like to the request for the current type. s is the comment id and position
     * its row; a type outside 1–3 does nothing.
     */
    fun commentFavorable(s: String, position: Int) {
        // 类型 1:资讯  评论 2:问答 3：社区
        when (type) {
            1 -> {
                consultFavorable(s, position)
            }
            2 -> {
                questionFavorable(s, position)
            }
            3 -> {
                communityFavorable(s, position)
            }
        }
    }

    /**
     * Likes or unlikes a comment on a consult item through clickNewsComment. Only the row's
     * isClickUp flag changes here, with no count updated; the adapter redraws the row from it.
     */
    private fun consultFavorable(s: String, position: Int) {
        var dataMap = HashMap<String, Any>()
        dataMap["commentId"] = s.toString()
        ServiceCreator.create(HomeApi::class.java).clickNewsComment(CommonEncryptionUtils.getEncryptionMap(dataMap))
                .compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("clickNewsComment onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("clickNewsComment onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("clickNewsComment onNext is " + Gson().toJson(t))
                        // 点赞成功，切换该评论的点赞状态
                        commentList!![position].isClickUp = !commentList!![position].isClickUp
                        detailCommentRecycleViewAdapter.data = commentList!!
                        detailCommentRecycleViewAdapter.notifyItemChanged(position)
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("clickNewsComment onError is " + Gson().toJson(e))
                    }
                })
    }

    /**
     * Likes or unlikes the consult item itself through clickUpToNews, sending its id under "id".
     */
    private fun consultFavorable(newsId: Int) {
        var dataMap = HashMap<String, Any>()
        dataMap["id"] = newsId.toString()
        ServiceCreator.create(HomeApi::class.java).clickUpToNews(CommonEncryptionUtils.getEncryptionMap(dataMap))
                .compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("clickUpToNews onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("clickUpToNews onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("clickUpToNews onNext is " + Gson().toJson(t))
                        consultData!!.isClickUp = !consultData!!.isClickUp
                        // The flag is flipped first, so the sign follows the new state. For
                        // example, unliked with 12 becomes liked with 13, and tapping again gives
                        // unliked with 12.
                        consultData!!.clickUpNum = consultData!!.clickUpNum + if (consultData!!.isClickUp) 1 else -1
                        // Redraws the whole header from the updated bean, including the WebView
                        // reload and new listeners.
                        setConsultData()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("clickUpToNews onError is " + Gson().toJson(e))
                    }
                })
    }

    /**
     * Comment like for questions through problemclickNewsComment. It only toggles the row's
     * isClickUp flag, like consultFavorable(String, Int).
     */
    private fun questionFavorable(s: String, position: Int) {
        var dataMap = HashMap<String, Any>()
        dataMap["commentId"] = s.toString()
        ServiceCreator.create(HomeApi::class.java).problemclickNewsComment(CommonEncryptionUtils.getEncryptionMap(dataMap))
                .compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("problemclickNewsComment onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("problemclickNewsComment onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("problemclickNewsComment onNext is " + Gson().toJson(t))
                        // 点赞成功，切换该评论的点赞状态
                        commentList!![position].isClickUp = !commentList!![position].isClickUp
                        detailCommentRecycleViewAdapter.data = commentList!!
                        detailCommentRecycleViewAdapter.notifyItemChanged(position)
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("problemclickNewsComment onError is " + Gson().toJson(e))
                    }
                })
    }

    /**
     * Item like for a question through clickUpToPro. It toggles isClickUp, moves clickUpNum by ±1
     * and redraws the header.
     */
    private fun questionFavorable(questionIds: Int) {
        var dataMap = HashMap<String, Any>()
        dataMap["id"] = questionIds.toString()
        ServiceCreator.create(HomeApi::class.java).clickUpToPro(CommonEncryptionUtils.getEncryptionMap(dataMap))
                .compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("clickUpToPro onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("clickUpToPro onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("clickUpToPro onNext is " + Gson().toJson(t))
                        questionData!!.isClickUp = !questionData!!.isClickUp
                        questionData!!.clickUpNum = questionData!!.clickUpNum + if (questionData!!.isClickUp) 1 else -1
                        setQuestionData()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("clickUpToPro onError is " + Gson().toJson(e))
                    }
                })
    }

    /**
     * Comment like for community posts through clickPostComment. The postId parameter receives
     * data.id from commentFavorable, and it is sent under "commentId".
     */
    private fun communityFavorable(postId: String, position: Int) {
        var dataMap = HashMap<String, Any>()
        dataMap["commentId"] = postId.toString()
        ServiceCreator.create(HomeApi::class.java).clickPostComment(CommonEncryptionUtils.getEncryptionMap(dataMap))
                .compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("clickPostComment is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("clickPostComment is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("clickPostComment onNext is " + Gson().toJson(t))
                        // 点赞成功，切换该评论的点赞状态
                        commentList!![position].isClickUp = !commentList!![position].isClickUp
                        detailCommentRecycleViewAdapter.data = commentList!!
                        detailCommentRecycleViewAdapter.notifyItemChanged(position)
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("clickPostComment onError is " + Gson().toJson(e))
                    }
                })
    }

    /**
     * Item like for a community post through clickUpToPost. The post's id is sent under the key
     * "commentId".
     */
    private fun communityFavorable(postId: Int) {
        var dataMap = HashMap<String, Any>()
        dataMap["commentId"] = postId.toString()
        ServiceCreator.create(HomeApi::class.java).clickUpToPost(CommonEncryptionUtils.getEncryptionMap(dataMap))
                .compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("clickUpToPost is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("clickUpToPost is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("clickUpToPost onNext is " + Gson().toJson(t))
                        communityListItemDataBean!!.isClickUp = !communityListItemDataBean!!.isClickUp
                        communityListItemDataBean!!.clickUpNum = communityListItemDataBean!!.clickUpNum + if (communityListItemDataBean!!.isClickUp) 1 else -1
                        // Redraws the counts, the icon and the listeners. No web page is involved
                        // for this type.
                        setCommunityData()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("clickUpToPost onError is " + Gson().toJson(e))
                    }
                })
    }

    /**
     * 资讯的分享
     */
    private fun consultShare(title: String, context: String, newsId: Int, shareNum: Int) {
        // The share dialog is shown, and the count request is sent right after without waiting for
        // the user's choice in the dialog. The counter moves only if that request succeeds.
        ShareDialog.Builder(activity, false)
                .setmShareTitle(title)
                .setmShareDescription(context)
                .setShareLogo(R.mipmap.icon_app_logo)
                .setmPictureType(2)
                .setmShareMinipath(Zsb.shareUrl)
                .show()

        // The item id is passed directly rather than in a map through getEncryptionMap.
        ServiceCreator.create(HomeApi::class.java).shareToNews(newsId)
                .compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("shareToNews onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("shareToNews onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("shareToNews onNext is " + Gson().toJson(t))
                        // shareNum is the value read at tap time. For example, 7 becomes 8 in both
                        // the bean and the label.
                        val newNum = shareNum + 1
                        consultData!!.shareNum = newNum
                        findViewById<TextView>(R.id.shareTextView).text = newNum.toString()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("shareToNews onError is " + Gson().toJson(e))
                    }
                })
    }

    /**
     * Reports a question share through shareToPro and bumps the counter on success. No share
     * dialog is opened.
     */
    private fun questionShare(id: Int, shareNum: Int) {
        ServiceCreator.create(HomeApi::class.java).shareToPro(id)
                .compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("shareToPro is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("shareToPro is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("shareToPro onNext is " + Gson().toJson(t))
                        val newNum = shareNum + 1
                        questionData!!.shareNum = newNum
                        findViewById<TextView>(R.id.shareTextView).text = newNum.toString()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("shareToPro onError is " + Gson().toJson(e))
                    }
                })
    }

    /**
     * Reports a community share through shareToPost and bumps the counter on success. As with
     * questions, no share dialog is opened.
     */
    private fun communityShare(id: Int, shareNum: Int) {
        ServiceCreator.create(HomeApi::class.java).shareToPost(id)
                .compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("shareToPost is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("shareToPost is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("shareToPost onNext is " + Gson().toJson(t))
                        val newNum = shareNum + 1
                        communityListItemDataBean!!.shareNum = newNum
                        findViewById<TextView>(R.id.shareTextView).text = newNum.toString()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("shareToPost onError is " + Gson().toJson(e))
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted after super.onDestroy. The event is built with no arguments, so it carries none
        // of the counts changed on this screen.
        EventBus.getDefault().post(UpdataDetialEvent())
    }
}
