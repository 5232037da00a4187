/*
 * Shows a list of live and past streams for the current `Zsb.cityId`, filtered by a subject menu.
 * `init` wires the stream adapter and the menu icon. `initLive` then checks connectivity and
 * either shows the bad-network view or starts two independent requests: one for the subject types
 * and one for the stream list. The subject types fill `typtList`, which both the horizontal
 * `CourseTypeAdapter` row and each `LiveStreamMenuPop` share. Picking a subject in either one sets
 * `typePosition` and `courseId` and reloads the streams. Every subscription goes into one
 * `CompositeDisposable`, which is cleared when the view is destroyed.
 */
package com.belvibex.communitylibrary.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.home.adapter.HomeLiveStreamingAdapter
import com.belvibex.communitylibrary.ui.home.model.LiveStream
import com.belvibex.communitylibrary.ui.home.model.LiveStreaming
import com.belvibex.communitylibrary.ui.home.model.LiveStreams
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.model.CourseSchoolMajorTypeBean
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.runtimelibrary.pop.LiveStreamMenuPop
import com.belvibex.runtimelibrary.pop.LiveStrimClockPop
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.adapter.CourseTypeAdapter
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.quxianggif.core.util.NetworkUtil
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import md5.CommonEncryptionUtils

class HomeLiveStreamingFragment : BaseFragment() {

    /**
     * Created in `init`; the `liveStream` callbacks use it, so `init` must run before the first
     * `initLive`.
     */
    private lateinit var liveApdater: HomeLiveStreamingAdapter
    lateinit var liveStrim: LiveStreamMenuPop
    /**
     * Assigned only in `initMenu`, after a non-empty subject response; `onError` checks
     * `isInitialized` before touching it.
     */
    lateinit var adapterType: CourseTypeAdapter<CourseSchoolMajorTypeBean>

    /**
     * Index into `typtList` of the selected subject; 0 is the synthetic first entry.
     */
    var typePosition = 0

    /**
     * Subject id sent as `subCourseId`; 0 means no subject filter is sent.
     */
    var courseId: Int = 0

