/*
 * Shows a paged, searchable list of colleges with a horizontal college-type filter, loading each
 * page from HomeApi. onCreate builds the views, requests the first page and fetches the type list;
 * the filter bar and its dropdown menu are built only when that list arrives. The search
 * suggestion popup, type chips, menu, pull-to-refresh and load-more all end in initData. initData
 * reads shared state (page, collegeTypeIds, majorid and the search text), so callers set page to 1
 * before it to start over. After each non-empty response initData advances page, so page then
 * names the next page to request.
 */
package com.belvibex.communitylibrary.ui.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.dialog.SharePop
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.model.CollegeDataBean
import com.belvibex.runtimelibrary.model.CollegeListDataBean
import com.belvibex.runtimelibrary.model.CourseSchoolMajorTypeBean
import com.belvibex.runtimelibrary.model.SeachSchoolMajorBean
import com.belvibex.runtimelibrary.ui.adapter.CourseTypeAdapter
import com.belvibex.runtimelibrary.ui.adapter.SeachSchoolMajorAdapter
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.pop.LiveStreamMenuPop
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToast
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.quxianggif.core.util.NetworkUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_school_list.*

class SchoolListActivity<T> : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    // Can be set from the "type" intent extra by the injector class; initSchool unwraps it with
    // !!, so it must be non-null by the time the views are built.
    @JvmField
    var type: Int? = 1

    // initData sends null as the major id while this is -1, and the value itself otherwise; it can
    // be set from the "majorId" extra.
    @JvmField
    var majorid = -1//学校专业ID 默认为-1 不指定 是全部

    // Backing list of the college adapter: it is cleared when page 1 arrives and appended to on
    // later pages.
    private var dataList = ArrayList<CollegeDataBean>()//院校数据集
    // Replaced by each searchSchool response; the suggestion popup indexes into it by the clicked
    // row position.
    private var searchDataList = ArrayList<String>()//搜索提示数据集
    private lateinit var recrclerViewAdapter: SeachSchoolMajorAdapter<CollegeDataBean>

    // Index 0 is a synthetic "全部" entry with id 0, which means no type filter; positions from both
    // the chip bar and the menu index into this list.
    var schoolType = ArrayList<CourseSchoolMajorTypeBean>()
    lateinit var adapterType: CourseTypeAdapter<CourseSchoolMajorTypeBean>

    // initView must run before initData, because initData's callbacks use recrclerViewAdapter,
    // which initSchool creates.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_list)
        initView()
        initData()
        initSchoolDatatype()
    }

    private fun initView() {
        smartRefreshLayout.setOnRefreshListener(this)
        smartRefreshLayout.setOnLoadMoreListener(this)

        toolbarCustomToolBar.setCustomTitle("更多院校")
        searchEditView.hint = "输入院校名称"
        initSchool()

        // Only the IME search action is consumed; returning false lets other editor actions get
        // their default handling.
        searchEditView.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                page = 1
                hideSoftKeyboard()
                searchSchool(searchEditView.text.toString())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Like the IME action, the button fetches name suggestions rather than loading the list;
        // the list reloads only when a suggestion is picked.
        searchTextView.setOnClickListener {
            hideSoftKeyboard()
            page = 1
            searchSchool(searchEditView.text.toString())
        }

        ivShare.setOnClickListener(ShareClickListener)

    }

    // Requires login first, then a chosen city (cityId -1 triggers the toast), and only then opens
    // the web view route with type 1; users who are not logged in get the login tip instead.
    private object ShareClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (Zsb.isLogin()) {
                if (Zsb.cityId == -1) {
                    showToast("请先选择城市")
                    return
                }
                ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 1)
                    .navigation()
            } else {
                LoginUtil.showLoginTip()
            }

        }
    }

    private fun init() {

    }

    private fun initSchool() {
        // The adapter is built over the same dataList instance that initData fills. A tap opens
        // the detail screen with type 1 and passes the tapped college as the "collegeInfo" extra.
        recrclerViewAdapter = SeachSchoolMajorAdapter(
            activity!!,
            type!!,
            dataList, object : OnItemViewClickListener<CollegeDataBean> {
                override fun onItemViewClick(position: Int, data: CollegeDataBean) {
                    ARouter.getInstance()
                        .build("/communitylibrary/schoolormajordetailactivity")
                        .withInt("type", 1)
                        .withSerializable("collegeInfo", data)
                        .navigation()
                }

            }
        )

        recyclerView.adapter = recrclerViewAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        recyclerView.isNestedScrollingEnabled = true
    }

    // Holds at most one suggestion popup; showSearchResult dismisses and drops any old one before
    // building a new one.
    private var popupWindow: PopupWindow? = null

    /**
     * 显示搜索提示 数据源还是那些 只是显示出来而已
     */
    private fun showSearchResult() {
        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
            popupWindow = null
        }
        val inflate =
            LayoutInflater.from(activity).inflate(R.layout.view_search_school_or_major_layout, null)
        val listView = inflate.findViewById<View>(R.id.listView) as ListView
        // Each call builds a fresh adapter over the current searchDataList, so the popup shows the
        // latest response.
        val adapter: ArrayAdapter<String?> = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            searchDataList as List<String?>
        )
        listView.adapter = adapter
        // Picking a suggestion writes it into the search box, clears the type filter and restarts
        // at page 1, so initData searches by that name across all types.
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id -> //点击
                hideSoftKeyboard()
                page = 1
                val searchData = searchDataList[position]
                searchEditView.setText(searchData)
                collegeTypeIds = null
                initData()
                if (popupWindow!!.isShowing) {
                    popupWindow!!.dismiss()
                }
            }
        // Focusable, with outside touches allowed and a background drawable set, so a touch
        // outside closes it; it drops down below the search box.
        popupWindow = PopupWindow(
            inflate,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_search_school))
        popupWindow!!.isFocusable = true
        popupWindow!!.contentView = inflate
        popupWindow!!.showAsDropDown(searchEditView)
    }


    @SuppressLint("CheckResult")
    private fun searchSchool(keyword: String) {
        ServiceCreator.create(HomeApi::class.java)
            .searchSchool(keyword)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<String>> {
                override fun onComplete() {
                    MyLog.Logd("searchSchool is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("searchSchool is onSubscribe")
                }

                override fun onNext(t: ArrayList<String>) {
                    MyLog.Logd("type is $type searchSchool onNext is ${Gson().toJson(t)}")
                    searchDataList.clear()
                    // The field now points at the response list, and showSearchResult runs after
                    // this, so the popup reads the new data.
                    searchDataList = t
                    showSearchResult()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("type is $type searchSchool onError is ${Gson().toJson(e)}")
                }

            })
    }

    // Remembers the selected type id so the dropdown menu can mark it when it is reopened.
    var currentTypeId = 0//当前的学校录取类型
    // Holds one type id as a string, e.g. id 5 becomes "5"; it is sent as-is to getCollegeList.
    var collegeTypeIds: String? = null//院校类型筛选，null为全部

    var page = 1
    // When the connectivity status is 0, it shows the bad-network view with a retry that calls
    // initData again, and returns without sending a request.
    fun initData() {
        when (NetworkUtil.getConnectivityStatus()) {
            0 -> {
                showBadNetworkView(View.OnClickListener { initData() })
                return
            }
            else -> hideBadNetworkView()
        }

        /**
         * cityId            城市id不可为空
         *page                当前页数不可为空
         *limit                    每页数据量不可为空
         *  majorid                        专业id可为空
         *collegeName                    学校名字可为空
         */

        var majorId: Int? = null
        var collegeNames: String? = null
        // Example: majorid -1 gives a null majorId; a search text of "  " trims to empty, so
        // collegeNames stays null and no name filter is sent.
        if (majorid != -1) {
            majorId = majorid
        }
        if (!TextUtils.isEmpty(searchEditView.text.toString().trim())) {
            collegeNames = searchEditView.text.toString().trim()
        }

        // Requests 10 rows per page for the current Zsb.cityId.
        ServiceCreator.create(HomeApi::class.java)
            .getCollegeList(
                Zsb.cityId,
                page,
                10,
                majorId, collegeNames, collegeTypeIds
            )
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<CollegeListDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getCollegeList is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getCollegeList is onSubscribe")
                }

                override fun onNext(t: CollegeListDataBean) {
                    MyLog.Logd("type is $type getCollegeList onNext is ${Gson().toJson(t)}")
                    // A null or empty list leaves page untouched; on page 1 the list is cleared and
                    // the empty view shown, while on later pages the rows already shown stay.
                    if (t.list != null && t.list.size > 0) {
                        if (page == 1) {
                            dataList.clear()
                        }
                        // page advances only here. After page 1 returns 10 rows, page becomes 2,
                        // so the next onLoadMore asks for page 2; a short final page still
                        // advances it.
                        page += 1
                        dataList.addAll(t.list)
                        recrclerViewAdapter.data = dataList
                        recrclerViewAdapter.notifyDataSetChanged()
                        hideNoContentView()
                    } else if (page == 1) {
                        dataList.clear()
                        recrclerViewAdapter.notifyDataSetChanged()
                        showNoContentView("暂无数据")
                    }

                    // Closes whichever indicator, refresh or load-more, started this request,
                    // marking it successful.
                    if (smartRefreshLayout.isRefreshing) {
                        smartRefreshLayout.finishRefresh()
                    }
                    if (smartRefreshLayout.isLoading) {
                        smartRefreshLayout.finishLoadMore()
                    }
                }

                override fun onError(e: Throwable) {
                    // Indicators are closed as failed, and page is left unchanged, so the next
                    // load-more retries the same page.
                    if (smartRefreshLayout.isRefreshing) {
                        smartRefreshLayout.finishRefresh(false)
                    }
                    if (smartRefreshLayout.isLoading) {
                        smartRefreshLayout.finishLoadMore(false)
                    }
                    MyLog.Logd("type is $type getCollegeList onError is ${Gson().toJson(e)}")
                    if (page == 1) {
                        dataList.clear()
                        recrclerViewAdapter.notifyDataSetChanged()
                        showNoContentView("暂无数据")
                    }
                }

            })
    }

    //显示Pop
    private fun showPop() {
        XPopup.Builder(this).asCustom(
            SharePop(
                activity!!
            )
        ).show()
    }

    // Does not touch page; it relies on the value left by the last successful response.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        initData()
    }

    // Resetting page makes onNext clear dataList before adding the fresh first page.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        initData()
    }

    @SuppressLint("CheckResult")
    private fun initSchoolDatatype() {
        ServiceCreator.create(HomeApi::class.java)
            .getCollegeTypeList()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<SeachSchoolMajorBean> {
                override fun onComplete() {
                    MyLog.Logd("selectHot onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("selectHot onSubscribe")
                }

                override fun onNext(t: SeachSchoolMajorBean) {
                    MyLog.Logd("selectHot onNext is ${Gson().toJson(t)}")

                    // Clearing first keeps the "全部" entry at index 0 and avoids duplicates if this
                    // runs again.
                    schoolType.clear()
                    schoolType.add(CourseSchoolMajorTypeBean("全部", 0, 0, "", 0, 0))
                    schoolType.addAll(t.list)
                    initMenu()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("selectHot onError is ${Gson().toJson(e)}")
                }

            })
    }

    private fun initMenu() {
        // A local captured by both click listeners, so the dropdown opens marking the last
        // position chosen in either the bar or the menu.
        var typePosition = 0
        adapterType = CourseTypeAdapter(
            activity!!,
            schoolType,
            2,
            object : OnItemViewClickListener<CourseSchoolMajorTypeBean> {
                override fun onItemViewClick(position: Int) {
                    typePosition = position
                    currentTypeId = schoolType[position].id
                    page = 1
                    // An id of 0 is the "全部" entry and clears the filter; any other id filters on
                    // that single type.
                    if (schoolType[position].id == 0) {
                        collegeTypeIds = null
                    } else {
                        collegeTypeIds = "${schoolType[position].id}"
                    }
                    initData()
                }

            }

        )
        hlSviewRecyclerView.adapter = adapterType
        hlSviewRecyclerView.layoutManager = LinearLayoutManager(activity!!,RecyclerView.HORIZONTAL,false)
        ivMenus.setOnClickListener {
            val pop = LiveStreamMenuPop(
                activity!!,
                2,
                schoolType,
                object : OnItemViewClickListener<Int> {
                    // Besides the chip-click steps, a menu pick scrolls the bar to that position
                    // and marks the type in the chip adapter so both views agree.
                    override fun onItemViewClick(position: Int) {
                        hlSviewRecyclerView.scrollToPosition(position)
                        adapterType.addType(schoolType[position].id)
                        typePosition = position
                        currentTypeId = schoolType[position].id
                        page = 1
                        if (schoolType[position].id == 0) {
                            collegeTypeIds = null
                        } else {
                            collegeTypeIds = "${schoolType[position].id}"
                        }
                        initData()
                    }
                }
            )
            // Passes the last chosen position and id before showing, so the menu can mark the
            // current type; the menu is anchored at vLines.
            pop.addType(typePosition, currentTypeId)
            XPopup.Builder(this)
                .atView(vLines)
                .asCustom(pop)
                .show()
        }
    }

}
