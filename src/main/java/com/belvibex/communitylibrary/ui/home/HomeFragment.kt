/*
 * Builds the home screen and fills its sections from network calls: a horizontal live row that
 * falls back to an image banner, a news row, a question list, a college list and a hot-major grid.
 * initView and initBannerLive wire the click handlers and create the adapters over the field
 * lists. initData reissues every section request for the current Zsb.cityId, and it runs on
 * creation, on becoming visible, on pull-to-refresh and on the two bus events. The section loads
 * put their subscriptions into one CompositeDisposable, which onDestroyView clears. Like and share
 * callbacks edit a list entry by position and then notify that row.
 */
package com.belvibex.communitylibrary.ui.home

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.community.TopicActivity
import com.belvibex.communitylibrary.ui.GlideImageLoader
import com.belvibex.communitylibrary.ui.home.adapter.HomeBannerLiveAdapter
import com.belvibex.communitylibrary.ui.home.adapter.HomeConsultRecycleViewAdapter
import com.belvibex.communitylibrary.ui.home.adapter.HomeConsultationAdapter
import com.belvibex.communitylibrary.ui.home.adapter.HomeInstructionAdapter
import com.belvibex.communitylibrary.ui.home.adapter.MajorListRecycleViewAdapter
import com.belvibex.communitylibrary.ui.home.adapter.SchoolListRecycleViewAdapter
import com.belvibex.communitylibrary.ui.home.model.BannerDataBean
import com.belvibex.communitylibrary.ui.home.model.CommentInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeConsultDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeQuestionCommunityInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeQuestionDataBean
import com.belvibex.communitylibrary.ui.home.model.HotMajorDataBean
import com.belvibex.communitylibrary.ui.home.model.JgDataBean
import com.belvibex.communitylibrary.ui.home.model.LiveBanner
import com.belvibex.communitylibrary.ui.home.model.LiveList
import com.belvibex.eduol.wxapi.WXPayClient
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.event.UpdataDetialEvent
import com.belvibex.runtimelibrary.model.CollegeDataBean
import com.belvibex.runtimelibrary.model.CollegeListDataBean
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog.Logd
import com.belvibex.runtimelibrary.util.showToast
import com.belvibex.runtimelibrary.util.StatusBarColorUtil
import com.belvibex.runtimelibrary.util.dialog.ShareDialog
import com.belvibex.runtimelibrary.widget.SpaceItemDecoration
import com.prilanor.umeng.Platform
import com.prilanor.umeng.UmengShare
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.youth.banner.Banner

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_home_layout.*

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.Subscribe

/**
 * Acts as its own OnRefreshListener, so a pull on smartRefreshLayout reruns initData. The spinner
 * is stopped from the live and news callbacks, not from the college, major or question ones.
 */
class HomeFragment : BaseFragment(), OnRefreshListener {


