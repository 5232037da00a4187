/*
 * Shows a bottom popup with one parent comment at the top and its replies in a list, loading the
 * replies from one of three back-end endpoints chosen by `type`. `onCreate` runs `initData` before
 * `initView`. `initData` starts the reply request, and `initView` fills the header from `data`,
 * builds the adapter over `commentList`, and wires the toolbar, the row actions and the submit
 * button. A reply response replaces `commentList` and rebinds the adapter. A like response flips
 * `isClickUp` on one row, and the post helpers insert a new comment at index 0. Submitted text is
 * not sent from here: it goes to `itemChildClickListener` and the popup closes.
 */
package com.belvibex.communitylibrary.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.home.adapter.DetailCommentRecycleViewAdapter
import com.belvibex.communitylibrary.ui.home.model.Comment
import com.belvibex.communitylibrary.ui.home.model.HomeConsultInfoDataBean
import com.belvibex.runtimelibrary.common.OnClickListener
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.belvibex.runtimelibrary.widget.NoPasteEditText
import com.google.gson.Gson
import com.lxj.xpopup.core.BottomPopupView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import md5.CommonEncryptionUtils

class CommentDialog : BottomPopupView{

    /**
     * Assigned in `initView`, but written by every network callback below, so it has to exist
     * before the first response is delivered.
     */
    private lateinit var detailCommentRecycleViewAdapter: DetailCommentRecycleViewAdapter<Comment>
    /**
     * Rows shown in the list. A reply response replaces the whole list, while like and post
     * callbacks change it in place. Every `position` used below is an index into this list.
     */
    private var commentList: ArrayList<Comment>? = ArrayList<Comment>()
    /**
     * Picks the endpoint family in `initData` and `commentFavorable`, and is forwarded as
     * `commentType` when a row is reported. The default of -1 matches no branch, so no request is
     * made for it.
     */
    private var type : Int =-1
    private var commentParentId : Int =-1
    /**
     * Parent comment whose `id` keys the reply request and whose fields fill the header.
     * `initView` and `initData` read it during `onCreate`, and only the second constructor assigns
     * it.
     */
    private lateinit var data: Comment
    /**
     * Kept as an `Activity` rather than a plain `Context` because `hideSoftKeyboard` needs
     * `currentFocus`. The adapter and the layout manager are also built from it.
     */
    private lateinit var acticityContext: Activity
    /**
     * Receives the typed text when the user submits; only the second constructor assigns it.
     */
    private lateinit var itemChildClickListener: OnItemViewClickListener<String>


    /**
     *         //1资讯2问答3社群
     */
    constructor(context: Activity, type : Int, commentParentId : Int) : super(context) {
        acticityContext = context
        this.type = type
        this.commentParentId = commentParentId
    }

    /**
     * Form that carries everything `onCreate` reads: the header comment, the endpoint `type`, and
     * the receiver for submitted text.
     */
    constructor(context: Activity, type : Int, data: Comment, itemChildClickListener: OnItemViewClickListener<String>) : super(context) {
        acticityContext = context
        this.type = type
        this.data = data
        this.itemChildClickListener = itemChildClickListener
    }

    /**
     * `BottomPopupView` inflates this layout, and every `findViewById` in `initView` and the click
     * handler depends on the ids in it.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_comment_layout
    }

    /**
     * The reply request is started before the adapter is created. The response callbacks
     * dereference the adapter, so they depend on `initView` having finished by the time a response
     * is delivered.
     */
    override fun onCreate() { // 弹窗被创建的时候回调
        super.onCreate()
        initData()
        initView()
    }


