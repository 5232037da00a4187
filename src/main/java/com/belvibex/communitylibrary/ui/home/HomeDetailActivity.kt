/*
 * Shows one news item, question or community post with its paged comment list, and lets the user
 * comment, reply, like, share, follow, report or delete. The caller sets type and the matching
 * data field (consultData, questionData or communityListItemDataBean) before onCreate, and each
 * branch reads that field with !!, so a missing one throws. onCreate runs initData, which requests
 * a comment page through HomeApi, then initView, which builds both adapters and fills the header
 * from the data field. commentList, page, isClickUp and isClickUpNum are shared state: network
 * callbacks change the list and counters, then give commentList back to the adapter and notify it.
 */
package com.belvibex.communitylibrary.ui.home

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.community.adapter.CommunityChildItemViewPictureRecycleViewAdapter
import com.belvibex.communitylibrary.ui.home.adapter.DetailCommentRecycleViewAdapter
import com.belvibex.communitylibrary.ui.home.model.Comment
import com.belvibex.communitylibrary.ui.home.model.CommentInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeConsultInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeQuestionCommunityInfoDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.ErrorHandle
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.CommuintyEven
import com.belvibex.runtimelibrary.model.CommunityListItemDataBean
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToast
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.runtimelibrary.util.dialog.ShareDialog
import com.google.gson.Gson
import com.prilanor.umeng.Platform
import com.prilanor.umeng.UmengShare
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zzhoujay.richtext.RichText

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_home_detail.*

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

/**
 * Acts as its own refresh and load-more listener for smartRefreshLayout. A pull-down resets page
 * to 1, and a pull-up requests whatever page the last successful load moved page to.
 */
class HomeDetailActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener {
    /**
     * Selects the content kind: TYPE_NEWS, TYPE_PROBLEM or TYPE_COMMUNITY. If it stays -1,
     * initView renders a community post and initData sends no request.
     */
    var type = -1
    var questionData: HomeQuestionCommunityInfoDataBean? = null
    var consultData: CommentInfoDataBean? = null
    var communityListItemDataBean: CommunityListItemDataBean? = null
    /**
     * Next comment page to request. It starts at 1 and each successful page load adds one, so
     * after the first load of up to 10 rows it is 2, and a load-more asks for page 2.
     */
    private var page = 1
    /**
     * Share count shown for news and questions; share() sets it to the count passed in plus one.
     */
    private var updataNum = 0
    /**
     * Like flag and like count of the displayed item, copied from the data field when the header
     * is filled. questionFavorable(Int) updates them in place instead of re-rendering the header.
     */
    private var isClickUp = false
    private var isClickUpNum = 0
    /**
     * Rows of the comment list. The adapter is created with this same list, and every callback
     * sets it again as the adapter's data before notifying.
     */
    private var commentList: ArrayList<Comment> = arrayListOf()
    /**
     * Image URLs for the community grid. setCommunityData points this at the post's imgUrl list
     * and gives it to the adapter.
     */
    private var pictureList = arrayListOf<String>()
    private lateinit var detailCommentRecycleViewAdapter: DetailCommentRecycleViewAdapter<Comment>
    private lateinit var pictureRecycleViewAdapter: CommunityChildItemViewPictureRecycleViewAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_detail)
        // initData runs before initView, so the first comment request goes out before the adapters
        // below are created. Its callbacks use detailCommentRecycleViewAdapter, which must be
        // initialized by the time they run.
        initData()
        initView()
    }

    private fun initView() {
        smartRefreshLayout.setOnLoadMoreListener(this)
        smartRefreshLayout.setOnRefreshListener(this)
        MyLog.Logd("HomeDetailActivity consultData is ${Gson().toJson(consultData)}")
        detailCommentRecycleViewAdapter = DetailCommentRecycleViewAdapter(
            this@HomeDetailActivity,
            commentList,
            InitViewItemClickListener(this@HomeDetailActivity)
        )
        commentRecycleView.adapter = detailCommentRecycleViewAdapter
        commentRecycleView.layoutManager = LinearLayoutManager(
            this@HomeDetailActivity,
            LinearLayoutManager.VERTICAL, false
        )
        // Nested scrolling is off for the comment list, so scroll gestures are not sent through it
        // as a nested child.
        commentRecycleView.isNestedScrollingEnabled = false
        initPictureRecycleView()
        // Any type other than TYPE_NEWS or TYPE_PROBLEM takes the else branch, so
        // communityListItemDataBean must be non-null in that case.
        when (type) {
            TYPE_NEWS -> {
                setConsultData()
            }
            TYPE_PROBLEM -> {
                setQuestionData()
            }
            else -> {
                setCommunityData()
            }
        }
        // The send button posts a top-level comment on the current item. Empty text is ignored,
        // and a type outside the three constants sends nothing. No commentId is passed, so each
        // post function takes its insert-at-top path. The box is cleared as soon as the request
        // starts, before any response arrives.
        commitTextView.setOnClickListener {
            hideSoftKeyboard()
            if (ll_post_details_write.text.toString().isNotEmpty()) {
                when (type) {
                    TYPE_NEWS -> {
                        postOneConsultComment(
                            ll_post_details_write.text.toString(),
                            consultData!!.id
                        )
                    }
                    TYPE_PROBLEM -> {
                        postOneQuestionComment(
                            ll_post_details_write.text.toString(),
                            questionData!!.id
                        )
                    }
                    TYPE_COMMUNITY -> {
                        postOneCommunityComment(
                            ll_post_details_write.text.toString(),
                            communityListItemDataBean!!.id
                        )
                    }
                }
                ll_post_details_write.setText(
                    Editable.Factory.getInstance()
                        .newEditable("")
                )
            }
        }
    }

    private fun initPictureRecycleView() {
        pictureRecycleViewAdapter = CommunityChildItemViewPictureRecycleViewAdapter(
            this@HomeDetailActivity,
            pictureList,
            PictureItemClickListener()
        )
        pictureRecycleView.adapter = pictureRecycleViewAdapter
        // A three-column vertical grid. Its adapter wraps pictureList, which stays empty until
        // setCommunityData fills it.
        pictureRecycleView.layoutManager = GridLayoutManager(
            pictureRecycleView.context, 3,
            LinearLayoutManager.VERTICAL, false
        )
    }

    /**
     * 社区回复或是评论
     */
    fun postOneCommunityComment(postContent: String, postId: Int, commentId: String = "", position: Int = -1) {
        // Posts a comment on a community post, or a reply when commentId is non-empty. For a
        // reply, position must index the parent in commentList, because success increments
        // commentList[position].commentNum; the default -1 fits only top-level posts. On a
        // top-level success the returned comment goes to index 0, then initData runs with page
        // already 1. That re-requests the first page, and its success clears and refills the list.
        val map = hashMapOf<String, String>()
        map["content"] = postContent
        map["postId"] = "$postId"
        if (commentId.isNotEmpty()) {
            map["commentId"] = commentId
        }
        ServiceCreator.create(HomeApi::class.java).commentToPost(map)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<Comment> {
                override fun onComplete() {
                    MyLog.Logd("commentToPost is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("commentToPost is onSubscribe")
                }

                override fun onNext(t: Comment) {
                    MyLog.Logd("commentToPost onNext is ${Gson().toJson(t)}")
                    page = 1
                    showToastOnUiThread("发表成功")
                    if (commentId.isNotEmpty()) {
                        //修改
                        commentList[position].commentNum = commentList[position].commentNum + 1
                        detailCommentRecycleViewAdapter.data = commentList
                        detailCommentRecycleViewAdapter.notifyItemChanged(position)
                    } else {
                            commentList.add(0, t)
                            detailCommentRecycleViewAdapter.data = commentList
                            detailCommentRecycleViewAdapter.notifyItemInserted(0)
                            // The range change after the insert rebinds the rows that moved down
                            // by one, so each is drawn with its new position.
                            detailCommentRecycleViewAdapter.notifyItemRangeChanged(0, commentList.size)
                        initData()
                    }
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("commentToPost onError is ${Gson().toJson(e)}")
                    try {
                        // Only a ServiceError whose errorCode is 5010 shows its message as a
                        // toast. Any other Throwable fails the cast, and the catch below only
                        // prints the stack trace, so nothing is shown.
                        if ((e as ErrorHandle.ServiceError).errorCode == 5010) {
                            showToastOnUiThread(e.message.toString())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
    }

    /**
     * 问答回复或是评论
     */
    fun postOneQuestionComment(postContent: String, id: Int, commentId: String = "", position: Int = -1) {
        // Same flow as postOneCommunityComment, but the item key is id and the endpoint is
        // problemcommentToNews. A top-level success inserts the returned comment at the top
        // without reloading the page.
        val map = HashMap<String, String>()
        map["content"] = postContent
        map["id"] = "$id"
        if (commentId.isNotEmpty()) {
            map["commentId"] = commentId
        }
        ServiceCreator.create(HomeApi::class.java).problemcommentToNews(map)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<Comment> {
                override fun onComplete() {
                    MyLog.Logd("problemcommentToNews is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("problemcommentToNews is onSubscribe")
                }

                override fun onNext(t: Comment) {
                    MyLog.Logd("problemcommentToNews onNext is ${Gson().toJson(t)}")
                    page = 1
                    showToastOnUiThread("发表成功")
                    if (commentId.isNotEmpty()) {
                        //修改
                        commentList[position].commentNum = commentList[position].commentNum + 1
                        detailCommentRecycleViewAdapter.data = commentList
                        detailCommentRecycleViewAdapter.notifyItemChanged(position)
                    } else {
                        commentList.add(0, t)
                        detailCommentRecycleViewAdapter.data = commentList
                        detailCommentRecycleViewAdapter.notifyItemInserted(0)
                        detailCommentRecycleViewAdapter.notifyItemRangeChanged(0, commentList.size)
                    }
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("problemcommentToNews onError is ${Gson().toJson(e)}")
                }
            })
    }

    /**
     * 资讯回复或是评论
     */
    fun postOneConsultComment(postContent: String, id: Int, commentId: String = "", position: Int = -1) {
        // News variant: sends content and id, plus commentId for a reply, to commentToNews. A
        // reply's success bumps the parent's commentNum at position; a top-level success inserts
        // at index 0 with no page reload.
        val map = HashMap<String, String>()
        map["content"] = postContent
        map["id"] = "$id"
        if (commentId.isNotEmpty()) {
            map["commentId"] = commentId
        }
        ServiceCreator.create(HomeApi::class.java).commentToNews(map)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<Comment> {
                override fun onComplete() {
                    MyLog.Logd("commentToNews is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("commentToNews is onSubscribe")
                }

                override fun onNext(t: Comment) {
                    MyLog.Logd("commentToNews onNext is ${Gson().toJson(t)}")
                    page = 1
                    showToastOnUiThread("发表成功")
                    if (commentId.isNotEmpty()) {
                        //修改
                        commentList[position].commentNum = commentList[position].commentNum + 1
                        detailCommentRecycleViewAdapter.data = commentList
                        detailCommentRecycleViewAdapter.notifyItemChanged(position)
                    } else {
                        commentList.add(0, t)
                        detailCommentRecycleViewAdapter.data = commentList
                        detailCommentRecycleViewAdapter.notifyItemInserted(0)
                        detailCommentRecycleViewAdapter.notifyItemRangeChanged(0, commentList.size)
                    }
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("commentToNews onError is ${Gson().toJson(e)}")
                }
            })
    }

    /**
     * Sets the toolbar title from type. initData calls this on every load, so after a refresh or
     * load-more this title replaces the one set by setConsultData, setQuestionData or
     * setCommunityData during initView.
     */
    private fun changeTitle() {
        when (type) {
            TYPE_PROBLEM -> {
                toolbarCustomToolBar.setCustomTitle("问题详情")
            }
            TYPE_NEWS -> {
                toolbarCustomToolBar.setCustomTitle("资讯详情")
            }
            TYPE_COMMUNITY -> {
                toolbarCustomToolBar.setCustomTitle("问答详情")
            }
        }
    }

    /**
     * Requests one comment page for the current item. type picks the endpoint and key (id for news
     * and questions, postId for community posts), page is the current page, and rows is fixed at
     * 10. The map goes through CommonEncryptionUtils.getEncryptionMap before sending. On success,
     * page 1 replaces the list and later pages are appended, then page moves on. Success and
     * failure both end any running refresh or load-more on smartRefreshLayout.
     */
    private fun initData() {
        changeTitle()
        when (type) {
            TYPE_PROBLEM -> {
                //拉取评论
                val map = hashMapOf<String, Any>()
                map["id"] = "${questionData!!.id}"
                map["page"] = "$page"
                map["rows"] = "10"
                ServiceCreator.create(HomeApi::class.java).getProInfo(CommonEncryptionUtils.getEncryptionMap(map))
                    .compose(RetrofitUtils.transformer())
                    .subscribe(object : Observer<HomeConsultInfoDataBean> {
                        override fun onComplete() {
                            MyLog.Logd("getProInfo is onComplete")
                        }

                        override fun onSubscribe(d: Disposable) {
                            MyLog.Logd("getProInfo is onSubscribe")
                        }

                        override fun onNext(t: HomeConsultInfoDataBean) {
                            // Example: after a refresh page is 1, so the list is cleared, the
                            // returned rows are added and page becomes 2. A load-more then
                            // requests page 2 and appends its rows.
                            if (page == 1) {
                                commentList.clear()
                            }
                            page++
                            MyLog.Logd("getProInfo onNext is ${Gson().toJson(t)}")
                            // The list is made visible on every success, even when t.list is
                            // empty.
                            commentRecycleView.visibility = View.VISIBLE
                            commentList.addAll(t.list)
                            detailCommentRecycleViewAdapter.data = commentList
                            detailCommentRecycleViewAdapter.notifyDataSetChanged()
                            // Only a refresh or load-more that is actually running gets finished,
                            // since initData is also called after posting, deleting and sharing,
                            // when none is running.
                            if (smartRefreshLayout.isRefreshing) {
                                smartRefreshLayout.finishRefresh()
                            }
                            if (smartRefreshLayout.isLoading) {
                                smartRefreshLayout.finishLoadMore()
                            }
                        }

                        override fun onError(e: Throwable) {
                            MyLog.Logd("getProInfo onError is ${Gson().toJson(e)}")
                            // An error ends the gesture as failed, and load-more stays on.
                            if (smartRefreshLayout.isRefreshing) {
                                smartRefreshLayout.finishRefresh(false)
                            }
                            if (smartRefreshLayout.isLoading) {
                                smartRefreshLayout.finishLoadMore(false)
                            }
                        }
                    })
            }
            TYPE_NEWS -> {
                //拉取评论
                val map = hashMapOf<String, Any>()
                map["id"] = "${consultData!!.id}"
                map["page"] = "$page"
                map["rows"] = "10"
                ServiceCreator.create(HomeApi::class.java).getNewsInfo(CommonEncryptionUtils.getEncryptionMap(map))
                    .compose(RetrofitUtils.transformer())
                    .subscribe(object : Observer<HomeConsultInfoDataBean> {
                        override fun onComplete() {
                            MyLog.Logd("getNewsInfo is onComplete")
                        }

                        override fun onSubscribe(d: Disposable) {
                            MyLog.Logd("getNewsInfo is onSubscribe")
                        }

                        override fun onNext(t: HomeConsultInfoDataBean) {
                            MyLog.Logd("getNewsInfo onNext is ${Gson().toJson(t)}")
                            if (page == 1) {
                                commentList.clear()
                            }
                            page++
                            commentRecycleView.visibility = View.VISIBLE
                            commentList.addAll(t.list)
                            detailCommentRecycleViewAdapter.data = commentList
                            detailCommentRecycleViewAdapter.notifyDataSetChanged()
                            if (smartRefreshLayout.isRefreshing) {
                                smartRefreshLayout.finishRefresh()
                            }
                            if (smartRefreshLayout.isLoading) {
                                smartRefreshLayout.finishLoadMore()
                            }
                        }

                        override fun onError(e: Throwable) {
                            MyLog.Logd("getNewsInfo onError is ${Gson().toJson(e)}")
                            if (smartRefreshLayout.isRefreshing) {
                                smartRefreshLayout.finishRefresh(false)
                            }
                            if (smartRefreshLayout.isLoading) {
                                smartRefreshLayout.finishLoadMore(false)
                            }
                        }
                    })
            }
            TYPE_COMMUNITY -> {
                //拉取评论
                val map = hashMapOf<String, Any>()
                map["postId"] = "${communityListItemDataBean!!.id}"
                map["page"] = "$page"
                map["rows"] = "10"
                ServiceCreator.create(HomeApi::class.java).getPostInfo(CommonEncryptionUtils.getEncryptionMap(map))
                    .compose(RetrofitUtils.transformer())
                    .subscribe(object : Observer<HomeConsultInfoDataBean> {
                        override fun onComplete() {
                            MyLog.Logd("getNewsInfo is onComplete")
                        }

                        override fun onSubscribe(d: Disposable) {
                            MyLog.Logd("getNewsInfo is onSubscribe")
                        }

                        // This branch moves page forward only after the list and refresh state are
                        // updated; the effect on page is the same as in the other two branches.
                        override fun onNext(t: HomeConsultInfoDataBean) {
                            if (page == 1) {
                                commentList.clear()
                            }
                            MyLog.Logd("getNewsInfo onNext is ${Gson().toJson(t)}")
                            commentRecycleView.visibility = View.VISIBLE
                            commentList.addAll(t.list)
                            detailCommentRecycleViewAdapter.data = commentList
                            detailCommentRecycleViewAdapter.notifyDataSetChanged()
                            if (smartRefreshLayout.isRefreshing) {
                                smartRefreshLayout.finishRefresh()
                            }
                            if (smartRefreshLayout.isLoading) {
                                smartRefreshLayout.finishLoadMore()
                            }
                            page++
                        }

                        override fun onError(e: Throwable) {
                            MyLog.Logd("getNewsInfo onError is ${Gson().toJson(e)}")
                            // When the first page fails, rows already shown are dropped, so a
                            // failed refresh leaves an empty list instead of old comments.
                            // Failures on later pages keep the rows already loaded.
                            if (page==1) {
                                if (commentList.size>0) {
                                    commentList.clear()
                                }
                                detailCommentRecycleViewAdapter.data = commentList
                                detailCommentRecycleViewAdapter.notifyDataSetChanged()
                            }
                            if (smartRefreshLayout.isRefreshing) {
                                smartRefreshLayout.finishRefresh(false)
                            }
                            if (smartRefreshLayout.isLoading) {
                                smartRefreshLayout.finishLoadMore(false)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Fills the header from consultData and binds the like and share buttons.
     * consultFavorable(Int) calls this again after toggling the like, so the whole header is
     * rebuilt from consultData, including the rich-text content and the listeners. The view count
     * is capped for display: readNum 150 shows as 99+, while 42 shows as 42.
     */
    private fun setConsultData() {
        likeTextView.visibility = View.VISIBLE
        ivMenu.visibility = View.GONE
        toolbarCustomToolBar.setCustomTitle("咨询详情")
        titleTextView.text = consultData!!.newsTitle
        timeTextView.text = "${consultData!!.createTime}   |   ${consultData!!.readNum}次浏览"
        // RichText renders the HTML in newsContent into contentTextView.
        RichText.fromHtml(consultData!!.newsContent).bind(this).into(contentTextView)
        updataNum = consultData!!.shareNum
        shareTextView.text = "${updataNum}"
        messageTextView.text = "${consultData!!.commentNum}"
        isClickUp = consultData!!.isClickUp
        isClickUpNum = consultData!!.clickUpNum
        favorableTextView.text = "${isClickUpNum}"
        if (consultData!!.clickUpNum > 0) {
        }
        if (consultData!!.readNum > 99) {
            likeTextView.text = "99+"
        } else {
            likeTextView.text = "${consultData!!.readNum}"
        }
        favorableTextView.setOnClickListener {
            //资讯点赞
            consultFavorable(consultData!!.id)
        }
        shareTextView.setOnClickListener {
            //资讯分享
            consultShare(
                consultData!!.newsTitle,
                consultData!!.newsContent,
                consultData!!.id,
                consultData!!.shareNum
            )
        }
        // When not liked, the layout's default icon is put back.
        if (isClickUp) {
            clickUp()
        } else {
            unClickUp()
        }
    }

    /**
     * Question header. Unlike the news and community versions, it sets the liked icon only when
     * isClickUp is true and shows readNum with no 99+ cap. A like change does not come back
     * through here; questionFavorable(Int) updates the counter and icon directly.
     */
    private fun setQuestionData() {
        toolbarCustomToolBar.setCustomTitle("问题详情")
        titleTextView.text = questionData!!.topic
        timeTextView.text = "${questionData!!.createTime}   |   ${questionData!!.readNum}次浏览"
        RichText.fromHtml(questionData!!.content).bind(this).into(contentTextView)
        updataNum = questionData!!.shareNum
        shareTextView.text = "${updataNum}"
        messageTextView.text = "${questionData!!.commentNum}"
        isClickUpNum = questionData!!.clickUpNum
        isClickUp = questionData!!.isClickUp
        favorableTextView.text = "${isClickUpNum}"
        likeTextView.text = "${questionData!!.readNum}"
        favorableTextView.setOnClickListener {
            //问题点赞
            questionFavorable(questionData!!.id)
        }
        shareTextView.setOnClickListener {
            //问题分享
            questionShare(
                questionData!!.topic,
                questionData!!.content,
                questionData!!.id,
                questionData!!.shareNum
            )
        }
        if (isClickUp) {
            clickUp()
        }
    }

    /**
     * Shows the liked icon on the left of the like text. setCompoundDrawablesWithIntrinsicBounds
     * sizes it from the drawable's own bounds.
     */
    private fun clickUp() {
        val drawable: Drawable = resources.getDrawable(R.mipmap.favorable_icon)
        favorableTextView.setCompoundDrawablesWithIntrinsicBounds(
            drawable,
            null, null, null
        )
    }

    /** Puts the layout's unliked icon back on the left of the like text. */
    private fun unClickUp() {
        favorableTextView.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.mipmap.home_unfavorable_icon), null, null, null)
    }

    /**
     * Community header: author avatar cropped to a circle, nickname, follow button, menu, title,
     * content, counters, images and optional video. communityFavorable(Int) calls this again after
     * toggling the like, so all of it is rebuilt from communityListItemDataBean.
     */
    private fun setCommunityData() {
        toolbarCustomToolBar.setCustomTitle("社区详情")
        likeTextView.visibility = View.GONE
        ivMenu.visibility = View.VISIBLE
        Glide.with(this).load(communityListItemDataBean!!.photoUrl)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(ivPic)
        tvTeacher.text = communityListItemDataBean!!.nickName
        // The follow button is hidden when the post's userId equals the signed-in user's id.
        // Zsb.uersId is turned into a string and parsed as an Int for the comparison.
        if (Zsb.uersId.toString().toInt() == communityListItemDataBean!!.userId) {
            communityListItemFollowerTextView.visibility = View.GONE
        } else {
            communityListItemFollowerTextView.visibility = View.VISIBLE
        }
        if (communityListItemDataBean!!.isAttention) {
            communityListItemFollowerTextView.text = "已关注"
        } else {
            communityListItemFollowerTextView.text = "关注"
        }
        ivMenu.setOnClickListener { showPopupWindow(ivMenu) }
        titleTextView.text = communityListItemDataBean!!.articleTitle
        timeTextView.text =
            "${communityListItemDataBean!!.createTime}   |   ${communityListItemDataBean!!.readNum}次浏览"
        RichText.fromHtml(communityListItemDataBean!!.articleContent).bind(this)
            .into(contentTextView)
        shareTextView.text = "${communityListItemDataBean!!.shareNum}"
        messageTextView.text = "${communityListItemDataBean!!.commentNum}"
        isClickUp = communityListItemDataBean!!.isClickUp
        isClickUpNum = communityListItemDataBean!!.clickUpNum
        favorableTextView.text = "${isClickUpNum}"
        likeTextView.text = "${communityListItemDataBean!!.readNum}"
        communityListItemFollowerTextView.setOnClickListener {
            //社区关注
            communityFollower(communityListItemDataBean!!, communityListItemFollowerTextView)
        }
        favorableTextView.setOnClickListener {
            //社区点赞
            communityFavorable(communityListItemDataBean!!.id)
        }
        shareTextView.setOnClickListener {
            //社区分享
            communityShare(
                communityListItemDataBean!!.articleTitle,
                communityListItemDataBean!!.articleContent,
                communityListItemDataBean!!.id,
                communityListItemDataBean!!.shareNum
            )
        }
        if (isClickUp) {
            clickUp()
        } else {
            unClickUp()
        }
        // A null or empty imgUrl hides the grid. Otherwise pictureList points at the post's list
        // and the adapter is given it.
        if (communityListItemDataBean!!.imgUrl != null && communityListItemDataBean!!.imgUrl!!.size > 0) {
            pictureList = communityListItemDataBean!!.imgUrl!!
            pictureRecycleView.visibility = View.VISIBLE
            pictureRecycleViewAdapter.data = pictureList
            pictureRecycleViewAdapter.notifyDataSetChanged()
        } else {
            pictureRecycleView.visibility = View.GONE
        }
        // A non-empty videoUrl shows the cover from videoFirstImg. Tapping the play image opens
        // the player route with url and title extras.
        if (communityListItemDataBean!!.videoUrl.isNotEmpty()) {
            videoRelativeLayout.visibility = View.VISIBLE
            Glide.with(this).load(communityListItemDataBean!!.videoFirstImg)
                .into(videoCoverImageView)
            playerImageView.setOnClickListener {
                ARouter.getInstance().build("/runtimelibrary/simpleplayeractivity")
                    .withString("url", communityListItemDataBean!!.videoUrl)
                    .withString("title", communityListItemDataBean!!.articleTitle).navigation()
            }
        } else {
            videoRelativeLayout.visibility = View.GONE
        }
    }

    /**
     * Builds the overflow menu for a community post. A post whose type is 1 offers only the report
     * action. For other posts, the author sees only delete and everyone else sees only report. The
     * window is created focusable (the last constructor argument is true) and shown below the
     * anchor with a vertical offset.
     */
    private fun showPopupWindow(anchor: View) {
        val contentView = LayoutInflater.from(this).inflate(
            R.layout.pop_layout_menu,
            null
        )
        val window = PopupWindow(contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val tvDelete = contentView.findViewById<ImageView>(R.id.tvDelete)
        val ivFeedBack = contentView.findViewById<ImageView>(R.id.ivFeedBack)
        if (communityListItemDataBean!!.type == 1) {
            ivFeedBack.visibility = View.VISIBLE
            tvDelete.visibility = View.GONE
            // Report dismisses the popup first. If the user is logged in, it opens the report
            // screen with the post id and commentarticleType 1; if not, it shows the login prompt.
            ivFeedBack.setOnClickListener {
                if (window != null && window.isShowing) {
                    window.dismiss()
                }
                if (Zsb.isLogin()) {
                    ARouter.getInstance().build("/communitylibrary/tipoffactivity")
                        .withInt("articleId", communityListItemDataBean!!.id)
                        .withInt("commentarticleType", 1).navigation()
                } else {
                    LoginUtil.showLoginTip()
                }
            }
        } else {
            if (communityListItemDataBean!!.userId == Zsb.uersId.toString().toInt()) {
                ivFeedBack.visibility = View.GONE
                tvDelete.visibility = View.VISIBLE
                // Deleting is handled by PopupDeleteClickListener, which is given this activity
                // and the window.
                tvDelete.setOnClickListener(PopupDeleteClickListener(this, window))
            } else {
                ivFeedBack.visibility = View.VISIBLE
                tvDelete.visibility = View.GONE
                ivFeedBack.setOnClickListener {
                    if (window != null && window.isShowing) {
                        window.dismiss()
                    }
                    if (Zsb.isLogin()) {
                        ARouter.getInstance().build("/communitylibrary/tipoffactivity")
                            .withInt("articleId", communityListItemDataBean!!.id)
                            .withInt("commentarticleType", 1).navigation()
                    } else {
                        LoginUtil.showLoginTip()
                    }
                }
            }
        }
        // setTouchInterceptor lets PopupTouchInterceptor see touch events sent to the window
        // before it handles them.
        window.isTouchable = true
        window.setTouchInterceptor(PopupTouchInterceptor)
        window.showAsDropDown(anchor, 0, -260)
    }

    /**
     * Deletes the current community post by articleId through Api.deleteArticle. On success the
     * activity finishes and a CommuintyEven is posted on the default EventBus. A failure whose
     * message equals the login-required text shows that text as a toast; other failures are only
     * logged.
     */
    fun delete() {
        val map = hashMapOf<String, Any>()
        map["articleId"] = communityListItemDataBean!!.id.toString()

        ServiceCreator.create(Api::class.java).deleteArticle(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("attentionUser is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("attentionUser is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("attentionUser onNext is ${Gson().toJson(t)}")
                        finish()
                        EventBus.getDefault().post(CommuintyEven())
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("attentionUser onError is ${Gson().toJson(e)}")
                        if ("请先登录" == e.message) {
                            showToast("请先登录")
                        }
                    }
                })
    }

    /**
     * Deletes one comment by its id. position is unused: success resets page to 1 and reloads the
     * first page, which replaces the whole list instead of removing one row.
     */
    fun deleteCommuint(@Suppress("UNUSED_PARAMETER")position: Int, comment: Comment) {
        val map = hashMapOf<String, Any>()
        map["commentId"] = comment.id.toString()

        ServiceCreator.create(Api::class.java).communityDelComment(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("attentionUser is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("attentionUser is onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("attentionUser onNext is ${Gson().toJson(t)}")
                        page = 1
                        initData()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("attentionUser onError is ${Gson().toJson(e)}")
                        if ("请先登录" == e.message) {
                            showToast("请先登录")
                        }
                    }
                })
    }

    /**
     * Sends the post author's userId as mainUserId to attentionUser. The result goes to
     * AttentionSubscriber, which is given the post data and the follow TextView.
     */
    private fun communityFollower(communityListItemDataBean: CommunityListItemDataBean, tvisAttention: TextView) {
        val map = hashMapOf<String, Any>()
        map["mainUserId"] = communityListItemDataBean.userId.toString()

        ServiceCreator.create(HomeApi::class.java).attentionUser(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(AttentionSubscriber(communityListItemDataBean, tvisAttention))
    }

    /**
     * Sends a comment like to the endpoint for the current type. Each target is the two-argument
     * (String, Int) overload, not the item-level one that takes an Int. position must index
     * commentList, since each success path updates commentList[position].
     */
    fun commentFavorable(commentId: String, position: Int) {
        when (type) {
            TYPE_NEWS -> {
                consultFavorable(commentId, position)
            }
            TYPE_PROBLEM -> {
                questionFavorable(commentId, position)
            }
            TYPE_COMMUNITY -> {
                communityFavorable(commentId, position)
            }
        }
    }

    /**
     * 资讯评论点赞
     */
    private fun consultFavorable(commentId: String, position: Int) {
        val map = hashMapOf<String, Any>()
        map["commentId"] = commentId
        ServiceCreator.create(HomeApi::class.java).clickNewsComment(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("clickNewsComment onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("clickNewsComment onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("clickNewsComment onNext is ${Gson().toJson(t)}")
                    // On success the comment's flag flips and its count follows it. Example: a
                    // comment not yet liked with clickUpNum 5 becomes liked with 6, and a second
                    // success brings it back to 5. Only that row is redrawn.
                    commentList[position].isClickUp = !commentList[position].isClickUp
                    commentList[position].clickUpNum = commentList[position].clickUpNum + if (commentList[position].isClickUp) 1 else -1
                    detailCommentRecycleViewAdapter.data = commentList
                    detailCommentRecycleViewAdapter.notifyItemChanged(position)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("clickNewsComment onError is ${Gson().toJson(e)}")
                }
            })
    }

    /**
     * 资讯点赞
     */
    private fun consultFavorable(newsId: Int) {
        // Toggles the like on the news item itself. Local state changes only after the server
        // accepts, then setConsultData redraws the header from consultData.
        val map = hashMapOf<String, Any>()
        map["id"] = newsId.toString()
        ServiceCreator.create(HomeApi::class.java).clickUpToNews(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("clickUpToNews onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("clickUpToNews onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("clickUpToNews onNext is ${Gson().toJson(t)}")
                    consultData!!.isClickUp = !consultData!!.isClickUp
                    consultData!!.clickUpNum = consultData!!.clickUpNum + if (consultData!!.isClickUp) 1 else -1
                    setConsultData()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("clickUpToNews onError is ${Gson().toJson(e)}")
                    if ("请先登录" == e.message) {
                        showToast("请先登录")
                    }
                }
            })
    }

    /**
     * Question comment like: on success only the row's isClickUp flips, and that row is redrawn.
     */
    private fun questionFavorable(commentId: String, position: Int) {
        val map = hashMapOf<String, Any>()
        map["commentId"] = commentId
        ServiceCreator.create(HomeApi::class.java).problemclickNewsComment(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("problemclickNewsComment onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("problemclickNewsComment onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("problemclickNewsComment onNext is ${Gson().toJson(t)}")
                    commentList[position].isClickUp = !commentList[position].isClickUp
                    detailCommentRecycleViewAdapter.data = commentList
                    detailCommentRecycleViewAdapter.notifyItemChanged(position)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("problemclickNewsComment onError is ${Gson().toJson(e)}")
                }
            })
    }

    /**
     * 问题点赞
     */
    private fun questionFavorable(questionIds: Int) {
        // Item-level like for a question. Success flips questionData.isClickUp, copies it into
        // isClickUp, moves isClickUpNum by one in the same direction, and updates the text and
        // icon directly without calling setQuestionData.
        val map = hashMapOf<String, Any>()
        map["id"] = questionIds.toString()
        ServiceCreator.create(HomeApi::class.java).clickUpToPro(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("clickUpToPro onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("clickUpToPro onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("clickUpToPro onNext is ${Gson().toJson(t)}")
                    questionData!!.isClickUp = !questionData!!.isClickUp
                    isClickUp = questionData!!.isClickUp
                    // Example: not liked with 12 likes; after success isClickUp is true and
                    // isClickUpNum is 13.
                    isClickUpNum = isClickUpNum + if (isClickUp) 1 else -1
                    favorableTextView.text = "${isClickUpNum}"
                    if (isClickUp) clickUp() else unClickUp()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("clickUpToPro onError is ${Gson().toJson(e)}")
                    if ("请先登录" == e.message) {
                        showToast("请先登录")
                    }
                }
            })
    }

    /**
     * 社区评论点赞
     */
    private fun communityFavorable(postId: String, position: Int) {
        // The postId parameter holds the comment's id here and is sent as commentId to
        // clickPostComment. Success toggles the row's flag and count the same way as for news
        // comments.
        val map = hashMapOf<String, Any>()
        map["commentId"] = postId
        ServiceCreator.create(HomeApi::class.java).clickPostComment(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("clickPostComment is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("clickPostComment is onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("clickPostComment onNext is ${Gson().toJson(t)}")
                    commentList[position].isClickUp = !commentList[position].isClickUp
                    commentList[position].clickUpNum = commentList[position].clickUpNum + if (commentList[position].isClickUp) 1 else -1
                    detailCommentRecycleViewAdapter.data = commentList
                    detailCommentRecycleViewAdapter.notifyItemChanged(position)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("clickPostComment onError is ${Gson().toJson(e)}")
                    if ("请先登录" == e.message) {
                        showToast("请先登录")
                    }
                }
            })
    }

    /**
     * 社区点赞
     */
    private fun communityFavorable(postId: Int) {
        // Post-level like. Success toggles the flag and moves clickUpNum on
        // communityListItemDataBean, then setCommunityData rebuilds the header from it.
        val map = hashMapOf<String, Any>()
        map["postId"] = postId.toString()
        ServiceCreator.create(HomeApi::class.java).clickUpToPost(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("clickUpToPost is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("clickUpToPost is onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("clickUpToPost onNext is ${Gson().toJson(t)}")
                    communityListItemDataBean!!.isClickUp = !communityListItemDataBean!!.isClickUp
                    communityListItemDataBean!!.clickUpNum =
                        communityListItemDataBean!!.clickUpNum + if (communityListItemDataBean!!.isClickUp) 1 else -1
                    setCommunityData()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("clickUpToPost onError is ${Gson().toJson(e)}")
                    if ("请先登录" == e.message) {
                        showToast("请先登录")
                    }
                }
            })
    }

    /**
     * 资讯分享
     */
    private fun consultShare(title: String, content: String, i: Int, num: Int) {
        // Opens the share dialog for a news item. Only onSucceed reports the share to the server,
        // through share(); error and cancel are only logged.
        ShareDialog.Builder(activity)
            .setShareTitle(title)
            .setShareDescription(content)
            .setShareLogo(R.mipmap.icon_app_logo)
            .setShareUrl(Zsb.shareUrl)
            .setShareUrl()
            .setListener(object : UmengShare.OnShareListener {
                override fun onSucceed(platform: Platform) {
                    MyLog.Logd("分享 onSucceed")
                    share(i, num)
                }

                override fun onError(platform: Platform, t: Throwable) {
                    MyLog.Logd("分享 onError")
                }

                override fun onCancel(platform: Platform) {
                    MyLog.Logd("分享 onCancel")
                }
            })
            .show()
    }

    /**
     * Reports a news share by id through shareToNews. On success the shown count becomes num plus
     * one, where num is the count captured when the button was tapped: with shareNum 7 it shows 8.
     * initData then runs with page unchanged, so it requests the same page a load-more would.
     */
    private fun share(i: Int, num: Int) {
        ServiceCreator.create(HomeApi::class.java).shareToNews(i)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("shareToNews onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("shareToNews onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("shareToNews onNext is ${Gson().toJson(t)}")
                    updataNum = num + 1
                    shareTextView.text = "${updataNum}"
                    initData()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("shareToNews onError is ${Gson().toJson(e)}")
                }
            })
    }

    /**
     * 问题分享
     */
    private fun questionShare(title: String, content: String, i: Int, num: Int) {
        // Same dialog setup as consultShare. The share result goes to UmengShareListener, which is
        // built with this activity, the question id and its share count.
        ShareDialog.Builder(activity)
            .setShareTitle(title)
            .setShareDescription(content)
            .setShareLogo(R.mipmap.icon_app_logo)
            .setShareUrl(Zsb.shareUrl)
            .setShareUrl()
            .setListener(UmengShareListener(this, i, num))
            .show()
    }

    /**
     * 社区分享
     */
    private fun communityShare(title: String, content: String, i: Int, num: Int) {
        // Community posts use the builder with false as its second argument, picture type 2 and
        // Zsb.shareUrl as the mini path. The shareToPost request is sent right after show()
        // without waiting for any share result, so the count is reported as soon as the dialog
        // opens.
        ShareDialog.Builder(activity, false)
            .setmShareTitle(title)
            .setmShareDescription(content)
            .setShareLogo(R.mipmap.icon_app_logo)
            .setmPictureType(2)
            .setmShareMinipath(Zsb.shareUrl)
            .show()
        ServiceCreator.create(HomeApi::class.java).shareToPost(i)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("shareToPost is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("shareToPost is onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("shareToPost onNext is ${Gson().toJson(t)}")
                    // The shown count is num plus one; communityListItemDataBean.shareNum itself
                    // is not changed here.
                    shareTextView.text = "${num + 1}"
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("shareToPost onError is ${Gson().toJson(e)}")
                }
            })
    }

    /**
     * The values of type. initView falls back to the community layout for any other value, but the
     * posting, loading and title code acts only on these three.
     */
    companion object {
        const val TYPE_COMMUNITY = 3//社区
        const val TYPE_NEWS = 1//资讯
        const val TYPE_PROBLEM = 2//问题
    }

    /**
     * Load-more requests the page left in page by the last successful load. After a failure page
     * is unchanged, so the next pull asks for the same page again.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        initData()
    }

    /**
     * Refresh resets to page 1, so the success path clears commentList before adding the new rows.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        initData()
    }
}