    private var jgListsData = ArrayList<JgDataBean>()
    /**
     * Backs the news adapter and is indexed by row position in consultFavorable. A successful news
     * load replaces this reference with the response list instead of copying into it.
     */
    private var consultLists = ArrayList<CommentInfoDataBean>()
    /**
     * Indexed by position in questionFavorable and in the question share branch. Each getProblems
     * result replaces it, so positions refer to the latest load.
     */
    private var questionAnswerLists = ArrayList<HomeQuestionCommunityInfoDataBean>()
    private var schoolList = ArrayList<CollegeDataBean>()
    private var majorListDat = ArrayList<HotMajorDataBean>()
    /**
     * The same instance is handed to HomeBannerLiveAdapter and refilled in place with clear and
     * addAll, so the field and the list given to the adapter stay one object.
     */
    private var liveBanner = ArrayList<LiveList>()
    /**
     * Holds the subscriptions of the section loads. clear in onDestroyView cancels them but leaves
     * the container usable for the next view.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home_layout, container, false)
        return super.onCreateView(view)
    }

    /**
     * Runs after the view exists, so the synthetic view references and requireView calls are
     * available. initBannerLive comes after initData, and the live callbacks read bannerLive, so
     * they rely on being delivered after this method returns.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        StatusBarColorUtil.setTranslucentForImageView(activity, Color.WHITE, maintoolbar)

        initView()
        initData()
        initBannerLive()
    }

    /**
     * Reloads every section whenever the fragment is reported visible. This is in addition to the
     * load in onActivityCreated, so the same requests can be issued twice.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            //显示在最前端要做的事情
            initData()
        }
    }

    /**
     * Chooses between remote images and bundled fallbacks. For non-null input, each entry with a
     * non-empty picuUrl becomes a page, and only an empty, non-null list loads the three mipmap
     * banners. Example: three entries with one blank picuUrl give two URL pages. Three entries
     * that are all blank give no URL and no fallback, so the banner gets an empty list, as it also
     * does for null input.
     */
    private fun initBanner(bannerData: List<BannerDataBean>?) {
        val list: ArrayList<String> = ArrayList()
        val list1: ArrayList<Int> = ArrayList()
        if (bannerData != null && bannerData.isNotEmpty()) {
            list.clear()
            for (i in bannerData) {
                if (bannerData != null && !TextUtils.isEmpty(i.picuUrl)) {
                    list.add(i.picuUrl)
                }
            }
        }
        if (bannerData != null && bannerData.size <= 0) {
            list.clear()
            list1.add(R.mipmap.icon_banner_one)
            list1.add(R.mipmap.icon_banner_two)
            list1.add(R.mipmap.icon_banner_three)
        }
        homeBigImageView?.setImageLoader(GlideImageLoader())
        // URL pages are used whenever at least one was collected. Otherwise the resource-id list
        // is used, which is filled only in the empty-input case above.
        when (list.size > 0) {
            true -> {
                homeBigImageView?.setImages(list)
            }
            else -> {
                homeBigImageView?.setImages(list1)
            }
        }
        // Pages advance every 3000 ms. start is called last, after the loader, images and timing
        // are configured.
        homeBigImageView?.setDelayTime(3000);
        homeBigImageView?.setIndicatorGravity(7)
        homeBigImageView?.start();
    }


    /**
     * 直播
     */
    private lateinit var bannerLive: HomeBannerLiveAdapter
    /**
     * Built on the first live tap rather than at construction, because requireActivity needs an
     * attached fragment. The lambda it receives reruns initLiveData.
     */
    private val liveEntry by lazy { LiveEntry(requireActivity()) { initLiveData() } }

    /**
     * Creates the live adapter over liveBanner in a horizontal list. Both click overloads open the
     * tapped entry through liveEntry, whichever one the adapter calls.
     */
    private fun initBannerLive() {
        bannerLive = HomeBannerLiveAdapter(activity!!, liveBanner, object : OnItemViewClickListener<LiveList> {
            override fun onItemViewClick(position: Int, data: LiveList) {
                liveEntry.liveClick(data)
            }

            override fun onItemViewClick(index: Int, position: Int, data: LiveList) {
                liveEntry.liveClick(data)
            }
        })
        val bannerLiveList = requireView().findViewById<RecyclerView>(R.id.rvLive)
        bannerLiveList.adapter = bannerLive
        bannerLiveList.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        bannerLiveList.addItemDecoration(initBannerLiveItemDecoration())
    }

