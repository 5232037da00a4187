/*
 * Shows a two-column grid of courses for one course type, loaded page by page, with a horizontal
 * type strip and a popup menu to change the type, plus the value of totleCredit in tvMyCerdits.
 * onCreate sets up the toolbar, then initView builds the grid adapter, then initTypeData fetches
 * the types. A non-empty type response runs initMenu, which selects the first type and calls
 * initData for the courses. currentTypeId, typePosition and page are shared by the strip, the
 * popup, the refresh handlers and initData. Any change of type resets page to 1 before reloading.
 */
package com.belvibex.userlibrary.ui.task

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.model.CourseSchoolMajorTypeBean
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.runtimelibrary.pop.LiveStreamMenuPop
import com.belvibex.runtimelibrary.ui.adapter.CourseTypeAdapter
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.StatusBarColorUtil
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.ui.task.adapter.ExChangeCenterAdapter
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.quxianggif.core.util.NetworkUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout

import io.reactivex.disposables.Disposable

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_exchange_center.*

import md5.CommonEncryptionUtils

class ExChangeCenterActivity : BaseActivity() {
    /**
     * Id of the selected type, sent as courseId by initData; set to the first type in initMenu,
     * then by strip or popup taps.
     */
    var currentTypeId = 0
    /**
     * The same list object is given to the strip adapter and the popup, and it is refilled in
     * place, so both always show the latest types.
     */
    private var dataType: java.util.ArrayList<CourseSchoolMajorTypeBean> = ArrayList<CourseSchoolMajorTypeBean>()
    var subjectId = 0
    /**
     * Index of the selected type, handed to the popup so it can mark the current entry.
     */
    var typePosition = 0
    /**
     * Holds every page loaded so far and is shared with exchangeAdapter.
     */
    private var exchangeList: java.util.ArrayList<SelectCourseNew> = ArrayList()
    private lateinit var adapterType: CourseTypeAdapter<CourseSchoolMajorTypeBean>
    private lateinit var exchangeAdapter: ExChangeCenterAdapter
    /**
     * Next page to request, starting at 1; only a non-empty response advances it.
     */
    var page = 1
    /**
     * Set from the "totleCredit" intent extra by the ISyringe inject, and 0 when none is given.
     */
    @JvmField
    var totleCredit = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_center)
        StatusBarColorUtil.setTranslucentForImageView(activity, 0, toolbarCustomToolBar)
        toolbarCustomToolBar.setShow(true,true)
        toolbarCustomToolBar.setLeftImg(R.mipmap.toolbar_back_white)
        toolbarCustomToolBar.setTextRightImag(null,null,getDrawable(R.mipmap.icon_exchange_credits),null,5)
        toolbarCustomToolBar.setRightText("学分明细")
        toolbarCustomToolBar.tvRight.setTextColor(getColor(R.color.white))
        toolbarCustomToolBar.ivBack.setOnClickListener {
            finish() }
        toolbarCustomToolBar.tvRight.setOnClickListener{ARouter.getInstance().build("/userlibrary/creditssubsidiaryactivity").navigation()}
        // initView must run first, because initData's callbacks use exchangeAdapter, which is
        // lateinit and only assigned there.
        initView()
        initTypeData()
    }

    private fun initView() {
        // Reads the value once, so later changes to totleCredit do not update the text.
        tvMyCerdits.text = totleCredit.toString()
        ivCredits.setOnClickListener({finish()})
        exchangeAdapter = ExChangeCenterAdapter(activity!!, exchangeList!!, object : OnItemViewClickListener<SelectCourseNew> {
            override fun onItemViewClick(position: Int, data: SelectCourseNew) {
                // A tapped course is passed on as a Serializable, with typeCredits fixed at 1.
                ARouter.getInstance().build("/questionlibrary/coursedetailactivitynew").withSerializable("selectCourseCourse", data as Serializable).withInt("typeCredits", 1).navigation()
            }
        })
        rvExchange.setAdapter(exchangeAdapter)
        rvExchange.setLayoutManager(GridLayoutManager(this, 2))
    }

    private fun initTypeData() {
        // A status of 0 means no connection: a retry view is shown whose click runs this method
        // again, and the menu icon is hidden.
        if (NetworkUtil.getConnectivityStatus() == 0) {
            showBadNetworkView(View.OnClickListener { initTypeData() })
            ivMenu.setVisibility(View.GONE)
            return
        }
        ivMenu.setVisibility(View.VISIBLE)
        hideBadNetworkView()

        ServiceCreator.create(UserApi::class.java).getCertificateList().compose(RetrofitUtils.transformer()).subscribe(object : io.reactivex.Observer<ArrayList<CourseSchoolMajorTypeBean>> {
            override fun onComplete() {
                MyLog.Logd("getNews is onComplete")
            }

            override fun onSubscribe(d: Disposable) {
                MyLog.Logd("getNews is onSubscribe")
            }

            override fun onNext(t: ArrayList<CourseSchoolMajorTypeBean>) {
                MyLog.Logd("getNews onNext is " + Gson().toJson(t))
                // Clearing first keeps retries and repeated fetches from stacking duplicate types.
                if (dataType.size > 0) {
                    dataType.clear()
                }
                // An empty response leaves the types cleared and skips initMenu, so no courses are
                // requested.
                if (t.size > 0) {
                    typeRecyclerView.setVisibility(View.VISIBLE)
                    ivMenu.setVisibility(View.VISIBLE)
                    dataType.addAll(t)
                    // initMenu runs on every non-empty response; it rebinds the menu click, builds
                    // a new strip adapter and starts a course load.
                    initMenu()
                }
            }

            override fun onError(e: Throwable) {
                MyLog.Logd("getNews onError is " + Gson().toJson(e))
                if (dataType.size > 0) {
                    dataType.clear()
                }
                // On failure the strip and menu icon are hidden, and the course list keeps
                // whatever it held.
                typeRecyclerView.setVisibility(View.GONE)
                ivMenu.setVisibility(View.GONE)
            }
        })
    }

    private fun initMenu() {
        ivMenu.setOnClickListener(View.OnClickListener {
            // A new popup is built on each click, so it always reflects the current dataType and
            // selection.
            val pop = LiveStreamMenuPop(activity!!, 2, dataType, object : OnItemViewClickListener<Int> {
                // A popup choice scrolls the strip to the entry, marks it in the strip adapter and
                // reloads from page 1.
                override fun onItemViewClick(position: Int) {
                    typeRecyclerView.scrollToPosition(position)
                    subjectId = dataType[position].id
                    typePosition = position
                    currentTypeId = subjectId
                    adapterType!!.addType(subjectId)
                    page = 1
                    initData()
                }
            })
            pop.addType(typePosition, currentTypeId)
            XPopup.Builder(this).atView(vLine).asCustom(pop)
                    .show()
        })
        adapterType = CourseTypeAdapter<CourseSchoolMajorTypeBean>(activity!!, dataType, 2, object : OnItemViewClickListener<CourseSchoolMajorTypeBean> {
            // A strip tap updates the same selection fields and restarts from page 1, without
            // scrolling or calling addType.
            override fun onItemViewClick(position: Int) {
                typePosition = position
                subjectId = dataType[position].id
                currentTypeId = dataType[position].id
                page = 1
                initData()
            }
        })
        // The first type becomes the default selection and is marked in the strip.
        if (dataType.size > 0) {
            currentTypeId = dataType[0].id
            adapterType!!.addType(currentTypeId)
        }
        typeRecyclerView.adapter = adapterType
        typeRecyclerView.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        // Loads courses for the default type using the current page value.
        initData()
    }

    /**
     * 加载学分兑换课程
     */
    fun initData() {
        // All parameters are sent as strings, with rows fixed at 10 per page; provinceId comes
        // from Zsb.cityId.
        val map: MutableMap<String, Any> = HashMap()
        map["courseId"] = currentTypeId.toString()
        map["provinceId"] = Zsb.cityId.toString()
        map["page"] = page.toString()
        map["rows"] = "10"
        // The map goes through CommonEncryptionUtils.getEncryptionMap, and the result is cast to
        // HashMap for the API call.
        ServiceCreator.create(UserApi::class.java).getCourseListByCourseId(
                CommonEncryptionUtils.getEncryptionMap(map) as HashMap<String, Any>)
                .compose(RetrofitUtils.transformer()).subscribe(object : io.reactivex.Observer<java.util.ArrayList<SelectCourseNew>> {
                    override fun onComplete() {
                        MyLog.Logd("getNews is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("getNews is onSubscribe")
                    }

                    override fun onNext(t: ArrayList<SelectCourseNew>) {
                        MyLog.Logd("getNews onNext is " + Gson().toJson(t))
                        // A non-empty first page replaces the shown list, later pages are
                        // appended, and page advances by one. For example, page 1 returns 10
                        // items, they are shown, and page becomes 2. An empty response leaves
                        // page as it is; on page 1 it empties the list and shows "暂无数据".
                        if (t.size > 0) {
                            if (page == 1) {
                                exchangeList.clear()
                            }
                            page++
                            exchangeList!!.addAll(t)
                            // The adapter's data is pointed at the same list that was just
                            // appended to, then fully redrawn.
                            exchangeAdapter!!.data = exchangeList
                            exchangeAdapter!!.notifyDataSetChanged()
                            hideNoContentView()
                        } else if (page == 1) {
                            exchangeList.clear()
                            exchangeAdapter!!.notifyDataSetChanged()
                            showNoContentView("暂无数据")
                        }
                        // Whichever indicator started this request, pull-to-refresh or load-more,
                        // is stopped here.
                        if (smartRefreshLayout.isRefreshing()) {
                            smartRefreshLayout.finishRefresh()
                        }
                        if (smartRefreshLayout.isLoading()) {
                            smartRefreshLayout.finishLoadMore()
                        }
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("getNews onError is " + Gson().toJson(e))
                        // Only a failed first page clears the grid. A failed later page keeps the
                        // loaded items and leaves page unchanged, so the next load-more asks for
                        // the same page again.
                        if (page <= 1) {
                            showNoContentView("暂无数据")
                            if (exchangeList.size > 0) {
                                exchangeList.clear()
                            }
                            exchangeAdapter!!.data = exchangeList
                            exchangeAdapter!!.notifyDataSetChanged()
                        }
                        // After an error, the indicators finish as failed.
                        if (smartRefreshLayout.isRefreshing()) {
                            smartRefreshLayout.finishRefresh(false)
                        }
                        if (smartRefreshLayout.isLoading()) {
                            smartRefreshLayout.finishLoadMore(false)
                        }
                    }
                })
    }

    /**
     * Requests the current page, which the last non-empty response already advanced. For example,
     * after pages 1 and 2, page is 3.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        super.onLoadMore(refreshLayout)
        initData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        super.onRefresh(refreshLayout)
        // Resetting to 1 makes the next non-empty response replace the list instead of appending
        // to it.
        page = 1
        initData()
    }

}
