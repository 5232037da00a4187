/*
 * Shows a vertical list of courses for the current city id, optionally filtered by a course name,
 * plus shortcut buttons that open web pages, mini programs or the task screen. onActivityCreated
 * first wires the click handlers and the adapter in initView, then requests the course list in
 * initData and the invite-banner flag in initActivity. The itemsName filter is shared state:
 * getSeachContent, setUserVisibleHint and EventBus events change it, and initData reads it when it
 * builds the request. Each subscription goes into one CompositeDisposable, which is cleared when
 * the view is destroyed.
 */
package com.belvibex.questionlibrary.ui.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.eduol.wxapi.WXPayClient
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.ui.course.adapter.SelectCourseRecyclerViewAdapter
import com.belvibex.questionlibrary.ui.course.model.MyCourseDataBean
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.SearchEvent
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.model.ActivityBean
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import com.quxianggif.core.util.NetworkUtil

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_selectcourse_layout.*

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.Subscribe

/**
 * itemsName is the course-name filter that initData sends; null or an empty string means no
 * filter.
 */
class SelectCourseFragment(var itemsName: String? = null) : BaseFragment() {
    private var seachCours: Boolean=false
    private val disposables = CompositeDisposable()
    /**
     * onNext replaces this reference with the response list instead of filling it in place, so the
     * adapter's data must be reassigned after each load.
     */
    private var selectCourseList : ArrayList<SelectCourseNew> = arrayListOf()
    private lateinit var selectCourseRecyclerViewAdapter : SelectCourseRecyclerViewAdapter<SelectCourseNew>
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_selectcourse_layout, container, false)
        // The view is handed to BaseFragment, and the fragment returns the view that BaseFragment
        // gives back.
        return super.onCreateView(view!!)
    }
    /*
    /设置搜索的文本
     */
    fun getSeachContent(seach:String){
        itemsName=seach
    }
    /**
     * initView must run before initData, because the request callbacks use the adapter that
     * initView creates.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initActivity()
    }

    /**
     * Reloads each time the fragment becomes visible; both branches call initData, and the else
     * branch turns an empty filter into null.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (itemsName != null && "" != itemsName) {
                initData()
            } else {
                itemsName = null
               initData()
            }
        }
    }
    private fun initView(){
        // This entry is shown or hidden by initActivity depending on the server's activity flag.
        rlInvite.setOnClickListener {
            ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 6).navigation()
        }
       // 交流群
        wechatTextView.setOnClickListener {
            // Zsb.cityId is read at click time, so a city change made after setup is included in
            // the page address.
            ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 10).withString("urll", "http://h5.example/gxplatform/zsbhtml/h5/communicationGroup/communicationGroup.html?provinceId="+Zsb.cityId).withString("title", "交流群").navigation()
        }
        freeCourseTextView.setOnClickListener {
            WXPayClient.showMiniProgram(activity,"pages/credit_activity/assist/page")
        }
        //关注公众号
        gongzhonghaoTextView.setOnClickListener {
            WXPayClient.showMiniProgram(activity,"home/pages/wechat/page")
        }
        //签到
        singTextView.setOnClickListener {
            // Guests get a login prompt instead of the task screen.
            if(Zsb.isLogin()) {
                ARouter.getInstance().build("/userlibrary/taskactivitynew").navigation()
            }else{
                LoginUtil.showLoginTip()
            }
        }
        // A tapped row opens the detail screen with the whole SelectCourseNew item passed as a
        // Serializable extra.
        selectCourseRecyclerViewAdapter = SelectCourseRecyclerViewAdapter(activity!!, selectCourseList,object : OnItemViewClickListener<SelectCourseNew> {
            override fun onItemViewClick(position: Int, data: SelectCourseNew) {
                ARouter.getInstance().build("/questionlibrary/coursedetailactivitynew").withSerializable("selectCourseCourse",data).navigation()
            }
        })
        recyclerView.adapter=selectCourseRecyclerViewAdapter
        recyclerView.layoutManager= LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
    }
    /*
    / 数据转换
     */
    private fun change(data:SelectCourseNew){
        var dataBean= MyCourseDataBean(courses = ArrayList())
        dataBean.id=data.id
        dataBean.kcName=data.kcName
        ARouter.getInstance().build("/questionlibrary/coursevideodetailactivity").withSerializable("myCourseDataBean",dataBean).navigation()
    }

    /**
     * Sends the city id as "provinceId" through CommonEncryptionUtils to get the activity list;
     * only the first element's code matters.
     */
    private fun initActivity(){
        val map: MutableMap<String, Any> = HashMap()
        map["provinceId"] =Zsb.cityId.toString()
        val courseService = ServiceCreator.create(Api::class.java)
        val encryptionMap = CommonEncryptionUtils.getEncryptionMap(map)
        courseService.getActivity(encryptionMap)
            .compose(RetrofitUtils.transformer<ArrayList<ActivityBean>>())
            .subscribe(object : Observer<ArrayList<ActivityBean>> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                    MyLog.Logd("getCourseList onSubscribe")
                }

                override fun onNext(stringBaseJson: ArrayList<ActivityBean>) {
                    MyLog.Logd("getCourseList onNext is " + Gson().toJson(stringBaseJson))
                    // An empty list leaves rlInvite as it was; for example, [code=1, …] shows it
                    // and [code=0] hides it. Errors are only logged.
                    if(stringBaseJson.size>0){
                        if(stringBaseJson[0].code ==1){
                            rlInvite.visibility=View.VISIBLE
                        }else{
                            rlInvite.visibility=View.GONE
                        }
                    }

                }

                override fun onError(throwable: Throwable) {
                    MyLog.Logd("getCourseList onError is " + Gson().toJson(throwable))

                }

                override fun onComplete() {
                    MyLog.Logd("getCourseList onComplete")
                }
            })

    }

    /**
     * With connectivity status 0, the bad-network view is shown with a retry that calls initData
     * again, and no request is sent.
     */
    private fun initData() {
        if (NetworkUtil.getConnectivityStatus() == 0) {
            showBadNetworkView(View.OnClickListener { initData() })
            // The synthetic view reference can be null when the layout is not attached, which is
            // why every use is checked.
            if(textViewTSY!=null) {
                textViewTSY.visibility = View.GONE
            }
            return
        }
        hideBadNetworkView()
        MyLog.Logd("selectcourse  "+itemsName)
        val courseService = ServiceCreator.create(Api::class.java)
        // An empty or null filter is sent as a null kcName.
        courseService.getCourseList(Zsb.cityId,
            kcName = if (itemsName == null || ""==itemsName) null else itemsName)
            .compose(RetrofitUtils.transformer<ArrayList<SelectCourseNew>>())
            .subscribe(object : Observer<ArrayList<SelectCourseNew>> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                    MyLog.Logd("getCourseList onSubscribe")
                }

                override fun onNext(stringBaseJson: ArrayList<SelectCourseNew>) {
                    MyLog.Logd("getCourseList onNext is " + Gson().toJson(stringBaseJson))
                    if (stringBaseJson.size > 0) {
                        if(textViewTSY!=null) {
                            // The hint is shown only for one or two results; for example, 2
                            // results show it and 3 hide it.
                            if (stringBaseJson.size >= 3) {
                                textViewTSY.visibility = View.GONE
                            } else {
                                textViewTSY.visibility = View.VISIBLE
                            }
                        }
                        // clear() empties the list the adapter still holds before the reference is
                        // swapped for the response.
                        selectCourseList.clear()
                        selectCourseList = stringBaseJson
                        selectCourseRecyclerViewAdapter.data = selectCourseList
                        selectCourseRecyclerViewAdapter.notifyDataSetChanged()
                        hideNoContentView()
                    }else{
                        if(textViewTSY!=null) {
                            textViewTSY.visibility = View.GONE
                        }

                    }
                }

                // On failure the list is emptied and the no-content view shows its message.
                override fun onError(throwable: Throwable) {
                    MyLog.Logd("getCourseList onError is " + Gson().toJson(throwable))
                    selectCourseList.clear()
                    selectCourseRecyclerViewAdapter.data = selectCourseList
                    selectCourseRecyclerViewAdapter.notifyDataSetChanged()
                    showNoContentView("暂无数据")
                    if(textViewTSY!=null) {
                        textViewTSY.visibility = View.GONE
                    }
                }

                override fun onComplete() {
                    MyLog.Logd("getCourseList onComplete")
                }
            })
    }
    /**
     * A city change clears the search filter and reloads both the courses and the banner flag; a
     * search reloads only the courses, using the event's text as the filter.
     */
    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        if (eventMessage is UpdataCityInfoEvent) {
            MyLog.Logd("courseFragment UpdataCityInfoEvent")
            itemsName = null
            initData()
            initActivity()
        } else if (eventMessage is SearchEvent) {
            itemsName = eventMessage.data
            seachCours = true
            MyLog.Logd("selectcourse  "+eventMessage.data)
            initData()
        }
    }
    override fun onDestroyView() {
        // Disposing pending requests here keeps their callbacks from touching views that no longer
        // exist; clear() also leaves the container usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }
    override fun onDestroy() {
        super.onDestroy()
    }

}