    /**
     * Wires the static buttons and creates the news, question, college and major adapters over the
     * field lists. Most "more" links go to TopicActivity, and the guide and public-account entries
     * open mini programs by path. The H5 entries go through openH5, which appends the city id.
     */
    private fun initView() {
        smartRefreshLayout?.setOnRefreshListener(this)
        tvkefu?.setOnClickListener {
            LoginUtil.toCustomerClick()
        }
        titleTextView?.setOnClickListener {
            TopicActivity.start(activity)
        }
        schoolTextView?.setOnClickListener {
            val postcard: Postcard = ARouter.getInstance().build("/communitylibrary/schoollistactivity")
            postcard.navigation(activity)
        }
        examGuildTextView?.setOnClickListener {
            //备考指南
            WXPayClient.showMiniProgram(activity!!, "pages/home/index/page")
        }
        examTimeTextView?.setOnClickListener {
            openH5(Zsb.baokaoshij)
        }
        searchGradeTextView?.setOnClickListener {
            openH5(Zsb.luqufenshu)
        }

        getGradeImageView?.setOnClickListener {
            openH5(Zsb.baokaoshij)
        }
        moreConsultTextView?.setOnClickListener {
            TopicActivity.start(activity)
        }
        moreQuestionTextView?.setOnClickListener {
            TopicActivity.start(activity)
        }

        // Shows Zsb.cityName as of view creation. initData rewrites the text after applying its
        // location-failure fallback.
        adressTextView.text = Zsb.cityName
        adressTextView?.setOnClickListener {
            ARouter.getInstance().build("/runtimelibrary/selectcityactivity").navigation()
        }

        Glide.with(activity!!).load(R.mipmap.icon_home_green_wx2).into(rightImageView)
        rightImageView?.setOnClickListener {      //微信公众号
            WXPayClient.showMiniProgram(activity, "home/pages/wechat/page")
        }
        moreSchoolTextView?.setOnClickListener {
            TopicActivity.start(activity)
        }
        moremajorTextView?.setOnClickListener {
            TopicActivity.start(activity)
        }
        instructions?.setOnClickListener {
            openH5(Zsb.zhaoshengjihua)
        }

        var homeInstructionAdapter: HomeInstructionAdapter
        homeInstructionAdapter = HomeInstructionAdapter(activity!!, object : OnItemViewClickListener<Int> {
            // A position outside 0..3 throws IndexOutOfBoundsException from the list lookup, so
            // the adapter must not report more rows than the four URLs.
            override fun onItemViewClick(position: Int) {
                // Adapter positions follow the rows: 招生计划, 报考时间, 考试科目, 录取分数.
                openH5(listOf(Zsb.zhaoshengjihua, Zsb.baokaoshij, Zsb.kaoshikemu, Zsb.luqufenshu)[position])
            }
        })
        val instructionsRecycleView = requireView().findViewById<RecyclerView>(R.id.instructionsRecycleView)
        instructionsRecycleView.adapter = homeInstructionAdapter
        // Two columns, with both scroll directions returning false, so the grid itself never
        // scrolls.
        instructionsRecycleView.layoutManager = object : GridLayoutManager(activity!!, 2) {
            override fun canScrollVertically(): Boolean {
                //禁止上下滑动
                return false
            }

            override fun canScrollHorizontally(): Boolean {
                //禁止左右滑动
                return false
            }
        }

        // The click index selects the action: 1 opens the news detail with type 1, 2 shares, 3
        // goes to the empty consultGoMessage and 4 toggles the like. Any other index does nothing.
        homeConsultRecycleViewAdapter = HomeConsultationAdapter(activity!!, consultLists, 1, object : OnItemViewClickListener<CommentInfoDataBean> {
            override fun onItemViewClick(index: Int, position: Int, data: CommentInfoDataBean) {
                when (index) {
                    1 -> {
                        ARouter.getInstance().build("/communitylibrary/homewebdetailactivity")
                                .withInt("type", 1)
                                .withSerializable("consultData", data).navigation()
                    }
                    2 -> {//分享
                        consultShareCommunity(position, data)
                    }
                    3 -> {//跳转留言
                        consultGoMessage()
                    }
                    4 -> { //攒一个
                        consultFavorable(position, data.id)
                    }
                }
            }
        })

        // Uses the same index scheme for questions. The share branch reads
        // questionAnswerLists[position] rather than data, so it relies on the list and the adapter
        // rows being in step.
        homeQuestionAnswerRecycleViewAdapter = HomeConsultRecycleViewAdapter(activity!!, questionAnswerLists, 2, object : OnItemViewClickListener<HomeQuestionCommunityInfoDataBean> {
            override fun onItemViewClick(index: Int, position: Int, data: HomeQuestionCommunityInfoDataBean) {
                when (index) {
                    1 -> {
                        ARouter.getInstance().build("/communitylibrary/homedetailactivity").withInt("type", HomeDetailActivity.TYPE_PROBLEM).withSerializable("questionData", data).navigation()
                    }
                    2 -> { //分享
                        shareDialog(position, questionAnswerLists[position])
                    }
                    3 -> { //留言
                        questionGoMessage()
                    }
                    4 -> { //攒一个
                        questionFavorable(position, data.id)
                    }
                }
            }
        })
        // News scrolls horizontally and questions vertically, and each gets a spacing decoration
        // from the helpers at the end of the class.
        val consultRecycleView = requireView().findViewById<RecyclerView>(R.id.consultRecycleView)
        consultRecycleView.adapter = homeConsultRecycleViewAdapter
        consultRecycleView.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        consultRecycleView.addItemDecoration(consultItemDecoration())
        val questionAnswerRecycleView = requireView().findViewById<RecyclerView>(R.id.questionAnswerRecycleView)
        questionAnswerRecycleView.adapter = homeQuestionAnswerRecycleViewAdapter
        questionAnswerRecycleView.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        questionAnswerRecycleView.addItemDecoration(questionItemDecoration())

        // Tapping a college opens the shared detail screen, with the whole bean passed as
        // collegeInfo.
        schoolListAdapter = SchoolListRecycleViewAdapter(activity!!, schoolList, 1, object : OnItemViewClickListener<CollegeDataBean> {
            override fun onItemViewClick(position: Int, data: CollegeDataBean) {
                val postcard: Postcard
                postcard = ARouter.getInstance().build("/communitylibrary/schoolormajordetailactivity")
                postcard.withSerializable("collegeInfo", data)
                postcard.navigation()
            }
        })
        val schoolRecycleView = requireView().findViewById<RecyclerView>(R.id.schoolRecycleView)
        schoolRecycleView.adapter = schoolListAdapter
        // A plain vertical list with scrolling disabled in both directions.
        schoolRecycleView.layoutManager = object : LinearLayoutManager(activity!!) {
            override fun canScrollVertically(): Boolean {
                //禁止上下滑动
                return false
            }

            override fun canScrollHorizontally(): Boolean {
                //禁止左右滑动
                return false
            }
        }


        // A major tap opens the major list with type 2 and home 1, plus the tapped bean. The
        // two-column grid below is also non-scrolling.
        majorListAdapter = MajorListRecycleViewAdapter(activity!!, majorListDat, 2, object : OnItemViewClickListener<HotMajorDataBean> {
            override fun onItemViewClick(position: Int, data: HotMajorDataBean) {
                val postcard = ARouter.getInstance().build("/communitylibrary/majorlistactivity")
                        .withInt("type", 2)
                        .withInt("home", 1)
                        .withSerializable("hotmajorInfo", data)
                postcard.navigation(activity!!)
            }
        })
        val majorRecycleView = requireView().findViewById<RecyclerView>(R.id.majorRecycleView)
        majorRecycleView.adapter = majorListAdapter
        majorRecycleView.layoutManager = object : GridLayoutManager(activity!!, 2) {
            override fun canScrollVertically(): Boolean {
                //禁止上下滑动
                return false
            }

            override fun canScrollHorizontally(): Boolean {
                //禁止左右滑动
                return false
            }
        }
    }


