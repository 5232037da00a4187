/*
 * Loads the video list for one item id and shows it in a vertical RecyclerView; tapping a row
 * opens it in a player screen through ARouter. onActivityCreated runs initView before initData
 * because the request's result goes to changeData, which needs the adapter to exist. The request
 * map is passed through CommonEncryptionUtils.getEncryptionMap before the call. The subscription
 * is kept in disposable so onDestroyView can cancel it. changeData rebuilds dataList from the
 * first course of the response, rewriting each URL's host prefix, and fills the course name and
 * type header views.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.model.CourseListDataBean
import com.belvibex.questionlibrary.ui.course.model.MyCourseLocalDataBean
import com.belvibex.questionlibrary.ui.courseinfo.adapter.CourseInfoListAdapter
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import md5.CommonEncryptionUtils

class CourseListFragment(var itemId: Int) : BaseFragment(){
private lateinit var courseInfoListAdapter: CourseInfoListAdapter
    /**
     * Passed to the adapter when it is built, then refilled and reassigned to it in changeData.
     */
    private  val dataList = arrayListOf<MyCourseLocalDataBean>()
    /**
     * changeData replaces this prefix with SCHEME_CHANGE in every video URL; String.replace swaps
     * every occurrence, not only a leading one.
     */
    private val SCHEME = "http://tk.courses.example"
    private val SCHEME_CHANGE = "http://s1.v.courses.example"
    private var disposable: Disposable? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_list_layout, container, false)
    }

    override fun onDestroyView() {
        // Cancels the pending list request so its callbacks stop once the view is destroyed.
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        // activity!! throws if the fragment is not attached. A row click sends the item's name and
        // url as the "title" and "url" extras.
        courseInfoListAdapter = CourseInfoListAdapter(activity!!,dataList,object : OnItemViewClickListener<MyCourseLocalDataBean>{
            override fun onItemViewClick(position: Int, data: MyCourseLocalDataBean) {
                ARouter.getInstance().build("/runtimelibrary/simpleplayeractivity")
                    .withString("title",data.name)
                    .withString("url",data.url)
                    .navigation()
            }
        })

        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = courseInfoListAdapter
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(
            view!!.findViewById<RecyclerView>(R.id.recyclerView).context,
            LinearLayoutManager.VERTICAL,false)
    }

    private fun initData() {
        val hashMap = HashMap<String, Any>()
        // The id is sent as a string, so 42 goes out as "42".
        hashMap["itemsId"] = "$itemId"
        ServiceCreator.create(QuestionApi::class.java).getVideoSubCourseListByItemsId(CommonEncryptionUtils.getEncryptionMap(hashMap))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<CourseListDataBean>> {
                override fun onComplete() {
                    MyLog.Logd("getVideoSubCourseListByItemsId onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getVideoSubCourseListByItemsId onSubscribe")
                    disposable = d
                }

                override fun onNext(t: ArrayList<CourseListDataBean>) {
                    MyLog.Logd("getVideoSubCourseListByItemsId onNext is ${Gson().toJson(t)}")
                    changeData(t)
                }
                // Errors are only logged, so the list keeps whatever it showed before.
                override fun onError(e: Throwable) {
                    MyLog.Logd("getVideoSubCourseListByItemsId onError is ${Gson().toJson(e)}")
                }

            })
    }

    private fun changeData(t: ArrayList<CourseListDataBean>) {
        dataList.clear()
        if (t.isEmpty()) {
            courseInfoListAdapter.notifyDataSetChanged()
            return
        }
        // Only the first course in the response is used; an empty response leaves the list empty.
        for (child in t[0].videos){
            // Point video URLs at the streaming host
            child.videoUrl = child.videoUrl.replace(SCHEME,SCHEME_CHANGE)
            // Constructor arguments in order are the title, id, upShow, the fixed values 0f and
            // -1, materiaProper, and the rewritten URL.
            dataList.add(
                MyCourseLocalDataBean(
                    child.videoTitle,
                    child.id,
                    child.upShow,
                    0f,
                    -1,
                    child.materiaProper,
                    child.videoUrl
                )
            )
        }
        courseInfoListAdapter.data = dataList
        // Redraws every row because the whole list was rebuilt.
        courseInfoListAdapter.notifyDataSetChanged()
        // The views are skipped if the response lands after the view is gone, and videoMateriaPropers must
        // be non-empty.
        view?.findViewById<TextView>(R.id.courseNameTextView)?.text = t[0].name
        view?.findViewById<TextView>(R.id.courseTypeTextView)?.text = t[0].videoMateriaPropers[0].materiaProperName
    }
}
