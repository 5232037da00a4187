/*
 * Searches either colleges (type 1) or majors (type 2) for one text query and shows the paged
 * results in a vertical list under a horizontal strip of categories. onActivityCreated builds the
 * list adapter for the chosen type, then loads the category list into schoolType (with an id-0
 * entry put first) and the first page of results. Picking a category in the strip or the popup
 * menu, a pull-to-refresh, or a SearchEvent sets the page counter back to 1 and reloads. Load-more
 * asks for the next page. pageSchool and pageMajor move forward only when a page comes back with
 * items, and every request subscription is held in one CompositeDisposable that onDestroyView
 * clears.
 */
package com.belvibex.eduol.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.eduol.R
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.SearchEvent
import com.belvibex.runtimelibrary.model.CollegeDataBean
import com.belvibex.runtimelibrary.model.CollegeListDataBean
import com.belvibex.runtimelibrary.model.CourseSchoolMajorTypeBean
import com.belvibex.runtimelibrary.model.MajorInfo
import com.belvibex.runtimelibrary.model.MajorListDataBean
import com.belvibex.runtimelibrary.model.SeachMajorType
import com.belvibex.runtimelibrary.model.SeachSchoolMajorBean
import com.belvibex.runtimelibrary.ui.adapter.CourseTypeAdapter
import com.belvibex.runtimelibrary.ui.adapter.SeachSchoolMajorAdapter
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import com.quxianggif.core.util.NetworkUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.io.Serializable
import java.util.ArrayList

import org.greenrobot.eventbus.Subscribe

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.pop.LiveStreamMenuPop
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.fragmen_seach_school_major.*