    /**
     * Requests up to three live entries, page 1, for Zsb.cityId. A non-empty list replaces the
     * banner with the live row. An empty list or an error hides the live row, shows the banner and
     * calls initDataBanner to fill it, so rotation images are fetched only when there is no live
     * content.
     */
    private fun initLiveData() {
        val map = HashMap<String, Any>()
        map["page"] = "1"
        map["provinceId"] = Zsb.cityId.toString()
        map["rows"] = "3"
        val api: HomeApi = ServiceCreator.create()
        api.getLiveList(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<LiveBanner> {
                    override fun onComplete() {
                        Logd("getNews is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Logd("getNews is onSubscribe")
                        disposables.add(d)
                    }

                    override fun onNext(t: LiveBanner) {
                        Logd("getNews onNext is ${Gson().toJson(t)}")

                        // t.list is checked for null before size, so a missing list takes the
                        // banner path just like an empty one.
                        when ((t.list != null && t.list.size > 0)) {

                            true -> {
                                requireView().findViewById<RecyclerView>(R.id.rvLive).visibility = View.VISIBLE
                                requireView().findViewById<Banner>(R.id.homeBigImageView).visibility = View.GONE
                                liveBanner.clear()
                                liveBanner.addAll(t.list)
                                bannerLive.data = liveBanner
                                bannerLive.notifyDataSetChanged()

                                // The else branch below does not call finishRefresh. During a
                                // pull-to-refresh, the news callbacks started by the same initData
                                // stop the spinner.
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                            }
                            else -> {
                                requireView().findViewById<RecyclerView>(R.id.rvLive).visibility = View.GONE
                                requireView().findViewById<Banner>(R.id.homeBigImageView).visibility = View.VISIBLE
                                initDataBanner()
                            }
                        }
                    }
                    // Any failure empties liveBanner, refreshes the adapter, stops the spinner and
                    // falls back to the rotation banner, so live entries from an earlier load are
                    // not left on screen.
                    override fun onError(e: Throwable) {
                        Logd("getNews onError is ${Gson().toJson(e)}")

                        requireView().findViewById<RecyclerView>(R.id.rvLive).visibility = View.GONE
                        requireView().findViewById<Banner>(R.id.homeBigImageView).visibility = View.VISIBLE
                        if (liveBanner.size > 0) {
                            liveBanner.clear()
                        }
                        bannerLive.data = liveBanner
                        bannerLive.notifyDataSetChanged()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        initDataBanner()
                    }
                })

    }

    /**
     * Sends videoteachId through addOrderRecord. Success reruns initLiveData so the live row is
     * fetched again, and failure shows the error message as a toast.
     */
    private fun initLiJiYuYue(videoteachId: Int) {
        val map = HashMap<String, Any>()
        map["videoteachId"] = videoteachId
        val api: HomeApi = ServiceCreator.create()
        api.addOrderRecord(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        Logd("getNews is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Logd("getNews is onSubscribe")
                        disposables.add(d)
                    }

                    override fun onNext(t: String) {
                        Logd("getNews onNext is ${Gson().toJson(t)}")
                        initLiveData()
                    }

                    override fun onError(e: Throwable) {
                        Logd("getNews onError is ${Gson().toJson(e)}")
                        showToast(e.message.toString())
                    }
                })

    }

