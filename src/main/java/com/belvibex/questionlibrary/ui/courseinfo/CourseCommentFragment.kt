/*
 * Shows a course's comments in a vertical list and lets the user like each comment once. After the
 * activity is created, initView builds the adapter around the shared dataLists, and initData then
 * fetches the comments for itemsId. A non-empty result replaces the list and sets the header star
 * views. Clicking an unliked item calls favorable, whose success updates that entry in place and
 * redraws its row. itemsId survives recreation through the saved-instance bundle, and the comment
 * fetch's subscription is disposed when the view is destroyed.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.ui.courseinfo.adapter.CourseCommentRecyclerViewAdapter
import com.belvibex.questionlibrary.ui.courseinfo.model.CourseCommentBean
import com.belvibex.questionlibrary.ui.courseinfo.model.CourseCommentBeans
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import md5.CommonEncryptionUtils

class CourseCommentFragment(var itemsId: Int = 0) : BaseFragment() {

    private lateinit var courseCommentRecyclerViewAdapter: CourseCommentRecyclerViewAdapter

    /**
     * The adapter is built with this list. setData later points it at the fetched list, and
     * favorable indexes it by the clicked position, so its order must match what the adapter
     * shows.
     */
    private var dataLists : ArrayList<CourseCommentBean> = ArrayList()
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the id written by onSaveInstanceState. If the bundle lacks the key, the current
        // value is kept.
        savedInstanceState?.let { itemsId = it.getInt("itemsId", itemsId) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("itemsId", itemsId)
    }

    override fun onDestroyView() {
        // Disposing the comment fetch stops its onNext from calling requireView() after the view
        // is gone, where requireView() would throw IllegalStateException.
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container:ViewGroup?, savedInstanceState: Bundle?): View? {
        val view1 = inflater.inflate(R.layout.fragment_course_comment_layout, container, false)
        return super.onCreateView(view1)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters: setData reads the lateinit adapter, so initView must assign it before
        // initData can deliver a result.
        initView()
        initData()

    }

    private fun initView() {
        courseCommentRecyclerViewAdapter =
            CourseCommentRecyclerViewAdapter(
                activity!!,
                dataLists,
                object : OnItemViewClickListener<CourseCommentBean> {
                    override fun onItemViewClick(position: Int, data: CourseCommentBean) {
                        // Only send a like when this comment has not been liked yet
                        if (!data.isClickUp) {
                            // The position is passed along so the success callback can update and
                            // redraw exactly this row.
                            favorable(position, data.id)
                        }

                    }
                })
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = courseCommentRecyclerViewAdapter
        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context,
            LinearLayoutManager.VERTICAL, false)
    }

    private fun initData() {
        ServiceCreator.create(QuestionApi::class.java)
            .getCourseComment(itemsId)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<CourseCommentBeans> {
                override fun onComplete() {
                    MyLog.Logd("getCourseCommentNoLogin onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getCourseCommentNoLogin onSubscribe")
                    // Kept so onDestroyView can cancel this request.
                    disposable = d
                }

                override fun onNext(t: CourseCommentBeans) {
                    MyLog.Logd("getCourseCommentNoLogin onNext is ${Gson().toJson(t)}")
                    // A null or empty list changes nothing, so the list and header keep their
                    // previous state.
                    if (t.commentList != null && t.commentList.size > 0) {
                        setData(t.commentList)
                    }
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getCourseCommentNoLogin onError is ${Gson().toJson(e)}")
                }
            })
    }

    private fun setData(t: ArrayList<CourseCommentBean>) {
        // Each of the five header StarProgressView widgets gets the same fixed arguments (5, 5),
        // independent of the fetched comments.
        if (t != null) {
            requireView().findViewById<StarProgressView>(R.id.spv_layout_header_course_details_comment_one)
                .setNumberAndCount(5, 5);
            requireView().findViewById<StarProgressView>(R.id.spv_layout_header_course_details_comment_two)
                .setNumberAndCount(5, 5);
            requireView().findViewById<StarProgressView>(R.id.spv_layout_header_course_details_comment_three)
                .setNumberAndCount(5, 5);
            requireView().findViewById<StarProgressView>(R.id.spv_layout_header_course_details_comment_four)
                .setNumberAndCount(5, 5);
            requireView().findViewById<StarProgressView>(R.id.spv_layout_header_course_details_comment_five)
                .setNumberAndCount(5, 5);
        }
        // Clearing empties the old list object before dataLists is pointed at t. The adapter is
        // then handed the new reference and fully redrawn.
        dataLists.clear()
        dataLists = t
        courseCommentRecyclerViewAdapter.data = dataLists
        courseCommentRecyclerViewAdapter.notifyDataSetChanged()
    }

    private fun favorable(position: Int, id: Int) {
        // The request carries only the comment id, and the map passes through
        // CommonEncryptionUtils.getEncryptionMap before it is sent.
        val map = mutableMapOf<String, Any>()
        map.put("id", id)
        ServiceCreator.create(QuestionApi::class.java)
            .addCommentLikeCount( CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("addCommentLikeCount onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("addCommentLikeCount onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("addCommentLikeCount onNext is ${Gson().toJson(t)}")
                    // On success the entry is changed in place: for example, likeCount 3 becomes 4
                    // and isClickUp becomes true, so later clicks on this row skip favorable.
                    // notifyItemChanged redraws only that row.
                    dataLists[position].isClickUp = true
                    dataLists[position].likeCount++
                    courseCommentRecyclerViewAdapter.data = dataLists
                    courseCommentRecyclerViewAdapter.notifyItemChanged(position)
                }

                // A failed like is only logged. isClickUp stays false, so the user can click again
                // to retry.
                override fun onError(e: Throwable) {
                    MyLog.Logd("addCommentLikeCount onError is ${Gson().toJson(e)}")
                }
            })
    }

}