class SeachSchoolMajorFragment(
    var sreach: String = "",
    var type: Int = 1

) : BaseFragment() {


    // Category filter sent to getCollegeList. It is null when the id-0 entry is chosen, meaning no
    // filter, and otherwise holds the chosen category id as a string.
    var collegeTypeIds: String? = null
    // Backing list handed to schoolAdapter. Later pages are appended to it, and it is emptied when
    // page 1 comes back or when page 1 fails.
    private var schoolDataList = java.util.ArrayList<CollegeDataBean>()
    // Holds the categories for both the strip and the popup menu, whatever the type;
    // initMajorDatatype also fills it. Once loaded, index 0 is always the added id-0 entry, and
    // the click callbacks use their position as an index into this list.
    var schoolType = ArrayList<CourseSchoolMajorTypeBean>()
    // Next page to request, counting from 1. For example, after pages 1 and 2 both arrive with
    // items, pageSchool is 3, so the next load-more asks for page 3.
    var pageSchool: Int = 1
    var pageMajor: Int = 1
    // Set only in initView when type is 2. Code paths for type 1 never read it, so it stays
    // uninitialised there.
    private lateinit var majorAdapter: SeachSchoolMajorAdapter<MajorInfo>
    private var majorType = ArrayList<CourseSchoolMajorTypeBean>()
    private var majorDataList = java.util.ArrayList<MajorInfo>()
    // Set only in initView when type is 1, the same way majorAdapter is set for type 2.
    private lateinit var schoolAdapter: SeachSchoolMajorAdapter<CollegeDataBean>
    lateinit var adapterType: CourseTypeAdapter<CourseSchoolMajorTypeBean>

    /**
     * 专业数据分类
     */
    var majorData: Int? = null

    // typePosition and typeId record the last category picked in the strip. They are passed to the
    // popup through addType, and only strip clicks update them.
    var typePosition = 0
    var typeId = 0
    private var currentTypeId: Int = 0      //当前分类的id
    // The requests are disposed with the view, as their replies fill its lists and indicators.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved values override the constructor defaults. A fragment the system recreates is built
        // with the no-argument constructor, so sreach would otherwise go back to "" and type to 1.
        savedInstanceState?.getString("sreach")?.let { sreach = it }
        // Passing the current type as the default keeps it when the bundle has no "type" key.
        savedInstanceState?.let { type = it.getInt("type", type) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("sreach", sreach)
        outState.putInt("type", type)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,

        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragmen_seach_school_major, container, false)
        return super.onCreateView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView has to run before the loaders below. Their onNext handlers use the lateinit
        // adapters, which would throw UninitializedPropertyAccessException if they were not set
        // yet. A type other than 1 or 2 loads nothing.
        initView()
        when (type) {
            1 -> {
                initSchoolDatatype()
                initSchoolData()
            }
            2 -> {
                initMajorDatatype()
                initMajorData()
            }
        }


    }

    private fun initView() {
        // The fragment itself receives the refresh and load-more callbacks, which are handled by
        // onRefresh and onLoadMore below.
        smartRefreshLayout.setOnRefreshListener(this)
        smartRefreshLayout.setOnLoadMoreListener(this)
        when (type) {
            1 -> {
                schoolAdapter = SeachSchoolMajorAdapter(
                    requireActivity(),
                    type,
                    schoolDataList,
                    object : OnItemViewClickListener<CollegeDataBean> {
                        override fun onItemViewClick(position: Int, data: CollegeDataBean) {

                            // A tap opens the college detail route with type 1 and the tapped item
                            // cast to Serializable under "collegeInfo".
                            ARouter.getInstance().build("/communitylibrary/schoolormajordetailactivity")
                                .withInt("type", 1)
                                .withSerializable("collegeInfo", data as Serializable?)
                                .navigation()
                        }
                    }

                )
                rvschoolMajor.adapter = schoolAdapter
                rvschoolMajor.layoutManager = LinearLayoutManager(activity)
            }
            2 -> {
                majorAdapter = SeachSchoolMajorAdapter(
                    requireActivity(),
                    type,
                    majorDataList,
                    object : OnItemViewClickListener<MajorInfo> {
                        override fun onItemViewClick(position: Int, data: MajorInfo) {

                            // A tap opens the major detail route with the tapped item under
                            // "majorInfo".
                            ARouter.getInstance().build("/communitylibrary/majordetailactivity")
                                .withInt("type", 2)
                                .withSerializable("majorInfo", data as Serializable?)
                                .navigation()
                        }
                    }

                )
                rvschoolMajor.adapter = majorAdapter
                rvschoolMajor.layoutManager = LinearLayoutManager(activity)
            }
        }
        // The menu button opens a popup over the same schoolType list. Picking an entry there
        // repeats the strip's filtering logic, but it does not update typePosition or typeId.
        ivMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val pop = LiveStreamMenuPop(requireActivity(), 2, schoolType,
                    object : OnItemViewClickListener<Int> {
                        override fun onItemViewClick(position: Int) {
                            // Scrolls the strip so the category picked in the popup can be seen.
                            seachMenuRecyclerView.scrollToPosition(position)

                            if (type == 1) {
                                // Going back to page 1 makes the next reply replace the list
                                // rather than add to it.
                                pageSchool = 1


                                // The id-0 entry added by the type loaders means no category, so
                                // the filter is cleared.
                                if (schoolType[position].id == 0) {

                                    collegeTypeIds = null
                                    initSchoolData()
                                } else {
                                    collegeTypeIds = this@SeachSchoolMajorFragment.schoolType[position].id.toString()
                                    initSchoolData()

                                }
                            } else if (type == 2) {
                                pageMajor = 1
                                if (schoolType[position].id == 0) {
                                    majorData = null
                                    initMajorData()
                                } else {
                                    majorData = schoolType[position].id
                                    initMajorData()
                                }
                            }


                            adapterType.addType(schoolType[position].id)


                        }
                    })

                // Gives the popup the last strip selection before it is shown, anchored at vLine.
                pop.addType(typePosition, typeId)
                XPopup.Builder(context)
                    .atView(vLine)
                    .asCustom(pop)
                    .show()
            }

        })

        // The strip adapter starts with schoolType while it is still empty. The type loaders later
        // fill the same list and refresh the strip.
        adapterType = CourseTypeAdapter(requireActivity(), schoolType, 2, object : OnItemViewClickListener<CourseSchoolMajorTypeBean> {
            override fun onItemViewClick(position: Int) {
                typePosition = position
                typeId = schoolType[position].id

                if (type == 1) {
                    // Like the popup path, a strip pick restarts at page 1 with the new filter and
                    // keeps the current query.
                    pageSchool = 1


                    if (schoolType[position].id == 0) {

                        collegeTypeIds = null
                        initSchoolData()
                    } else {
                        collegeTypeIds = this@SeachSchoolMajorFragment.schoolType[position].id.toString()
                        initSchoolData()

                    }
                } else if (type == 2) {
                    pageMajor = 1
                    if (schoolType[position].id == 0) {
                        majorData = null
                        initMajorData()
                    } else {
                        majorData = schoolType[position].id
                        initMajorData()
                    }
                }

            }
        })
        seachMenuRecyclerView.adapter = adapterType
        seachMenuRecyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)


    }

    // Fetches the college categories and rebuilds schoolType. If the request fails, it only logs
    // the error, so the strip stays as it was.
    private fun initSchoolDatatype() {
        ServiceCreator.create(HomeApi::class.java).getCollegeTypeList()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<SeachSchoolMajorBean> {
                override fun onComplete() {
                    MyLog.Logd("selectHot onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("selectHot onSubscribe")
                    disposables.add(d)
                }

                override fun onNext(t: SeachSchoolMajorBean) {
                    MyLog.Logd("selectHot onNext is ${Gson().toJson(t)}")
                    schoolType.clear()
                    // This entry, with id 0, is placed first so that position 0 always means no
                    // filter for both click handlers.
                    schoolType.add(CourseSchoolMajorTypeBean("全部", 0, 0, "", 0, 0))
                    schoolType.addAll(t.list)

                    adapterType.data = schoolType
                    adapterType.notifyDataSetChanged()


                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("selectHot onError is ${Gson().toJson(e)}")
                }
            })
    }


    // Requests page pageSchool, with 10 items per page, for the current sreach and collegeTypeIds.
    // When the connectivity status is 0 it shows the bad-network view instead, whose retry action
    // calls this method again. Called by the category picks, refresh, load-more and SearchEvent.
    fun initSchoolData() {
        if (NetworkUtil.getConnectivityStatus() == 0) {
            //无网络
            showBadNetworkView {
                initSchoolData()
            }
            return
        }
        hideBadNetworkView()




        ServiceCreator.create(HomeApi::class.java).getCollegeList(Zsb.cityId, pageSchool, 10, null, sreach, collegeTypeIds)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<CollegeListDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getCollegeList is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getCollegeList is onSubscribe")
                    disposables.add(d)
                }

                override fun onNext(t: CollegeListDataBean) {

                    MyLog.Logd("type is $type getCollegeList onNext is ${Gson().toJson(t)}")
                    // An empty page leaves pageSchool unchanged, so the next load-more asks for the
                    // same page again; on page 1 the list is cleared and the empty view shown.
                    if (t.list != null && t.list.size > 0) {
                        // Page 1 replaces what is in the list, while later pages are added to the
                        // end.
                        if (pageSchool == 1) {
                            schoolDataList.clear()
                        }
                        // The counter moves forward only after a page with items. For example, a
                        // request for page 1 that returns 10 items sets it to 2.
                        pageSchool++


                        schoolDataList.addAll(t.list)
                        schoolAdapter.data = schoolDataList
                        schoolAdapter.notifyDataSetChanged()
                        hideNoContentView()
                    } else if (pageSchool == 1) {
                        schoolDataList.clear()
                        schoolAdapter.notifyDataSetChanged()
                        showNoContentView("暂无数据")
                    }


                    // Ends whichever gesture started this request, so the refresh header or
                    // load-more footer stops spinning.
                    if (smartRefreshLayout.isRefreshing)
                        smartRefreshLayout.finishRefresh()
                    if (smartRefreshLayout.isLoading)
                        smartRefreshLayout.finishLoadMore()

                }

                // A failure ends the refresh or load as failed. Only a failed first page clears the
                // list and shows the empty view. A failed later page keeps what is already shown.
                override fun onError(e: Throwable) {
                    if (smartRefreshLayout.isRefreshing)
                        smartRefreshLayout.finishRefresh(false)
                    if (smartRefreshLayout.isLoading)
                        smartRefreshLayout.finishLoadMore(false)
                    MyLog.Logd("type is $type getCollegeList onError is ${Gson().toJson(e)}")

                    if (pageSchool == 1) {
                        schoolDataList.clear()
                        schoolAdapter.notifyDataSetChanged()
                        showNoContentView("暂无数据")
                    }

                }
            })

    }

    // Same as initSchoolDatatype, but it loads the major subclass categories into schoolType.
    private fun initMajorDatatype() {
        ServiceCreator.create(HomeApi::class.java).getSubclassTypeList()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<SeachMajorType> {
                override fun onComplete() {
                    MyLog.Logd("selectHot onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("selectHot onSubscribe")
                    disposables.add(d)
                }

                override fun onNext(t: SeachMajorType) {
                    MyLog.Logd("selectHot onNext is ${Gson().toJson(t)}")
                    schoolType.clear()
                    schoolType.add(CourseSchoolMajorTypeBean("全部", 0, 0, "", 0, 0))
                    schoolType.addAll(t.list)
                    adapterType.data = schoolType
                    adapterType.notifyDataSetChanged()

                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("selectHot onError is ${Gson().toJson(e)}")
                }
            })
    }

    /**
     * 专业获取
     */
    fun initMajorData() {
        if (NetworkUtil.getConnectivityStatus() == 0) {
            //无网络
            showBadNetworkView {
                initMajorData()
            }
            return
        }
        hideBadNetworkView()
        // majorData goes out unchanged, because the conditional returns majorData in both
        // branches. A null value sends no category filter.
        ServiceCreator.create(HomeApi::class.java)
            .getMajorList(Zsb.cityId, pageMajor, 10, null, sreach, if (majorData == null) null else majorData)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<MajorListDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getMajorList is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getMajorList is onSubscribe")
                    disposables.add(d)
                }

                override fun onNext(t: MajorListDataBean) {
                    MyLog.Logd("type is $type getMajorList onNext is ${Gson().toJson(t)}")
                    // An empty page keeps pageMajor unchanged; on page 1 the list is cleared and
                    // the empty view shown.
                    if (t.list != null && t.list.size > 0) {
                        if (pageMajor == 1) {
                            majorDataList.clear()
                        }
                        pageMajor++
                        majorDataList.addAll(t.list)
                        majorAdapter.data = majorDataList
                        majorAdapter.notifyDataSetChanged()
                        hideNoContentView()
                    } else if (pageMajor == 1) {
                        majorDataList.clear()
                        majorAdapter.notifyDataSetChanged()
                        showNoContentView("暂无数据")
                    }
                    if (smartRefreshLayout.isRefreshing)
                        smartRefreshLayout.finishRefresh()
                    if (smartRefreshLayout.isLoading)
                        smartRefreshLayout.finishLoadMore()
                }

                // When page 1 fails, the empty view is shown but majorDataList is left as it was.
                // A failure on a later page only ends the gesture as failed.
                override fun onError(e: Throwable) {
                    MyLog.Logd("type is $type getMajorList onError is ${Gson().toJson(e)}")
                    if (pageMajor == 1)
                        showNoContentView("暂无数据")

                    if (smartRefreshLayout.isRefreshing)
                        smartRefreshLayout.finishRefresh(false)
                    if (smartRefreshLayout.isLoading)
                        smartRefreshLayout.finishLoadMore(false)
                }
            })
    }


    // The page counter is not reset here, so this asks for whatever page the last successful reply
    // moved the counter to.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (type == 1) {

            initSchoolData()
        } else if (type == 2) {
            initMajorData()
        }
    }

    // Resets the counter for the current type to 1, so the reply replaces the list instead of
    // adding to it.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (type == 1) {
            pageSchool = 1
            initSchoolData()
        } else if (type == 2) {
            pageMajor = 1
            initMajorData()
        }
    }

    // Acts only on SearchEvent messages. The new query replaces sreach and the list reloads from
    // page 1, keeping the current category filter.
    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        if (eventMessage is SearchEvent) {
            sreach = eventMessage.data
            MyLog.Logd("school  " + eventMessage.data)

            if (type == 1) {
                pageSchool = 1

                initSchoolData()
            } else if (type == 2) {
                pageMajor = 1

                initMajorData()
            }
        }
    }

    override fun onDestroyView() {
        // Disposes of any request still running, so its reply cannot touch views that are gone.
        // Using clear rather than dispose keeps the composite usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {

        super.onDestroy()
    }

    // Empty override that does not call super, so visibility hints passed to this fragment have no
    // effect.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {}

}