    /**
     * The same instance is handed to the menu adapter and to every popup, so a reload is visible
     * to both. Once loaded, index 0 is the synthetic entry with id 0.
     */
    var typtList: ArrayList<CourseSchoolMajorTypeBean> = ArrayList()

    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_home_live_streaming, container, false)

        return super.onCreateView(root)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both calls use `requireView`, so they run here, after the view exists. `init` comes
        // first because the stream callbacks use `liveApdater`.
        init()
        initLive()
    }

    override fun onDestroyView() {
        // Disposing the pending requests stops their callbacks from reaching `requireView` or the
        // adapters after the view is gone.
        disposables.clear()
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads the menu and streams each time the fragment becomes visible to the user.
        if (isVisibleToUser) {
            initLive()
        }
    }

    private fun initLive() {
//根据网络显示状态
        if (NetworkUtil.getConnectivityStatus() == 0) {
            // The retry button reruns the whole check, so a restored connection goes through the
            // online branch.
            showBadNetworkView(View.OnClickListener {
                initLive()
            })
            // The subject menu row is hidden while offline and shown again in the online branch.
            requireView().findViewById<RelativeLayout>(com.belvibex.communitylibrary.R.id.rlMenu).visibility =
                View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(com.belvibex.communitylibrary.R.id.rlMenu).visibility =
                View.VISIBLE
            hideBadNetworkView()

            //直播
            initLiveTypeData()


            liveStream()
        }
    }

    private fun init() {
        liveApdater =
            HomeLiveStreamingAdapter(requireActivity(),
                listLiveStream,
                object : OnItemViewClickListener<LiveStreams> {
                    override fun onItemViewClick(position: Int, data: LiveStreams) {
                        // Items with state 4 open the player directly, without the purchase check.
                        if (data.state == 4) {
                            ARouter.getInstance().build("/runtimelibrary/simpleplayeractivity")
                                .withString("url", data.videoUrl)
                                .withString("title", data.videoTitle)
                                .navigation()
                        } else {
                            // Bought or exchanged items play; anything else shows a prompt whose
                            // confirmation calls `course` with the item's `kcId`.
                            if (data.isBuy == 1 || data.isExchang == 1) {
                                ARouter.getInstance().build("/runtimelibrary/simpleplayeractivity")
                                    .withString("url", data.videoUrl)
                                    .withString("title", data.videoTitle)
                                    .navigation()
                            } else {
                                // 未购买时弹出提示，确认后跳转到对应课程
                                XPopup.Builder(context)
                                    .asCustom(
                                        LiveStrimClockPop(requireActivity(),
                                            object : OnItemViewClickListener<Int> {
                                                override fun onItemViewClick(position: Int) {
                                                    course(data.kcId)
                                                }

                                            })
                                    ).show()
                            }
                        }

                    }
                })
        requireView().findViewById<RecyclerView>(com.belvibex.communitylibrary.R.id.rvLiveStreaming)
            .apply {
                adapter = liveApdater
                layoutManager = LinearLayoutManager(requireActivity())
            }

        requireView().findViewById<ImageView>(com.belvibex.communitylibrary.R.id.ivMenu)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A new popup is built on each tap and seeded through `addType` with the
                    // current index and id, so it reflects the current selection.
                    liveStrim = LiveStreamMenuPop(
                        requireActivity(),
                        2,
                        typtList,
                        object : OnItemViewClickListener<Int> {
                            override fun onItemViewClick(position: Int) {
                                // Keeps the horizontal menu scrolled to the entry picked in the
                                // popup.
                                requireView().findViewById<RecyclerView>(com.belvibex.communitylibrary.R.id.recyclerViewMenu)
                                    .scrollToPosition(position)

                                typePosition = position
                                // A positive id selects that subject; otherwise the filter is
                                // cleared. For example, picking index 3 with id 57 gives
                                // `courseId` 57, highlights 57 in the menu and reloads with
                                // `subCourseId` 57.
                                if (typtList.get(position).id > 0) {
                                    courseId = typtList.get(position).id
                                    adapterType.addType(typtList.get(position).id)
                                } else {

                                    courseId = 0
                                    adapterType.addType(0)
                                }

                                liveStream()
                            }

                        }
                    )
                    liveStrim.addType(typePosition, courseId)
                    XPopup.Builder(context)
                        .atView(requireView().findViewById(com.belvibex.communitylibrary.R.id.viewline))
                        .asCustom(liveStrim)
                        .show()
                }
            })
    }

    //初始化菜单
    private fun initMenu() {

        // Rebuilt on every successful subject load, replacing the adapter on `recyclerViewMenu`.
        adapterType = CourseTypeAdapter(
            requireActivity(),
            typtList,
            2,
            object : OnItemViewClickListener<CourseSchoolMajorTypeBean> {
                override fun onItemViewClick(position: Int) {
                    typePosition = position
                    // Takes the id as-is; the synthetic entry at index 0 has id 0, so picking it
                    // removes the filter.
                    courseId = typtList.get(position).id
                    liveStream()
                }

            }
        )

        requireView().findViewById<RecyclerView>(com.belvibex.communitylibrary.R.id.recyclerViewMenu)
            .apply {
                adapter = adapterType
                layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
            }

    }

    private fun initLiveTypeData() {
        val paramsMap: MutableMap<String, Any> = mutableMapOf()
        // `provinceId` is sent as a string here, while `liveStream` passes the raw value.
        paramsMap["provinceId"] = Zsb.cityId.toString()

        ServiceCreator.create(HomeApi::class.java)
            .getSubjectIdList(CommonEncryptionUtils.getEncryptionMap(paramsMap))
            .compose(RetrofitUtils.transformer()).subscribe(object : Observer<LiveStream> {
                override fun onComplete() {
                    MyLog.Logd("getNews is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getNews is onSubscribe")
                    disposables.add(d)
                }

                override fun onNext(t: LiveStream) {
                    MyLog.Logd("getNews onNext is ${Gson().toJson(t)}")

                    // An empty or null list leaves the previous `typtList` and menu untouched.
                    if (t.list != null && t.list.size > 0) {
                        typtList.clear()
                        var courseSchoolMajorTypeBean =
                            CourseSchoolMajorTypeBean("全部", 0, 0, "", 0, 0)
                        typtList.add(courseSchoolMajorTypeBean)
                        typtList.addAll(t.list)
                        initMenu()
                    }
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getNews onError is ${Gson().toJson(e)}")
                    // On failure the subjects are cleared; the menu is refreshed only if
                    // `initMenu` has already run.
                    if (typtList.size > 0) {
                        typtList.clear()
                        if (::adapterType.isInitialized) {
                            adapterType.notifyDataSetChanged()
                        }
                    }
                }

            })
    }

    /**
     * Backing list for `liveApdater`; it is passed to the adapter in `init` and reassigned to
     * `data` after loads.
     */
    private var listLiveStream: ArrayList<LiveStreams> = ArrayList<LiveStreams>()

    fun liveStream() {
        // Paired with `loadFinished` in both `onNext` and `onError`; `onComplete` does not end the
        // loading state.
        startLoading()
        val paramsMap: MutableMap<String, Any> = mutableMapOf()
        paramsMap["provinceId"] = Zsb.cityId
        // With `courseId` 0 no `subCourseId` key is added, so the request covers all subjects.
        if (courseId != 0) {
            paramsMap["subCourseId"] = courseId
        }

        ServiceCreator.create(HomeApi::class.java)
            .getPastLiveList(CommonEncryptionUtils.getEncryptionMap(paramsMap))
            .compose(RetrofitUtils.transformer()).subscribe(object : Observer<LiveStreaming> {
                override fun onComplete() {
                    MyLog.Logd("getNews is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getNews is onSubscribe")
                    disposables.add(d)
                }

                override fun onNext(t: LiveStreaming) {
                    MyLog.Logd("getNews onNext is ${Gson().toJson(t)}")
                    loadFinished()
                    // A non-empty list replaces the previous streams; an empty or null one clears
                    // them and shows the empty view.
                    if (t.list != null && t.list.size > 0) {
                        listLiveStream.clear()
                        listLiveStream.addAll(t.list)
                        // Assigns the same list instance that was just refilled, then refreshes
                        // the whole list.
                        liveApdater.data = listLiveStream
                        liveApdater.notifyDataSetChanged()
                        hideNoContentView()
                    } else {
                        listLiveStream.clear()
                        // The adapter still refers to `listLiveStream`, so clearing it and
                        // notifying empties the visible list before the no-content view is shown.
                        liveApdater.notifyDataSetChanged()
                        showNoContentView("暂无数据")
                    }
                }

                override fun onError(e: Throwable) {
                    loadFinished()
                    MyLog.Logd("getNews onError is ${Gson().toJson(e)}")
                    // Any earlier streams are dropped on failure, so the no-content view never
                    // sits over stale items.
                    if (listLiveStream.size > 0) {
                        listLiveStream.clear()
                    }
                    liveApdater.data = listLiveStream
                    liveApdater.notifyDataSetChanged()
                    showNoContentView("暂无数据")
                }

            })
    }

    fun course(kcId: Int) {
        ServiceCreator.create(Api::class.java)
            .getCourseList(Zsb.cityId, if (kcId <= 0) null else kcId)
            .compose(RetrofitUtils.transformer()).subscribe(object : Observer<ArrayList<SelectCourseNew>> {
                override fun onComplete() {
                    MyLog.Logd("getCourseList onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getCourseList onSubscribe")
                    disposables.add(d)
                }

                override fun onNext(t: ArrayList<SelectCourseNew>) {
                    MyLog.Logd("getCourseList onNext is ${Gson().toJson(t)}")
                    // Only the first returned course is opened; an empty result does nothing.
                    if (t.size > 0) {
                        ARouter.getInstance()
                            .build("/questionlibrary/coursedetailactivitynew")
                            .withSerializable("selectCourseCourse", t.get(0))
                            .navigation()
                    }

                }

                // Failures are only logged; the user sees no message and no navigation happens.
                override fun onError(e: Throwable) {
                    MyLog.Logd("getCourseList onError is ${Gson().toJson(e)}")

                }

            })
    }
}
