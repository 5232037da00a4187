/*
 * Shows, in a three-column grid, the subjects of the province whose id equals Zsb.cityId. The data
 * comes from the same course-and-province service. Tapping a subject stores the province and
 * subject in Zsb, posts UpdataCityInfoEvent, opens the main activity and finishes. initView must
 * run before initData, because changeData writes into the adapter that initView creates.
 */
package com.belvibex.runtimelibrary.ui.selectareaorcourse

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.selectareaorcourse.adapter.SelectCourseRecycleViewAdapter
import com.belvibex.runtimelibrary.ui.selectareaorcourse.model.CityDataBean
import com.belvibex.runtimelibrary.ui.selectareaorcourse.model.SelectCityDataBean
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_select_course.*

import org.greenrobot.eventbus.EventBus

class SelectCourseActivity : BaseActivity() {
    /**
     * Declared nullable but never set to null here, and the adapter is handed this same instance.
     */
    var dataList: ArrayList<CityDataBean>? = ArrayList()
    private lateinit var selectCourseRecycleViewAdapter: SelectCourseRecycleViewAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_course)
        initView()
        initData()
    }

    private fun initView() {
        selectCourseRecycleViewAdapter = SelectCourseRecycleViewAdapter(
            this,
            dataList!!,
            object : OnItemViewClickListener<CityDataBean> {
                // The bean's id and cityName hold the province, and courseId and name hold the
                // subject, as built in changeData.
                override fun onItemViewClick(position: Int, data: CityDataBean) {
                    MyLog.Logd("CityDataBean is ${Gson().toJson(data)}")
                    Zsb.cityId = data.id
                    Zsb.cityName = data.cityName
                    Zsb.courseId = data.courseId
                    Zsb.courseName = data.name
                    MyLog.Logd("setCityId is ${Zsb.cityId}  setCourseId is ${Zsb.courseId}")
                    // The event is posted before navigating, so listeners read the updated Zsb
                    // values.
                    EventBus.getDefault().post(UpdataCityInfoEvent())
                    ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                    finish()
                }
            })
        // Three columns, with one course in each cell.
        val layoutManager =
            GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        recyclerView.adapter = selectCourseRecycleViewAdapter
        recyclerView.layoutManager = layoutManager
    }

    private fun initData() {
        ServiceCreator.create(Api::class.java)
            .courseAndProvince()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<SelectCityDataBean>> {
                override fun onComplete() {
                    MyLog.Logd("courseAndProvince onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("courseAndProvince onSubscribe")
                }

                override fun onNext(t: ArrayList<SelectCityDataBean>) {
                    MyLog.Logd("courseAndProvince onNext is ${Gson().toJson(t)}")
                    changeData(t)
                }

                // Errors are only logged; there is no retry, and the grid keeps its previous
                // contents.
                override fun onError(e: Throwable) {
                    MyLog.Logd("courseAndProvince onError is ${Gson().toJson(e)}")
                }
            })
    }

    /**
     * Scans every province in every group and keeps the subjects of each province whose id equals
     * Zsb.cityId; if none match, the list ends up empty.
     */
    private fun changeData(t: ArrayList<SelectCityDataBean>) {
        // Cleared first so that a repeated onNext does not duplicate courses.
        dataList!!.clear()
        t.forEach { group ->
            group.provinceEntityList.forEach { province ->
                if (province.id == Zsb.cityId) {
                    province.subjects.forEach { subject ->
                        dataList!!.add(
                            CityDataBean(
                                subject.name,
                                province.id,
                                0,
                                subject.id,
                                province.name
                            )
                        )
                    }
                }

            }
        }
        // Reassigns the same list instance, then redraws the whole grid.
        selectCourseRecycleViewAdapter.data = dataList!!
        selectCourseRecycleViewAdapter.notifyDataSetChanged()
    }
}
