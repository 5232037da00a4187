/*
 * Shows an indexed list of provinces loaded from the course-and-province service and lets the user
 * pick one. The list has a header row, a row for the located city, and then, for each group, an
 * initial row followed by rows of up to three provinces. When a province is tapped, its first
 * subject becomes the chosen course, the choice is stored in Zsb, UpdataCityInfoEvent is posted,
 * and the main activity opens. Location is requested separately, and its result rewrites row 1 in
 * place. initView must run before initData because changeData and the location callback both use
 * the adapter.
 */
package com.belvibex.runtimelibrary.ui.selectareaorcourse

import android.Manifest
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
import com.belvibex.runtimelibrary.ui.selectareaorcourse.adapter.SelectCityRecyclerViewAdapter
import com.belvibex.runtimelibrary.ui.selectareaorcourse.model.CityDataBean
import com.belvibex.runtimelibrary.ui.selectareaorcourse.model.ProvinceEntity
import com.belvibex.runtimelibrary.ui.selectareaorcourse.model.SelectCityDataBean
import com.belvibex.runtimelibrary.util.LocationUtils
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import com.permissionx.guolindev.PermissionX
import com.quxianggif.core.util.NetworkUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_select_city.*

import org.greenrobot.eventbus.EventBus

class SelectCityActivity : BaseActivity() {
    /**
     * Created in initView and read by changeData and the location callback, so it must exist
     * before either of them runs.
     */
    lateinit var selectCityRecyclerViewAdapter: SelectCityRecyclerViewAdapter
    /**
     * Each inner list is one display row. Row 0 is the header, row 1 is the located city (id -1),
     * and then each group has an initial row (id 0) followed by its province rows.
     */
    var adapterDataList = ArrayList<ArrayList<CityDataBean>>()
    /**
     * Flat list of every province from the last response, filled by changeData; the click handler
     * searches it by name.
     */
    private var cityDataList = ArrayList<ProvinceEntity>()
    /**
     * Empty means no location result, and changeData then shows the "定位失败" label in row 1.
     */
    var gpsCity = "" //定位的城市
    private var netWorkData: ArrayList<SelectCityDataBean> = ArrayList()
    private var citying = false
    /**
     * Held so that onDestroy can dispose the course-and-province request.
     */
    private var disposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_city)
        initView()
        initData()
        // ask for location again only if the last refusal is more than 48 hours old
        if (((System.currentTimeMillis() - Zsb.refusePermissionTime) / 1000 / 3600) > 48)
        // When this is skipped, initGPS never runs, and row 1 keeps whatever changeData put there.
        perissmiss()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Asks for fine location and records the time of a refusal, which onCreate uses for its
     * 48-hour check.
     */
    private fun perissmiss() {
        PermissionX.init(this)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .request { allGranted, _, _ ->
                if (!allGranted) {
                    Zsb.refusePermissionTime = System.currentTimeMillis()
                }
                // Runs whether or not permission was granted; LocationUtils then reports either a
                // city or the failure label.
                initGPS()
            }

    }

    private fun initView() {
        sideIndexBar.setOnIndexChangedListener { index, position -> selectCityRecyclerViewAdapter.scrollToSection(index) }
        sideIndexBar.setOverlayTextView(indcateTextView)
        // A span count of 1 is used because every adapter item is a whole row holding up to three
        // cities.
        var gridLayoutManager = GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false)
        selectCityRecyclerViewAdapter = SelectCityRecyclerViewAdapter(this, adapterDataList, gridLayoutManager,
            object : OnItemViewClickListener<CityDataBean> {
                override fun onItemViewClick(position: Int, data: CityDataBean) {
                    // Header rows and initial rows are built with id 0, so tapping them does
                    // nothing; the located-city row has id -1 and passes.
                    if (data.id == 0) return
                    val beanChooseList = ArrayList<CityDataBean>()
                    MyLog.Logd("33333333333333 data is ${Gson().toJson(cityDataList)}")
                    MyLog.Logd("22222222222222 data is ${Gson().toJson(data)}")
                    // Before the first response arrives this list is empty, so taps are ignored.
                    if (cityDataList.size > 0) {
                        if ("定位失败" == (data.name))  //判断定位是失败
                            perissmiss()
                        else cityDataList.forEach { province ->
                            if (province.name.contains(data.name)) {
                                province.subjects.forEach { subject ->
                                    beanChooseList.add(CityDataBean(subject.name, province.id, 0, subject.id, province.name))
                                }
                            }
                        }
                    }
                    // If nothing matched, for example when a located name is not contained in any
                    // province name, the screen stays open and nothing is stored.
                    if (beanChooseList.size > 0) {
                        // Only the first subject of the first matching province is used.
                        val bean = beanChooseList[0]
                        MyLog.Logd("CityDataBean is ${Gson().toJson(bean)}")
                        // In this bean, id is the province id and cityName is the province name,
                        // while courseId and name come from the subject.
                        Zsb.cityId = bean.id
                        Zsb.cityName = bean.cityName
                        Zsb.courseId = bean.courseId
                        Zsb.courseName = bean.name
                        MyLog.Logd("setCityId is ${Zsb.cityId}  setCourseId is ${Zsb.courseId}")
                        EventBus.getDefault().post(UpdataCityInfoEvent())

                        // The event is posted before navigating, so listeners see the new Zsb
                        // values before this activity finishes.
                        ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                        finish()
                    }
                }

                override fun onItemViewClick(index: Int, position: Int, data: CityDataBean) {

                }

            })
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = selectCityRecyclerViewAdapter
    }

    private fun initGPS() {
        LocationUtils.getCNByLocation(this, object :
            LocationUtils.OnGetLocationListener {
            override fun onGetLocation(cityName: String?) {
                MyLog.Logd("cityNamecityNamecityNamecityNamecityName is $cityName")
                // The failure label is mapped back to an empty string, so a later changeData shows
                // the label again.
                gpsCity = if (cityName == "定位失败") "" else cityName!!
                // The adapter update is posted to the UI thread.
                runOnUiThread {
                    // If the list has not loaded yet, only gpsCity is kept and changeData picks it
                    // up; otherwise row 1 always exists because changeData adds it second.
                    if (adapterDataList.size > 0) {
                        val bean = adapterDataList[1][0]
                        bean.cityName = gpsCity
                        bean.name = gpsCity
                        selectCityRecyclerViewAdapter.notifyItemChanged(1)
                    }
                }
            }
        })
    }

    private fun initData() {
        // Status 0 counts as offline. The bad-network view's retry calls initData again, so the
        // request is retried only through the user.
        if (NetworkUtil.getConnectivityStatus() == 0) {
            showBadNetworkView {
                initData()
            }
            return
        } else hideBadNetworkView()
        ServiceCreator.create(Api::class.java)
            .courseAndProvince()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<SelectCityDataBean>> {
                override fun onComplete() {
                    MyLog.Logd("courseAndProvince onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("courseAndProvince onSubscribe")
                    disposable = d
                }

                override fun onNext(t: ArrayList<SelectCityDataBean>) {
                    MyLog.Logd("courseAndProvince onNext is ${Gson().toJson(t)}")
                    netWorkData = t
                    // Every onNext rebuilds the whole list from this response.
                    changeData(t)
                }

                override fun onError(e: Throwable) {
                    // Errors are logged and the bad-network view offers a retry.
                    MyLog.Logd("courseAndProvince onError is ${Gson().toJson(e)}")
                    showBadNetworkView {
                        initData()
                    }
                }
            })
    }

    private fun changeData(list: ArrayList<SelectCityDataBean>) {
        // Both lists are cleared so that a retry does not duplicate rows.
        adapterDataList.clear()
        cityDataList.clear()
        var beanList = ArrayList<CityDataBean>()
        beanList.add(CityDataBean("定位城市", 0, 0))
        // Copies are added because beanList is reused and cleared after each row.
        adapterDataList.add(ArrayList(beanList))
        beanList.clear()
        // gpsCity is read at build time, so a location that arrived before the data is shown
        // directly.
        if ("" == gpsCity)
            beanList.add(CityDataBean("定位失败", -1)) //定位城市
        else
            beanList.add(CityDataBean(gpsCity, -1)) //定位城市
        adapterDataList.add(ArrayList(beanList))
        beanList.clear()
        list.forEach { group ->
            beanList.clear()
            beanList.add(CityDataBean(group.initial, 0, 1))
            adapterDataList.add(ArrayList(beanList)) //A-Z
            beanList.clear()
            // Provinces are packed three to a row; for example, seven provinces give rows of 3, 3
            // and 1.
            var index = 0//制作三列
            group.provinceEntityList.forEach { province ->
                cityDataList.add(province)
                beanList.add(CityDataBean(province.name, province.id))
                if (++index == 3) {
                    adapterDataList.add(ArrayList(beanList))
                    beanList.clear()
                    index = 0
                }
            }
            // Adds the last partial row of the group.
            if (beanList.isNotEmpty())
                adapterDataList.add(ArrayList(beanList))
        }
        // The adapter gets the same list instance that this activity keeps changing.
        selectCityRecyclerViewAdapter.data = adapterDataList
        selectCityRecyclerViewAdapter.notifyDataSetChanged()
    }

}