    /**
     * Reloads every home section for the current Zsb.cityId. The five requests start in order
     * (live with its banner fallback, news, questions, colleges, majors) but complete
     * independently. None waits for another, so sections can update in any order.
     */
    private fun initData() {
        try {
            // When the stored city name equals the location-failure text, a fixed province name
            // and id are written back into Zsb before any request reads cityId, so every request
            // below uses the fallback. The try block keeps a failure while setting the address
            // text from stopping the loads.
            if ("定位失败" == Zsb.cityName) {
                Zsb.cityName = "浙江省"
                Zsb.cityId = 12
            }
            adressTextView.text = Zsb.cityName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //初始化轮播

        initLiveData()


        // Asks for page 1 with five news rows.
        val map = HashMap<String, Any>()
        map["page"] = "1"
        map["provinceId"] = Zsb.cityId.toString()
        map["rows"] = "5"
        val api: HomeApi = ServiceCreator.create()
        api.getNews(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<HomeConsultDataBean> {
                    override fun onComplete() {
                        Logd("getNews is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Logd("getNews is onSubscribe")
                        disposables.add(d)
                    }

                    override fun onNext(t: HomeConsultDataBean) {
                        Logd("getNews onNext is ${Gson().toJson(t)}")
                        // A positive t.size shows the news block and hands t.list to the adapter,
                        // while zero hides the whole block. Both paths stop the refresh spinner.
                        when (t.size > 0) {
                            true -> {
                                requireView().findViewById<ConstraintLayout>(R.id.zhixunConstraintLayout).visibility = View.VISIBLE
                                consultLists.clear()
                                // consultLists and the adapter's dataList are both given t.list,
                                // so later position lookups in consultFavorable use the newly
                                // loaded items.
                                consultLists = t.list
                                homeConsultRecycleViewAdapter.dataList = t.list
                                homeConsultRecycleViewAdapter.notifyDataSetChanged()
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()

                            }
                            else -> {
                                requireView().findViewById<ConstraintLayout>(R.id.zhixunConstraintLayout).visibility = View.GONE
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                            }
                        }
                    }

                    // An error hides the news block and gives the adapter the emptied list, so old
                    // news rows do not remain.
                    override fun onError(e: Throwable) {
                        Logd("getNews onError is ${Gson().toJson(e)}")
                        requireView().findViewById<ConstraintLayout>(R.id.zhixunConstraintLayout).visibility = View.GONE
                        consultLists.clear()
                        homeConsultRecycleViewAdapter.dataList = consultLists
                        homeConsultRecycleViewAdapter.notifyDataSetChanged()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    }
                })

        // 最新问答：第一页的前三条
        val problemMap = HashMap<String, Any>()
        // Asks for page 1 with three rows. The result replaces questionAnswerLists and the adapter
        // data without touching visibility or the refresh spinner, and an error is only logged.
        problemMap["page"] = "1"
        problemMap["provinceId"] = Zsb.cityId.toString()
        problemMap["rows"] = "3"
        disposables.add(api.getProblems(CommonEncryptionUtils.getEncryptionMap(problemMap))
                .compose(RetrofitUtils.transformer())
                .subscribe({ t: HomeQuestionDataBean ->
                    questionAnswerLists = t.list
                    homeQuestionAnswerRecycleViewAdapter.setData(t.list)
                    homeQuestionAnswerRecycleViewAdapter.notifyDataSetChanged()
                }, { e -> Logd("getProblems onError is ${e.message}") }))

        // 院校列表 ----------------------------------------------------------------------------------
        val jgApi: HomeApi = ServiceCreator.create()
        // Loads the college list for the current city. A non-empty result shows the school block,
        // and an empty one hides it.
        jgApi.getCollegeList(Zsb.cityId, 1, 4)
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<CollegeListDataBean> {
                    override fun onComplete() {
                        Logd("getJgArea is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Logd("getJgArea is onSubscribe")
                        disposables.add(d)
                    }

                    override fun onNext(t: CollegeListDataBean) {
                        Logd("getJgArea onNext is ${Gson().toJson(t)}")
                        when (t.list.size > 0) {
                            true -> {
                                requireView().findViewById<ConstraintLayout>(R.id.school).visibility = View.VISIBLE
                                schoolList.clear()
                                schoolList = t.list
                                schoolListAdapter.data = schoolList
                                schoolListAdapter.notifyDataSetChanged()
                            }
                            else -> {
                                requireView().findViewById<ConstraintLayout>(R.id.school).visibility = View.GONE
                            }
                        }

                    }

                    // Only an error whose message equals the exact empty-list text hides the
                    // block. Other errors leave the block and its last rows as they were.
                    override fun onError(e: Throwable) {
                        Logd("getJgArea onError is ${Gson().toJson(e)}")

                        when ("院校列表为空" == e.message) {
                            true -> {
                                requireView().findViewById<ConstraintLayout>(R.id.school).visibility = View.GONE
                            }
                            else -> {}
                        }
                    }
                })


        //专业列表-----------------------------------------
        val majorApi: HomeApi = ServiceCreator.create()
        // Unlike the other sections, this call takes no arguments, so hot majors do not depend on
        // Zsb.cityId.
        majorApi.getSubclassList()
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<ArrayList<HotMajorDataBean>> {
                    override fun onComplete() {
                        Logd("getJgArea is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Logd("getJgArea is onSubscribe")
                        disposables.add(d)
                    }

                    override fun onNext(t: ArrayList<HotMajorDataBean>) {
                        Logd("major onNext is ${Gson().toJson(t)}")

                        when (t.size > 0) {
                            true -> {

                                requireView().findViewById<ConstraintLayout>(R.id.hotMajor).visibility = View.VISIBLE
                                majorListDat.clear()
                                majorListDat = t
                                majorListAdapter.data = majorListDat
                                majorListAdapter.notifyDataSetChanged()
                            }
                            else -> {
                                requireView().findViewById<ConstraintLayout>(R.id.hotMajor).visibility = View.GONE
                            }
                        }

                    }

                    // Both branches hide the block, so any error hides hot majors, whatever its
                    // message.
                    override fun onError(e: Throwable) {
                        Logd("getJgArea onError is ${Gson().toJson(e)}")

                        when ("专业列表为空" == e.message) {
                            true -> {
                                requireView().findViewById<ConstraintLayout>(R.id.hotMajor).visibility = View.GONE
                            }
                            else -> {
                                requireView().findViewById<ConstraintLayout>(R.id.hotMajor).visibility = View.GONE

                            }
                        }

                    }
                })
    }

    /**
     * Fetches rotation images for the city. A non-empty result feeds initBanner, while an empty
     * success does nothing and leaves the banner as it was. An error passes an empty list, so
     * initBanner falls back to the three bundled images.
     */
    private fun initDataBanner() {
        val map = HashMap<String, Any>()
        map["provinceId"] = Zsb.cityId.toString()
        val api: HomeApi = ServiceCreator.create()
        api.getRotation(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<ArrayList<BannerDataBean>> {
                    override fun onComplete() {
                        Logd("getRotation is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Logd("getRotation is onSubscribe")
                        disposables.add(d)
                    }

                    override fun onNext(t: ArrayList<BannerDataBean>) {
                        Logd("getRotation onNext is ${Gson().toJson(t)}")
                        if (t.size > 0) {
                            initBanner(t)
                        }
                    }

                    override fun onError(e: Throwable) {
                        initBanner(ArrayList<BannerDataBean>())
                        Logd("getRotation onError is ${Gson().toJson(e)}")
                    }
                })
    }


    //  --------------------------------资讯模块------------------------------------
    /**
     * 近期资讯
     */
    private lateinit var homeConsultRecycleViewAdapter: HomeConsultationAdapter

    //分享
    private fun consultShareCommunity(position: Int, data: CommentInfoDataBean) {
        // The mini-program path carries the news id as its id query value; for example, id 42
        // gives pages/home/article/page?id=42.
        ShareDialog.Builder(activity)
                .setShareTitle(Zsb.shareTitle)
                .setShareDescription(Zsb.shareDescription)
                .setShareLogo(R.mipmap.icon_app_logo)
                .setShareMinipath("pages/home/article/page?id=${data.id}")
                .setListener(consultShareCommunityListener())
                .show()
        val questionApi: HomeApi = ServiceCreator.create()
        questionApi.shareToNews(data.id)
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        Logd("shareToNews onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Logd("shareToNews onSubscribe")
                    }

                    // The tapped item is updated directly and its row looked up again, since a
                    // refresh in initData can replace consultLists before this response arrives.
                    override fun onNext(t: String) {
                        Logd("shareToNews onNext is ${Gson().toJson(t)}")
                        data.shareNum = data.shareNum + 1
                        homeConsultRecycleViewAdapter.dataList = consultLists
                        val index = consultLists.indexOfFirst { it === data }
                        if (index >= 0) homeConsultRecycleViewAdapter.notifyItemChanged(index)
                    }

                    override fun onError(e: Throwable) {
                        Logd("shareToNews onError is ${Gson().toJson(e)}")
                    }
                })
    }

    //攒一个
    private fun consultFavorable(position: Int, newsId: Int) {
        // Toggles a like on the news item at position once the server accepts it. position is
        // applied to whatever consultLists holds when the response arrives.
        val map = HashMap<String, Any>()
        map["id"] = newsId.toString()
        val api: HomeApi = ServiceCreator.create()
        api.clickUpToNews(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        Logd("clickUpToNews onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Logd("clickUpToNews onSubscribe")
                    }

                    override fun onNext(t: String) {
                        Logd("clickUpToNews onNext is ${Gson().toJson(t)}")
                        // The count is adjusted before the flag flips, because the sign depends on
                        // the old flag. Example: isClickUp false and clickUpNum 5 become 6 and
                        // true, and the next success gives 5 and false.
                        consultLists[position].clickUpNum = consultLists[position].clickUpNum + if (consultLists[position].isClickUp) -1 else 1
                        consultLists[position].isClickUp = !consultLists[position].isClickUp
                        homeConsultRecycleViewAdapter.dataList = consultLists
                        homeConsultRecycleViewAdapter.notifyItemChanged(position)
                    }

                    override fun onError(e: Throwable) {
                        Logd("clickUpToNews onError is ${Gson().toJson(e)}")
                    }
                })

    }

