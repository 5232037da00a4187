/*
 * Shows a paged list of majors, filtered by city, an optional school, the search text and an
 * optional major type. Pull-to-refresh and load-more both go through initData, which shares one
 * page counter with every other reload path. Searching first fetches suggestion strings into a
 * dropdown, and picking one reloads the list with that keyword. A second request loads the type
 * list, and only once it arrives are the chip row and the menu button wired. The changType flag
 * decides whether hotmajorData's id or the chosen type id is sent as the filter.
 */
package com.belvibex.communitylibrary.ui.home

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.dialog.SharePop
import com.belvibex.communitylibrary.ui.home.model.HotMajorDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.model.CourseSchoolMajorTypeBean
import com.belvibex.runtimelibrary.model.MajorInfo
import com.belvibex.runtimelibrary.model.MajorListDataBean
import com.belvibex.runtimelibrary.model.SeachMajorType
import com.belvibex.runtimelibrary.pop.LiveStreamMenuPop
import com.belvibex.runtimelibrary.ui.adapter.CourseTypeAdapter
import com.belvibex.runtimelibrary.ui.adapter.SeachSchoolMajorAdapter
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToast
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.quxianggif.core.util.NetworkUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_school_list.*

class MajorListActivity<T> : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    // Filled from the "type" extra with a default of 1; in this class it only appears in log
    // messages.
    @JvmField
    var type: Int? = 1

    // When this is 1, initView hides the type chip row and the menu button.
    @JvmField
    var home: Int? = 0

    // Holds -1 when no school filter applies, and initData then sends null in its place.
    @JvmField
    var schoolId: Int = -1

    // When present, its name becomes the title and its id is the type filter while changType is
    // true.
    @JvmField
    var hotmajorData: HotMajorDataBean? = null

    // Bound to mjordataList; tapping a row opens the detail route with type 2 and that MajorInfo.
    private lateinit var majorAdapter: SeachSchoolMajorAdapter<MajorInfo>

    // Holds the rows from every loaded page; only a page-1 response clears it.
    private var mjordataList: ArrayList<MajorInfo> = ArrayList()

    // Each searchMajor response replaces this reference, so showSearchResult binds the newest
    // suggestions.
    private var searchDataList: ArrayList<String> = ArrayList()

    // At most one dropdown is kept, because showSearchResult dismisses and drops the previous one
    // first.
    private var popupWindow: PopupWindow? = null

    // The first entry is always the id-0 "all" bean that initMajorDatatype adds ahead of the
    // server list.
    private var majorType: ArrayList<CourseSchoolMajorTypeBean> = ArrayList()
    // The type id picked from the chip row or the menu, or null when the id-0 entry is picked.
    private var majorData: Int? = null

    // Assigned only in initMenu, which runs after the type list arrives.
    private lateinit var adapterType: CourseTypeAdapter<CourseSchoolMajorTypeBean>
    // Id of the chip tapped last; it is passed to the menu popup with typePosition.
    var currentTypeId = 0
    // The next page to request, starting at 1. Refresh, search and type picks reset it, and each
    // non-empty response moves it on by one.
    var page = 1
    // Starts true. Type picks set it to false, which switches the filter to majorData, and picking
    // a suggestion sets it back to true.
    private var changType = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view references used by initView resolve only after the content view is
        // set.
        setContentView(R.layout.activity_school_list)
        initView()
        initData()
        initMajorDatatype()
    }

    private fun initView() {
        // Both refresh and load-more events come back to this activity's onRefresh and onLoadMore.
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this)

        if (home == 1) {
            hlSviewRecyclerView.visibility = View.GONE
            ivMenus.visibility = View.GONE
        }

        initMajor()

        if (hotmajorData == null) {
            toolbarCustomToolBar.setCustomTitle("更多专业")
            searchEditView.hint = "输入专业名称"
        } else {
            toolbarCustomToolBar.setCustomTitle("${hotmajorData!!.name}")
            searchEditView.hint = "输入专业名称"
        }

        // The IME search key only fetches suggestions, and the list reloads once one is picked.
        // Returning true consumes the search action, while other actions pass on.
        searchEditView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard()
                    page = 1
                    searchMajor(searchEditView.text.toString())
                    return true
                }
                return false
            }
        })

        // The search text button takes the same path as the IME search action.
        searchTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideSoftKeyboard()
                page = 1
                searchMajor(searchEditView.text.toString())
            }
        })

        // Sharing needs a login and then a chosen city, where -1 means none. Failing either check
        // shows a login tip or a toast instead of opening the route.
        ivShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (Zsb.isLogin()) {
                    if (Zsb.cityId == -1) {
                        showToast("请先选择城市")
                    } else {
                        ARouter.getInstance()
                            .build("/runtimelibrary/webviewactivity")
                            .withInt("type", 1)
                            .navigation()
                    }
                } else {
                    LoginUtil.showLoginTip()
                }
            }
        })
    }

    private fun initMajor() {
        majorAdapter = SeachSchoolMajorAdapter<MajorInfo>(
            activity!!,
            2,
            mjordataList,
            object : OnItemViewClickListener<MajorInfo> {
                override fun onItemViewClick(position: Int, data: MajorInfo) {
                    ARouter.getInstance().build("/communitylibrary/majordetailactivity")
                        .withInt("type", 2)
                        .withSerializable("majorInfo", data)
                        .navigation()
                }
            }
        )
        recyclerView.adapter = majorAdapter
        // Rows are laid out in a vertical list.
        recyclerView.layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        recyclerView.setNestedScrollingEnabled(true)
    }

    private fun showSearchResult() {
        if (popupWindow != null) {
            if (popupWindow!!.isShowing()) {
                popupWindow!!.dismiss()
            }
            popupWindow = null
        }
        val view: View = LayoutInflater.from(activity).inflate(R.layout.view_search_school_or_major_layout, null)
        val listView: ListView = view.findViewById(R.id.listView)

        // The adapter reads searchDataList when the popup is built, which happens after onNext has
        // swapped in the new list.
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, searchDataList)
        listView.adapter = adapter

        // A picked suggestion becomes the keyword. Setting changType to true drops any chosen type
        // in favour of hotmajorData's id, and the list reloads from page 1.
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                hideSoftKeyboard()
                val text = searchDataList[position]
                page = 1
                searchEditView.setText(text)
                changType = true
                initData()
                if (popupWindow!!.isShowing()) {
                    popupWindow!!.dismiss()
                }
            }
        }
        // Because the popup is focusable and outside touches are enabled, a tap outside closes it.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow!!.setOutsideTouchable(true)
        popupWindow!!.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_search_school))
        popupWindow!!.setFocusable(true)
        popupWindow!!.contentView = view
        popupWindow!!.showAsDropDown(searchEditView)
    }

    // Fetches suggestion strings for the given text. A result swaps the list and opens the
    // dropdown, while an error is only logged and no popup appears.
    private fun searchMajor(content: String) {
        ServiceCreator.create(HomeApi::class.java)
            .searchMajor(content)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<String>> {
                override fun onComplete() {
                    MyLog.Logd("searchMajor is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("searchMajor is onSubscribe")
                }

                override fun onNext(t: ArrayList<String>) {
                    MyLog.Logd("type is ${type} searchMajor onNext is ${Gson().toJson(t)}")

                    searchDataList.clear()
                    searchDataList = t
                    showSearchResult()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("type is ${type} searchMajor onError is ${Gson().toJson(e)}")
                }
            })
    }

    // Loads one page of majors using the current page, filters and keyword.
    fun initData() {
        // A status of 0 shows the bad-network view, whose retry calls initData again, and no
        // request is sent.
        if (NetworkUtil.getConnectivityStatus() == 0) {
            showBadNetworkView {
                initData()
            }
            return
        } else {
            hideBadNetworkView()
        }

        // A blank or whitespace-only field is trimmed to empty and sent as a null keyword.
        val content = searchEditView.getText().toString().trim()
        var pmajorType = if (changType) hotmajorData?.id else majorData

        // Sends the city, the page, a page size of 10, the school, the keyword and the type. For
        // example, with schoolId -1 and an empty field, the school and keyword are both sent as
        // null.
        ServiceCreator.create(HomeApi::class.java)
            .getMajorList(
                Zsb.cityId,
                this.page,
                10,
                if (schoolId != -1) schoolId else null,
                if (TextUtils.isEmpty(content)) null else content,
                pmajorType
            )
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<MajorListDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getMajorList is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getMajorList is onSubscribe")
                }

                override fun onNext(t: MajorListDataBean) {
                    MyLog.Logd("type is ${type} getMajorList onNext is ${Gson().toJson(t)}")

                    // A null or empty list leaves the page counter unchanged; on page 1 the list is
                    // cleared and the empty view shown, while on later pages the rows stay.
                    if (t.list != null && t.list.size > 0) {
                        // Page 1 replaces the rows and later pages append to them. For example, if
                        // page 1 returns 10 rows, page becomes 2, and the next load-more requests
                        // page 2 and appends its rows.
                        if (page == 1) mjordataList.clear()

                        page++

                        mjordataList.addAll(t.list)
                        majorAdapter.data = mjordataList
                        majorAdapter.notifyDataSetChanged()
                        hideNoContentView()
                    } else if (page == 1) {
                        mjordataList.clear()
                        majorAdapter.notifyDataSetChanged()
                        showNoContentView("暂无数据")
                    }

                    // Only whichever indicator is active gets finished.
                    if (smartRefreshLayout.isRefreshing) smartRefreshLayout.finishRefresh()
                    if (smartRefreshLayout.isLoading) smartRefreshLayout.finishLoadMore()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("type is ${type} getMajorList onError is ${Gson().toJson(e)}")

                    // On page 1 the empty view is shown, but mjordataList keeps its rows.
                    if (page == 1) {
                        showNoContentView("暂无数据")
                    }
                    // An error ends the refresh or load as failed.
                    if (smartRefreshLayout.isRefreshing()) {
                        smartRefreshLayout.finishRefresh(false)
                    }
                    if (smartRefreshLayout.isLoading()) {
                        smartRefreshLayout.finishLoadMore(false)
                    }
                }
            })
    }

    private fun showPop() {
        XPopup.Builder(this).asCustom(SharePop(activity!!)).show()
    }

    // page already points past the last loaded page, so it is not changed here.
    override fun onLoadMore(refreshLayout: RefreshLayout) { //上拉加载更多事件
        initData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) { //下拉刷新事件
        page = 1
        initData()
    }

    // Builds the type chip row and the menu button. Both listeners capture the local typePosition,
    // so the menu receives the position of the last chip tapped.
    private fun initMenu() {
        var typePosition = 0
        adapterType = CourseTypeAdapter(
            activity!!,
            majorType,
            2,
            object : OnItemViewClickListener<CourseSchoolMajorTypeBean> {
                // Only a chip tap updates typePosition and currentTypeId. It then applies the type
                // and reloads from page 1.
                override fun onItemViewClick(position: Int) {
                    typePosition = position
                    currentTypeId = majorType[position].id
                    page = 1
                    changType = false
                    // Id 0 is the "all" entry and clears the filter.
                    majorData = if (majorType[position].id == 0) {
                        null
                    } else {
                        majorType[position].id
                    }
                    initData()
                }
            }
        )
        hlSviewRecyclerView.adapter = adapterType
        hlSviewRecyclerView.layoutManager = LinearLayoutManager(activity!!, RecyclerView.HORIZONTAL, false)

        ivMenus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A menu pick scrolls the chip row to that position and marks its id through
                // addType. It then applies the type the same way a chip tap does.
                var pop1 = LiveStreamMenuPop(activity!!, 2, majorType, object : OnItemViewClickListener<Int> {
                    override fun onItemViewClick(position: Int) {
                        page = 1
                        hlSviewRecyclerView.scrollToPosition(position)
                        adapterType.addType(majorType[position].id)

                        changType = false
                        majorData = if (majorType[position].id == 0) {
                            null
                        } else {
                            majorType[position].id
                        }
                        initData()
                    }
                })
                // Passes the last chip position and id so the popup knows the current choice.
                pop1.addType(typePosition, currentTypeId)
                XPopup.Builder(this@MajorListActivity).atView(vLines).asCustom(pop1).show()
            }
        })
    }

    // Fetches the major subclass types that feed the chip row and the menu.
    private fun initMajorDatatype() {
        ServiceCreator.create(HomeApi::class.java)
            .getSubclassTypeList()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<SeachMajorType> {
                override fun onComplete() {
                    MyLog.Logd("selectHot onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("selectHot onSubscribe")
                }

                override fun onNext(t: SeachMajorType) {
                    MyLog.Logd("selectHot onNext is ${Gson().toJson(t)}")
                    majorType.clear()
                    // Prepends the id-0 "all" entry, whose pick clears the type filter.
                    majorType.add(CourseSchoolMajorTypeBean("全部", 0, 0, "", 0, 0))
                    majorType.addAll(t.list)
                    // The chip row and the menu listener exist only after this call.
                    initMenu()
                }

                // After an error, initMenu is never called, so the chip row has no adapter and the
                // menu button does nothing.
                override fun onError(e: Throwable) {
                    MyLog.Logd("selectHot onError is ${Gson().toJson(e)}")
                }
            })
    }

}