    /**
     * Binds the header and list views, creates the adapter, and wires the close, like, report and
     * submit actions.
     */
    private fun initView(){
        Glide.with(context)
            .load(data.photoUrl)
            .into(findViewById<ImageView>(R.id.userAvatarImageView))
        findViewById<TextView>(R.id.userNameTextView).text = data.nickName
        findViewById<TextView>(R.id.contentTextView).text = data.content
        findViewById<TextView>(R.id.dateTextView).text = data.recordTime
        // Reply count label: for example, a `commentNum` of 5 shows as "5回复".
        findViewById<TextView>(R.id.replyTextView).text = "${data.commentNum}回复"

        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setShow(true,false)
        // The toolbar's left button only closes the popup; no state is saved.
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setLeftClickListener(object: com.belvibex.runtimelibrary.common.OnClickListener<String>{
            override fun onClick(data: String) {
                dismiss()
            }
        })
        // The adapter starts on the current `commentList`, which is empty until a reply response
        // arrives. Row click codes: 1 likes the row at `position`, 3 opens the report screen, and
        // any other code is ignored.
        detailCommentRecycleViewAdapter = DetailCommentRecycleViewAdapter(acticityContext,commentList!!,object :OnItemViewClickListener<Comment> {
            override fun onItemViewClick(type: Int, position: Int, data: Comment) {
                when(type){
                    1 -> commentFavorable(data.id,position)
                    3 -> {
                        // The report screen receives the row id, a fixed `commentarticleType` of
                        // 2, and this dialog's `type` as `commentType`.
                        ARouter.getInstance().build("/communitylibrary/tipoffactivity")
                            .withString("commentId",data.id)
                            .withInt("commentarticleType",2)
                            .withInt("commentType",this@CommentDialog.type)
                            .navigation()
                    }
                }
            }

        })
        // Plain vertical list, not reversed, so index 0 (where new posts are inserted) sits at the
        // top.
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = detailCommentRecycleViewAdapter
            layoutManager = LinearLayoutManager(acticityContext, LinearLayoutManager.VERTICAL, false)
        }
        findViewById<TextView>(R.id.commitTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                hideSoftKeyboard()
                // If the input is empty, the keyboard is still hidden, but the listener is not
                // called and the popup stays open.
                if (findViewById<NoPasteEditText>(R.id.ll_post_details_write).text.toString().length > 0){
                    // Passes code 0 with the raw text to the listener, then closes the popup.
                    itemChildClickListener.onItemViewClick(0,findViewById<NoPasteEditText>(R.id.ll_post_details_write).text.toString())
                    dismiss()
                }
            }

        })
    }

    /**
     * Sends one reply request for `data.id`, choosing the endpoint by `type`. All three branches
     * handle the response the same way.
     */
    private fun initData(){
        when(type){
            1 -> {
                var api = ServiceCreator.create(HomeApi::class.java)
                // Type 1 passes page 1, a page size of 100 and the comment id as plain arguments,
                // not through the encryption map the other branches use.
                api.consultCommentInfo(1,100,data.id)
                    .compose(RetrofitUtils.transformer())
                    .subscribe(object : Observer<HomeConsultInfoDataBean> {
                        override fun onComplete() {
                            MyLog.Logd("commentInfo is onComplete")
                        }

                        override fun onSubscribe(d: Disposable) {
                            MyLog.Logd("commentInfo is onSubscribe")
                        }

                        override fun onNext(t: HomeConsultInfoDataBean) {
                            MyLog.Logd("commentInfo onNext is ${Gson().toJson(t)}")
                            // The response list replaces the field, and the adapter is pointed at
                            // the same list object, so later in-place changes by the like and post
                            // callbacks are what the adapter shows.
                            this@CommentDialog.commentList = t.list
                            detailCommentRecycleViewAdapter.data = commentList!!
                            detailCommentRecycleViewAdapter.notifyDataSetChanged()
                        }

                        // Failures are only logged; the list keeps its previous contents, which is
                        // empty on first load.
                        override fun onError(e: Throwable) {
                            MyLog.Logd("commentInfo onError is ${Gson().toJson(e)}")
                        }

                    })
            }
            2 -> {
                // Type 2 sends page 1 with 10 rows. All values are strings, and the map goes
                // through `CommonEncryptionUtils.getEncryptionMap` before being sent.
                var map = HashMap<String,Any>()
                map["page"] = "1"
                map["rows"] = "10"
                map["commentId"] = data.id.toString()
                var api = ServiceCreator.create(HomeApi::class.java)
                api.questionCommentInfo(
                    CommonEncryptionUtils.getEncryptionMap(
                        map))
                    .compose(RetrofitUtils.transformer())
                    .subscribe(object : Observer<HomeConsultInfoDataBean> {
                        override fun onComplete() {
                            MyLog.Logd("commentInfo is onComplete")
                        }

                        override fun onSubscribe(d: Disposable) {
                            MyLog.Logd("commentInfo is onSubscribe")
                        }

                        override fun onNext(t: HomeConsultInfoDataBean) {
                            MyLog.Logd("commentInfo onNext is ${Gson().toJson(t)}")
                            this@CommentDialog.commentList = t.list
                            detailCommentRecycleViewAdapter.data = commentList!!
                            detailCommentRecycleViewAdapter.notifyDataSetChanged()
                        }

                        override fun onError(e: Throwable) {
                            MyLog.Logd("commentInfo onError is ${Gson().toJson(e)}")
                        }

                    })
            }
            3 -> {
                // Type 3 is built like type 2 but asks for 100 rows.
                var map = HashMap<String,Any>()
                map["commentId"] = data.id.toString()
                map["page"] = "1"
                map["rows"] = "100"
                var api =  ServiceCreator.create(HomeApi::class.java)
                api.communityCommentInfo(
                    CommonEncryptionUtils.getEncryptionMap(map))
                    .compose(RetrofitUtils.transformer())
                    .subscribe(object : Observer<HomeConsultInfoDataBean> {
                        override fun onComplete() {
                            MyLog.Logd("commentInfo is onComplete")
                        }

                        override fun onSubscribe(d: Disposable) {
                            MyLog.Logd("commentInfo is onSubscribe")
                        }

                        override fun onNext(t: HomeConsultInfoDataBean) {
                            MyLog.Logd("commentInfo onNext is ${Gson().toJson(t)}")
                            this@CommentDialog.commentList = t.list
                            detailCommentRecycleViewAdapter.data = commentList!!
                            detailCommentRecycleViewAdapter.notifyDataSetChanged()
                        }

                        override fun onError(e: Throwable) {
                            MyLog.Logd("commentInfo onError is ${Gson().toJson(e)}")
                        }

                    })
            }
        }
    }

    /**
     * 点赞
     */
    private fun commentFavorable(commentId : String,position : Int){
        // Routes a like to the endpoint for the dialog's `type`. Any other value sends nothing.
        when(type){
            1 -> consultFavorable(commentId,position)
            2 -> questionFavorable(commentId,position)
            3 -> communityFavorable(commentId,position)
        }
    }

    /**
     * The response body is only logged. Its arrival alone toggles the row locally, so a like of a
     * row whose `isClickUp` is false turns it to true.
     */
    private fun consultFavorable(commentId: String,position : Int){
        var map = HashMap<String,Any>()
        map["commentId"] = commentId
        var api = ServiceCreator.create(HomeApi::class.java)
        api.clickNewsComment(
            CommonEncryptionUtils.getEncryptionMap(map))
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
                    // `position` is the index captured at click time. It must still point at the
                    // same row in `commentList` when the response is delivered.
                    commentList!![position].isClickUp = !commentList!![position].isClickUp
                    detailCommentRecycleViewAdapter.data = commentList!!
                    // Only the one row is rebound, not the whole list.
                    detailCommentRecycleViewAdapter.notifyItemChanged(position)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("clickNewsComment onError is ${Gson().toJson(e)}")
                }

            })
    }

    /**
     * Same flow as `consultFavorable`, but through the question endpoint.
     */
    private fun questionFavorable(commentId: String,position : Int){
        var map = HashMap<String,Any>()
        map["commentId"] = commentId
        var api = ServiceCreator.create(HomeApi::class.java)
        api.problemclickNewsComment(
            CommonEncryptionUtils.getEncryptionMap(map))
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
                    commentList!![position].isClickUp = !commentList!![position].isClickUp
                    detailCommentRecycleViewAdapter.data = commentList!!
                    detailCommentRecycleViewAdapter.notifyItemChanged(position)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("problemclickNewsComment onError is ${Gson().toJson(e)}")
                }

            })
    }

    /**
     * Community variant. The parameter is named `postId`, but it is sent under the key
     * `commentId`.
     */
    private fun communityFavorable(postId : String, position : Int){
        var map = HashMap<String,Any>()
        map["commentId"] = postId
        var api = ServiceCreator.create(HomeApi::class.java)
        api.clickPostComment(
            CommonEncryptionUtils.getEncryptionMap(map))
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
                    commentList!![position].isClickUp = !commentList!![position].isClickUp
                    detailCommentRecycleViewAdapter.data = commentList!!
                    detailCommentRecycleViewAdapter.notifyItemChanged(position)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("clickPostComment onError is ${Gson().toJson(e)}")
                }

            })


    }

    /**
     * Posts a comment on a community post. `commentId` is added only when it is non-empty, so the
     * default `""` leaves the key out. This map is sent as is, without going through
     * `getEncryptionMap`.
     */
    private fun postOneCommunityComment(postContent: String, id: Int, commentId: String = "") {
        val map: MutableMap<String, String> = HashMap<String, String>()
        map["content"] = postContent
        map["postId"] = id.toString()
        if (commentId.isNotEmpty()) {
            map["commentId"] = commentId
        }
        ServiceCreator.create(HomeApi::class.java)
            .commentToPost(
                map
            )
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
                    // The server's returned comment is put at index 0, and `notifyItemInserted(0)`
                    // shifts every existing row down by one. For example, the row at index 2 moves
                    // to index 3.
                    commentList!!.add(0,t)
                    detailCommentRecycleViewAdapter.data = commentList!!
                    detailCommentRecycleViewAdapter.notifyItemInserted(0)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("commentToPost onError is ${Gson().toJson(e)}")
                }

            })
    }

    /**
     * Question variant: the target id goes under the key `id` instead of `postId`, and the request
     * goes to `problemcommentToNews`.
     */
    private fun postOneQuestionComment(postContent: String, id: Int, commentId: String = "") {
        val map: MutableMap<String, String> = HashMap<String, String>()
        map["content"] = postContent
        map["id"] = id.toString()
        if (commentId.isNotEmpty()) {
            map["commentId"] = commentId
        }
        ServiceCreator.create(HomeApi::class.java)
            .problemcommentToNews(
                map
            )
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
                    commentList!!.add(0,t)
                    detailCommentRecycleViewAdapter.data = commentList!!
                    detailCommentRecycleViewAdapter.notifyItemInserted(0)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("problemcommentToNews onError is ${Gson().toJson(e)}")
                }

            })
    }

    /**
     * Consult variant: it uses the key `id` and `commentToNews`, and otherwise behaves the same as
     * the two methods above.
     */
    private fun postOneConsultComment(postContent: String, id: Int, commentId: String = "") {
        val map: MutableMap<String, String> = HashMap<String, String>()
        map["content"] = postContent
        map["id"] = id.toString()
        if (commentId.isNotEmpty()) {
            map["commentId"] = commentId
        }
        ServiceCreator.create(HomeApi::class.java)
            .commentToNews(
                map
            )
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
                    commentList!!.add(0,t)
                    detailCommentRecycleViewAdapter.data = commentList!!
                    detailCommentRecycleViewAdapter.notifyItemInserted(0)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("commentToNews onError is ${Gson().toJson(e)}")
                }

            })
    }

    /**
     * 隐藏软键盘
     */
    fun hideSoftKeyboard() {
        // Uses the window token of the activity's focused view. If nothing has focus, nothing is
        // hidden. Any exception is logged and swallowed, so the submit handler still goes on to
        // check the text.
        try {
            val v: View? = acticityContext.currentFocus
            if (v != null) {
                val binder = v.windowToken
                val imm =
                    acticityContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // `HIDE_NOT_ALWAYS` hides the keyboard unless it was shown in forced mode.
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: Exception) {
            MyLog.Logd("BaseActivity hideSoftKeyboard exception ${e.message}")
        }
    }
}