    /**
     * Click index 3 on a news row lands here and does nothing.
     */
    private fun consultGoMessage() {} // 进入留言详情

    /**********************************问答模块********************************************/

    /**
     * 最新问答
     */
    internal lateinit var homeQuestionAnswerRecycleViewAdapter: HomeConsultRecycleViewAdapter<HomeQuestionCommunityInfoDataBean>

    /**
     * Click index 3 on a question row calls this, and nothing happens.
     */
    private fun questionGoMessage() {}   // 留言

    //分享
    private fun shareDialog(position: Int, data: HomeQuestionCommunityInfoDataBean) {
        // Title and description come from the question itself. position and data are passed on to
        // shareDialogListener, which updates that row after a successful share.
        ShareDialog.Builder(activity)
                .setShareTitle(data.topic)
                .setShareDescription(data.content)
                .setShareLogo(R.mipmap.icon_app_logo)
                .setShareUrl(Zsb.getShareUrl())
                .setShareUrl()
                .setListener(shareDialogListener(this, data, position))
                .show()
    }

    private fun questionCollection() {} // 收藏

    //攒一个
    private fun questionFavorable(position: Int, questionIds: Int) {
        // The same toggle as consultFavorable, but on questionAnswerLists and the question
        // adapter. The list held when the response arrives decides which item changes.
        val map = HashMap<String, Any>()
        map["id"] = questionIds.toString()
        val api: HomeApi = ServiceCreator.create()
        api.clickUpToPro(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        Logd("clickUpToPro onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Logd("clickUpToPro onSubscribe")
                    }

                    override fun onNext(t: String) {
                        Logd("clickUpToPro onNext is ${Gson().toJson(t)}")
                        questionAnswerLists[position].clickUpNum = questionAnswerLists[position].clickUpNum + if (questionAnswerLists[position].isClickUp) -1 else 1
                        questionAnswerLists[position].isClickUp = !questionAnswerLists[position].isClickUp
                        homeQuestionAnswerRecycleViewAdapter.setData(questionAnswerLists)
                        homeQuestionAnswerRecycleViewAdapter.notifyItemChanged(position)
                    }

                    override fun onError(e: Throwable) {
                        Logd("clickUpToPro onError is ${Gson().toJson(e)}")
                    }
                })

    }

    /************************************************************************************/

    private lateinit var schoolListAdapter: SchoolListRecycleViewAdapter
    private lateinit var majorListAdapter: MajorListRecycleViewAdapter

    /**
     * Both a province switch and UpdataDetialEvent reload every section through initData. Other
     * MessageEvent types are ignored.
     */
    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        //省份切换
        if (eventMessage is UpdataCityInfoEvent) {
            Logd("homeFragment UpdataCityInfoEvent")
            initData()
        } else if (eventMessage is UpdataDetialEvent) {
            initData()
        }
    }

    /**
     * Stops autoplay again. After onDestroyView the synthetic reference can be null, and the safe
     * call then makes this a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()
        homeBigImageView?.stopAutoPlay()
    }

    /**
     * Stops the banner timer and drops pending home requests while the view still exists.
     */
    override fun onDestroyView() {
        homeBigImageView?.stopAutoPlay()
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Pull-to-refresh reloads all sections. The spinner stops when a live or news callback calls
     * finishRefresh.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        initData()
    }

    /**
     * Converts dp to pixels and truncates the result: 10 at density 2.75 is 27.5, which becomes 27
     * px.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    /**
     * The live and news rows use the same decoration with the spacing in the third argument, while
     * the question list puts it in the fourth.
     */
    private fun initBannerLiveItemDecoration() = SpaceItemDecoration(0, 0, dp(10), 0)

    private fun consultItemDecoration() = SpaceItemDecoration(0, 0, dp(10), 0)

    private fun questionItemDecoration() = SpaceItemDecoration(0, 0, 0, dp(10))

    /**
     * Opens the shared web view with type 10 and the url followed directly by the city id digits,
     * so a cityId of 12 appends "12". The extra key is urll.
     */
    private fun openH5(url: String) {
        ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 10)
                .withString("urll", url + Zsb.cityId).navigation()
    }

    /** 资讯分享：分享数在打开对话框时已经上报，这里只记日志。 */
    private fun consultShareCommunityListener() = object : UmengShare.OnShareListener {
        override fun onSucceed(platform: Platform?) = Logd("分享 onSucceed")
        override fun onError(platform: Platform?, t: Throwable?) = Logd("分享 onError")
        override fun onCancel(platform: Platform?) = Logd("分享 onCancel")
    }

    /** 问答分享：分享成功后上报，并把该条的分享数加一。 */
    private fun shareDialogListener(fragment: HomeFragment, data: HomeQuestionCommunityInfoDataBean, position: Int) =
            object : UmengShare.OnShareListener {
                // Reports the share only after a platform reports success. The increment and the
                // row refresh use the bean and position captured when the dialog opened, and the
                // fragment is reached through the passed-in reference.
                override fun onSucceed(platform: Platform?) {
                    ServiceCreator.create<HomeApi>().shareToPro(data.id)
                            .compose(RetrofitUtils.transformer())
                            .subscribe({
                                data.shareNum = data.shareNum + 1
                                fragment.homeQuestionAnswerRecycleViewAdapter.notifyItemChanged(position)
                            }, { e -> Logd("shareToPro onError is ${e.message}") })
                }

                override fun onError(platform: Platform?, t: Throwable?) = Logd("分享 onError")
                override fun onCancel(platform: Platform?) = Logd("分享 onCancel")
            }
}
