/*
 * Shows the lesson catalogue of one course, filtered by a horizontal row of subject tabs that can
 * also be picked from a popup menu. When the activity is created, it builds both adapters and then
 * sends two requests with encrypted parameters: one for the lesson list and one for the tab list.
 * Picking a tab from the row or the popup updates typePosition, currentTypeId and subjectId, then
 * reloads the lessons through initData. A CourseDetailSignEvent delivered to onEventBus also
 * reloads them. Tapping a lesson either opens the video player or offers buying the course or
 * exchanging it for credits through chained popups.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.model.CourseDataVideoBean
import com.belvibex.questionlibrary.model.CourseTypeBean
import com.belvibex.questionlibrary.ui.courseinfo.adapter.CourseCatalogueAdapter
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.CourseDetailSignEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.model.CourseSchoolMajorTypeBean
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.runtimelibrary.pop.ExchangFailPop
import com.belvibex.runtimelibrary.pop.IntegralExchangPop
import com.belvibex.runtimelibrary.pop.LiveStreamMenuPop
import com.belvibex.runtimelibrary.ui.adapter.CourseTypeAdapter
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.widget.NestChildRecyclerView
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import md5.CommonEncryptionUtils
import org.greenrobot.eventbus.Subscribe

class CourseDetailCatalogueFragment(course: SelectCourseNew) : BaseFragment(){
    /**
     * Holds the whole course despite its name. Its id keys both requests, and its price and
     * creditPrice drive the buy and exchange popups.
     */
    var itemsId:SelectCourseNew=course

    private lateinit var detailAdapter: CourseCatalogueAdapter
    /**
     * Replaced by the list each successful lesson response delivers, so the adapter must be
     * pointed at the new list every time.
     */
    private var dataList = arrayListOf<CourseDataVideoBean>()
    private lateinit var adapterType: CourseTypeAdapter<CourseSchoolMajorTypeBean>
    /**
     * Tab entries, where index 0 is the "全部" entry with subjectId 0 that initDataType inserts. The
     * same list is handed to adapterType and to the menu popup.
     */
    internal var dataType = arrayListOf<CourseSchoolMajorTypeBean>()
    /**
     * Null means no subject filter. It is set only when the chosen tab's subjectId is above 0.
     */
    internal var subjectId: Int? = null
    /**
     * typePosition and currentTypeId remember the chosen tab so the menu popup can mark it through
     * addType before it is shown.
     */
    internal var typePosition: Int = 0
    internal var currentTypeId: Int = 0
    /**
     * Holds the latest lesson request, so a new initData cancels the previous one and an older,
     * slower response cannot overwrite the newer list.
     */
    private var catalogueDisposable: Disposable? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_course_detail_catalogue, container, false)
        return super.onCreateView(view)
    }

    /**
     * initView must run before the two loads, because their callbacks use the lateinit
     * detailAdapter and adapterType. Reversing the order could throw
     * UninitializedPropertyAccessException.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // The first load runs with subjectId still null, so it fetches every lesson of the course.
        initData()
        initDataType()
    }

    private fun initView() {
        detailAdapter = CourseCatalogueAdapter(
            activity!!,
            1,
            dataList,
            object : OnItemViewClickListener<CourseDataVideoBean> {
                override fun onItemViewClick(position: Int, data: CourseDataVideoBean) {
                    // Only states 4 and 5 lead to the player. Any other value opens the buy or
                    // exchange popup below.
                    if (data.state == 4 || data.state == 5) {
                        if (Zsb.isLogin()) {
                            ARouter.getInstance()
                                .build("/questionlibrary/selecoursevideoplay")
                                .withSerializable("courseData", data)
                                .navigation()
                        } else {
                            LoginUtil.showLoginTip()
                        }
                    } else {
                        // Lesson not available: offer to buy the course or exchange it for credits
                        XPopup.Builder(activity!!).asCustom(
                            ExchangFailPop(
                                activity!!,
                                object : OnItemViewClickListener<Int> {
                                    override fun onItemViewClick(position: Int) {
                                        // Position 1 leads to payment and 2 to credit exchange.
                                        // Any other value does nothing.
                                        if (position == 1) {
                                            // With a price of 0 or less, the payment choice is
                                            // ignored.
                                            if (itemsId.price > 0) {
                                                //付款
                                                if (Zsb.isLogin()) {
                                                    ARouter.getInstance()
                                                        .build("/questionlibrary/payactivity")
                                                        .withSerializable("selectCourseNew", itemsId)
                                                        .navigation()
                                                } else {
                                                    LoginUtil.showLoginTip()
                                                }
                                            }
                                        } else if (position == 2) {
                                            // The exchange needs signCourse, which lives on
                                            // CourseDetailActivityNew, so under any other host
                                            // this choice does nothing.
                                            if (activity is CourseDetailActivityNew) {
                                                XPopup.Builder(activity!!).asCustom(
                                                    IntegralExchangPop(
                                                        activity!!,
                                                        itemsId.creditPrice,
                                                        object : OnItemViewClickListener<Int> {
                                                            override fun onItemViewClick(position: Int) {
                                                                // Login is checked only after the user confirms in
                                                                // the exchange popup.
                                                                if (Zsb.isLogin()) {
                                                                    (activity as CourseDetailActivityNew).signCourse(
                                                                        itemsId
                                                                    )
                                                                } else {
                                                                    LoginUtil.showLoginTip()
                                                                }
                                                            }
                                                        }
                                                    )
                                                ).show()
                                            }
                                        }
                                    }
                                }
                            )
                        ).show()
                    }
                }
            })
        val mRecyclerView = requireView().findViewById<NestChildRecyclerView>(R.id.rvCatalogue)
        mRecyclerView.adapter = detailAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(activity)

        requireView().findViewById<ImageView>(R.id.ivMenu).setOnClickListener {
            val pop = LiveStreamMenuPop(activity!!, 1, dataType, object :
                OnItemViewClickListener<Int> {

                override fun onItemViewClick(position: Int) {
                    requireView().findViewById<RecyclerView>(R.id.typeRecyclerView)
                        .scrollToPosition(position)
                    typePosition = position
                    // This menu path also calls adapterType.addType so the tab row follows the
                    // menu. For example, picking "全部" (subjectId 0) sets subjectId to null and
                    // calls addType(0), while picking a tab with subjectId 7 sets subjectId to 7
                    // and calls addType(7).
                    currentTypeId = dataType[position].subjectId
                    if (dataType[position].subjectId > 0) {
                        subjectId = dataType[position].subjectId
                        adapterType.addType(subjectId!!)
                    }else{
                        subjectId = null
                        adapterType.addType(0)
                    }
                    initData()
                }
            })
            // Passes the current selection in before showing, so the popup opens with the active
            // tab marked.
            pop.addType(typePosition,currentTypeId)
            XPopup
                .Builder(context)
                .atView(requireView().findViewById<View>(R.id.vLine))
                .asCustom(pop)
                .show()
        }

        adapterType =
            CourseTypeAdapter<CourseSchoolMajorTypeBean>(activity!!, dataType, 1,object :
                OnItemViewClickListener<CourseSchoolMajorTypeBean> {
                override fun onItemViewClick(position: Int) {
                    // Row clicks apply the same rule as the menu, where subjectId 0 clears the
                    // filter, but they do not call addType.
                    typePosition  = position
                    if (dataType[position].subjectId > 0) {
                        subjectId = dataType[position].subjectId
                    }else{
                        subjectId = null
                    }
                    currentTypeId = dataType[position].subjectId
                    initData()
                }
            })
        requireView().findViewById<RecyclerView>(R.id.typeRecyclerView).adapter  = adapterType
        requireView().findViewById<RecyclerView>(R.id.typeRecyclerView).layoutManager = LinearLayoutManager(activity!!,LinearLayoutManager.HORIZONTAL,false)

    }

    /**
     * The background drawable and text colour follow isChack: white text when it is true,
     * text_333333 otherwise.
     */
    private fun setState(str: CourseTypeBean, tvName: TextView) {
        if (str.isChack) {
            tvName.setBackgroundResource(com.belvibex.runtimelibrary.R.drawable.shape_live_streaming_menu)
            tvName.setTextColor(resources.getColor(R.color.white))
        } else {
            tvName.setBackgroundResource(com.belvibex.runtimelibrary.R.drawable.shape_live_streaming_menu_one)
            tvName.setTextColor(resources.getColor(R.color.text_333333))
        }
    }


    /**
     * Builds the request from the course id and adds subjectId only when it is set. For example,
     * course 12 with subjectId 3 sends {itemId=12, subjectId=3} before encryption, while "全部"
     * sends only {itemId=12}.
     */
    fun initData(){
        val map: MutableMap<String, Any> = HashMap()
        map["itemId"] = itemsId.id
        if (subjectId != null) {
            map["subjectId"] = subjectId!!
        }
        ServiceCreator.create(QuestionApi::class.java).getCatalogVideo(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<CourseDataVideoBean>> {
                override fun onComplete() {
                    MyLog.Logd("getCourseList onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getCourseList onSubscribe")
                    // Cancels the request still running from an earlier call before keeping this
                    // one.
                    catalogueDisposable?.dispose()
                    catalogueDisposable = d
                }

                override fun onNext(data: ArrayList<CourseDataVideoBean>) {
                    MyLog.Logd("getCourseList onNext is " + Gson().toJson(data))
                    // Empties the previous list object, which the adapter still holds, and then
                    // swaps in the new list and re-points the adapter.
                    dataList.clear()
                    dataList = data
                    detailAdapter.data = dataList
                    detailAdapter.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getCourseList onError is " + e.toString())
                    // A failed load leaves the list empty rather than showing lessons from the
                    // previously chosen tab.
                    dataList.clear()
                    detailAdapter.data = dataList
                    detailAdapter.notifyDataSetChanged()
                }
            })
    }

    private fun initDataType() {
        val map: MutableMap<String, Any> = HashMap()
        map["itemId"] = itemsId.id
        ServiceCreator.create(QuestionApi::class.java).getCatalog(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<CourseSchoolMajorTypeBean>> {
                override fun onComplete() {
                    MyLog.Logd("getCourseList onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getCourseList onSubscribe")
                }

                override fun onNext(data: ArrayList<CourseSchoolMajorTypeBean>) {
                    MyLog.Logd("getCourseList onNext is " + Gson().toJson(data))
                    dataType.clear()
                    // Prepends the "全部" tab with subjectId 0, which is why a subjectId of 0 means
                    // no filter throughout the selection handlers.
                    dataType.add(CourseSchoolMajorTypeBean("全部",0,0,"",0,0))
                    dataType.addAll(data)
                    adapterType.data = dataType
                    adapterType.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getCourseList onError is " + Gson().toJson(e))
                    dataType.clear()
                }
            })
    }

    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        // Any other MessageEvent type is ignored.
        when (eventMessage) {
            is CourseDetailSignEvent -> {
                // Reloads the lessons using whatever subjectId filter is currently selected.
                initData()
            }
            else -> {
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }
}
