/*
 * Plays a course's video lessons, either from the server catalogue filtered by subject or from a
 * passed-in list of cached videos, and reports watch time. onCreate picks the mode, and choosing a
 * lesson saves a record for the current one through saveTimer before playSelect starts the next.
 * Player and network callbacks pause and resume videoTimer, while a one-second Timer adds a
 * snapshot to videoUpList every 30 ticks. intervalUpLoad posts either saveTimer's single record or
 * the snapshots, and falls back to the local DB on failure. The flags isFinsh, isPause,
 * isNextPlay, isPlayFinsh and isrefresh decide what is sent and whether the screen then closes,
 * reloads or keeps playing.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.eduol.wxapi.WXPayClient
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.model.CourseDataVideoBean
import com.belvibex.questionlibrary.ui.course.model.MyCourseDataBean
import com.belvibex.questionlibrary.ui.courseinfo.adapter.CourseCatalogueAdapter
import com.belvibex.questionlibrary.ui.player.FileDownloadPopNew
import com.belvibex.questionlibrary.ui.player.VideoTimer
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnClickListener
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.ErrorHandle
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.OutLoginEvent
import com.belvibex.runtimelibrary.event.OutVideEvent
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.model.CourseSchoolMajorTypeBean
import com.belvibex.runtimelibrary.model.VideoUpTimeBean
import com.belvibex.runtimelibrary.player.PlayerFragment
import com.belvibex.runtimelibrary.pop.LiveStreamMenuPop
import com.belvibex.runtimelibrary.ui.adapter.CourseTypeAdapter
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.ui.download.model.VideoInfo
import com.belvibex.runtimelibrary.ui.download.model.VideoRecordBean
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import com.lxj.xpopup.XPopup

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_course_video_detail.*

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * name：视频列表
 */
class CourseVideoDetailActivity : BaseActivity(), PlayerFragment.OnPlayerListener, PlayerFragment.OnClickListener {
    /**
     * Retry counter for videoTiming. Each play method resets it to 0 before a new report, and
     * videoTiming's onError stops retrying once it reaches 3.
     */
    private var timeingCount = 0

    /**
     * Id of the lesson treated as playing. playSelect sets it before videoTiming sends it, and
     * saveTimer, the 30-second snapshots and the local DB fallback all read it.
     */
    private var itemVideoId = 0 //视频id
    private var playerFragment: PlayerFragment? = null

    //课程视频数据
    @JvmField
    var myCourseDataBean: MyCourseDataBean? = null

    @JvmField
    var lastVideoPlayerRecord: VideoRecordBean? = null

    //缓存列表
    @JvmField
    var cacheDataList: ArrayList<VideoInfo>? = arrayListOf()

    /**
     * Index into dataList of the current lesson. Every save path indexes dataList with it, so
     * initData's onNext re-finds or clamps it whenever the list is replaced.
     */
    private var currentPlayerPosition = 0 //当前播放的位置
    private var coursewareUrl = "" //课件

    /**
     * Its count is sent as watchTime in each record and feeds cachProgress. A count of 0 makes
     * saveTimer skip the upload entirely.
     */
    private val videoTimer = VideoTimer() //播放器计时

    /**
     * Drives intervalStartTime's once-a-second tick. The timer and its task are created once and
     * are cancelled and nulled by intervalStopTimer from onDestroy.
     */
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    /**
     * Ticks since the last intervalReStartTimer, one per second. Every multiple of 30 adds a
     * snapshot, and the current value is sent as intervalTime.
     */
    private var intervalTimeCount =0//单次上传计算时间

    private var enterTime:Long = 0  //进入时间

    private var isNotWifi =true //wifi切换

    /**
     * Set when playback is paused by the user, by the lifecycle or by a network change.
     * intervalUpLoad then sends only the single saveTimer record, and a successful upload keeps
     * the 30-second snapshots instead of clearing them.
     */
    private var isPause =false //播放状态

    /**
     * Set when the user picks another lesson or a lesson ends. It makes intervalUpLoad send the
     * batched snapshots and makes initData's onNext mark only the playing row.
     */
    private var isNextPlay = false //是否是切换播放


    /**
     * True only during onComplete's saveTimer call. saveTimer then uses the full duration as
     * lastTime, and intervalUpLoad takes its end-or-switch branch.
     */
    private var isPlayFinsh = false //播放完成

    /**
     * Set on back or logout. saveTimer or the upload callbacks then call finish, onPause skips its
     * own saving and onResume skips restarting the counter.
     */
    private var isFinsh = false //页面销毁


    //课程视频数据
    private var dataList = arrayListOf<CourseDataVideoBean>()

    /**
     * Created in init, which onCreate runs before cachVideo and before any catalogue response can
     * write to it.
     */
    internal lateinit var detailAdapter: CourseCatalogueAdapter

    /**
     * Category entries shared by the horizontal chip list and the popup. Index 0 is the fixed
     * entry that initDataType prepends.
     */
    internal var dataType = arrayListOf<CourseSchoolMajorTypeBean>()
    internal lateinit var adapterType: CourseTypeAdapter<CourseSchoolMajorTypeBean>
    /**
     * typePosition and currentTypeId remember the last category choice, so showMenu can hand it to
     * the popup when it opens again.
     */
    var typePosition = 0
    var currentTypeId =0
    /**
     * Stays true until the user picks a category. While it and isrefresh are both true, a
     * catalogue response auto-plays a lesson.
     */
    var typeMenu = true

    /**
     * Subject filter sent with initData; null requests the whole course. onCreate seeds it from a
     * positive subCourseIdOfFinalVideo.
     */
    internal var subjectId:Int?=null
    /**
     * Holds the latest catalogue request so the next one can dispose it. A slower earlier response
     * then cannot overwrite the newer list.
     */
    private var catalogueDisposable: Disposable? = null

    /**
     * False once the user picks a lesson online or a lesson ends. After that, a successful upload
     * reloads the list, and catalogue responses no longer auto-play.
     */
    private var isrefresh = true //点击刷新数据


    /**
     * intervalUpLoad fills this with exactly one list, so the JSON sent is a list holding one list
     * of records.
     */
    private var videoUpListTotle = arrayListOf<ArrayList<VideoUpTimeBean>>()
    /**
     * Snapshots taken every 30 ticks by the interval timer while a lesson plays.
     */
    private var videoUpList = arrayListOf<VideoUpTimeBean>()

    /**
     * The one record saveTimer builds at a pause, a switch, a completion or an exit.
     */
    private var videoSigleList = arrayListOf<VideoUpTimeBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_video_detail)
        // Landscape adds the full-screen flags and hides the toolbar. Portrait clears the same
        // flags, so a window rotated back shows the system bars again.
        if (resources.configuration.orientation == ORIENTATION_LANDSCAPE) {
            val attr = window.attributes
            val flagFullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN
            attr.flags = attr.flags or flagFullscreen
            window.attributes = attr
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            customToolBar.visibility = View.GONE
        } else if (resources.configuration.orientation == ORIENTATION_PORTRAIT) {
            val attr = window.attributes
            val flagFullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN
            attr.flags = attr.flags and flagFullscreen.inv()
            window.attributes = attr
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // A positive subCourseIdOfFinalVideo preselects that subject. The first catalogue request
        // and the category list then start filtered to it.
        if(myCourseDataBean!=null){
            if(myCourseDataBean!!.subCourseIdOfFinalVideo>0){
                subjectId =myCourseDataBean!!.subCourseIdOfFinalVideo
            }
        }

        // init must run first, because it creates detailAdapter, which cachVideo and the catalogue
        // callbacks write to.
        init()
        initPlayerFragment()
        // A null list selects online mode, with the catalogue and category requests and the menu.
        // Any list, even an empty one, selects offline mode from the cached videos and hides the
        // menu.
        if(cacheDataList==null){
            recyclerViewMenu.visibility =View.VISIBLE
            ivMenu.visibility=View.VISIBLE
            initData()
            initDataType()
            showMenu()
        }else{
            recyclerViewMenu.visibility =View.GONE
            ivMenu.visibility=View.GONE

            cachVideo()
        }


    }

    /**
     * Rebuilds dataList with one row per cached video, carrying over ids, times, progress, names
     * and the local path. The other constructor slots get constant values, and the adapter is
     * refreshed only when the cache has items.
     */
    private fun cachVideo(){
        var listCach = cacheDataList
        if (dataList!!.size>0){
            dataList.clear()
        }
        if (listCach!=null&&listCach.size>0){


            for(data in listCach){
                var videoData = CourseDataVideoBean(data.chapterId
                        ,0,data.videoTime,data.videoId,data.courseId,data.startTime,data.progress,5,data.courseId,data.courseName,""
                        ,0,data.videoName,data.videoLocatePath,0,data.videoPlayeTime.toInt(),false
                )
                dataList!!.add(videoData)
            }

            detailAdapter.data = dataList!!
            detailAdapter.notifyDataSetChanged()
        }

    }

    /**
     * exc is the video's rounded length in seconds divided by the counted watch seconds, using
     * integer division. For example, a duration of 125400 ms rounds to 125, and with a count of 50
     * that gives 2. With no second counted yet (a lesson tapped at once, or the counter paused off
     * Wi-Fi) it is 0.
     */
    private fun cachProgress(){
        var data = playerFragment!!.duration
        var totelTime =Math.round(data/1000f)
        var timecount =videoTimer.count
        var exc =if (timecount > 0) totelTime/timecount else 0
        // The local entry for this lesson and phone number receives exc together with the raw
        // watch count.
        DBManager.getInstance().upDataOneVideoInfo(itemVideoId.toString(), Zsb.phoneNum,exc,videoTimer.count)

        detailAdapter.notifyDataSetChanged()
    }

    private fun init() {
        customToolBar.setShow(true, false)
        customToolBar.setCustomTitle("课程详情")
        detailAdapter = CourseCatalogueAdapter(activity!!, 2, dataList!!, object : OnItemViewClickListener<CourseDataVideoBean> {
            // Picking a lesson saves a record for the lesson at the old currentPlayerPosition
            // before playSelect moves the index. Online, isrefresh = false makes the upload's
            // success reload the catalogue rather than auto-play. Offline, progress is written to
            // the local DB and the list is rebuilt from the cache before playing.
            override fun onItemViewClick(position: Int, data: CourseDataVideoBean) {
                isNextPlay=true
                if(cacheDataList==null){
                    isrefresh=false
                    if (myCourseDataBean != null || lastVideoPlayerRecord != null) {
                        saveTimer(currentPlayerPosition,dataList!![currentPlayerPosition])
                        playSelect(position,data)
                    }
                }else{
                    saveTimer(currentPlayerPosition,dataList!![currentPlayerPosition])
                    cachProgress()
                    cachVideo()
                    playSelect(position,data)
                }
            }
        })
        rvCourse.adapter = detailAdapter
        rvCourse.layoutManager = LinearLayoutManager(activity)
        customToolBar.setLeftClickListener(object : OnClickListener<Any> {
            override fun onClick(data: Any) {

                // isFinsh is set before saving so that saveTimer or the upload callbacks call
                // finish once the record is handled. With an empty list there is nothing to save,
                // so the screen closes at once.
                isFinsh = true
                if (dataList!!.size > 0) {
                    saveTimer(currentPlayerPosition,dataList!![currentPlayerPosition])
                } else {
                    finish()
                }
            }

        })
        tvDown.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: android.view.View?) {
                // Name and id come from myCourseDataBean, else from lastVideoPlayerRecord (its id,
                // not courseId), else an empty name and 0.
                val (kcName, kcId) = when {
                    (myCourseDataBean != null) -> Pair(myCourseDataBean!!.kcName, myCourseDataBean!!.id)
                    (lastVideoPlayerRecord != null) -> Pair(lastVideoPlayerRecord!!.kcName, lastVideoPlayerRecord!!.id)
                    else -> Pair("", 0)
                }
                // The popup receives the whole current lesson list, and kcName is passed both as
                // the second and the last argument.
                XPopup.Builder(this@CourseVideoDetailActivity).asCustom(FileDownloadPopNew(this@CourseVideoDetailActivity, dataList!!, kcName, kcId, kcName)).show()
            }

        })

        freeCourse.setOnClickListener {
            ARouter.getInstance().build("/userlibrary/feedbackactivity").navigation()
        }

        tvZILIAO.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: android.view.View?) {
                WXPayClient.showMiniProgram(this@CourseVideoDetailActivity.activity as Context,"home/pages/wechat/page")
            }

        })
    }

    private fun initPlayerFragment() {
        // Both counters start before any lesson is chosen. The one-second task is scheduled only
        // here, for the life of the screen.
        videoTimer.startTimer()
        intervalStartTime()

        // Height is 9/16 of the width using integer division: 1080 / 16 = 67, then × 9 = 603, not
        // 607.5. A width of -1 gives a height of 0.
        flPlayer.layoutParams.height = getScreenWidth() / 16 * 9

        flPlayer.requestLayout()

        if (playerFragment != null) {
            playerFragment = null
        }
        playerFragment = PlayerFragment(2,this)
        supportFragmentManager.beginTransaction().add(R.id.flPlayer, playerFragment!!).commit()
        playerFragment?.setOnNetClickListener(object : PlayerFragment.OnNetClickListener {
            // Losing the connection pauses counting and saves the current record. The try block
            // catches failures of the index lookup and of the save.
            override fun onDisConnectClick() {
                isPause=true
                MyLog.Logd("player onVideoPause is ${videoTimer.count}")
                videoTimer?.pauseTimer(true)
                try {
                    if (dataList!!.size>0){
                        saveTimer(currentPlayerPosition,dataList!![currentPlayerPosition])
                    }
                }catch (e:Exception){
                    e.printStackTrace()

                }
            }

            override fun onNoAvailableClick() {
                isPause=false
            }

            // Switching to mobile data saves first, so the record uses the count gathered so far.
            // Only after that is the counter restarted and unpaused.
            override fun onMobileClick() {
                isPause = true
                try {
                    if (dataList!!.size>0){
                        saveTimer(currentPlayerPosition,dataList!![currentPlayerPosition])
                    }
                }catch (e:Exception){
                    e.printStackTrace()

                }


                videoTimer.reStartTimer()
                videoTimer.pauseTimer(false)
            }

            // Back on Wi-Fi, counting restarts without saving, because the mobile or disconnect
            // handler already saved.
            override fun onWifiClick() {
                isPause = false
                videoTimer.reStartTimer()
                videoTimer.pauseTimer(false)
            }

        })

    }

    private fun playNext() {

        if (currentPlayerPosition > dataList!!.size) {
            return
        }

        // The retry counter is reset, timing is reported, and the current index plays from its
        // lastTime. The lesson id is recorded and the interval count restarts.
        timeingCount = 0

        videoTiming()

        playerFragment!!.play(dataList!![currentPlayerPosition].videoUrl
                , dataList!![currentPlayerPosition].videoTitle, dataList!![currentPlayerPosition].lastTime, false)

        itemVideoCount++
        itemVideoId = dataList!![currentPlayerPosition].id //视频id
        intervalReStartTimer()
    }

    private fun playSelect(position: Int,data :CourseDataVideoBean) {
        // Order matters here: itemVideoId is set before videoTiming, which sends it. The interval
        // count restarts at 0, playback resumes at the item's watchTime, and currentPlayerPosition
        // is updated last.
        if (position < 0 || position > dataList!!.size) return

            itemVideoId = data.id //视频id

            videoTimer.reStartTimer()
            timeingCount = 0
            intervalReStartTimer()

            videoTiming()

            playerFragment!!.play(data.videoUrl,data.videoTitle, data.watchTime, false)

        itemVideoCount++
            currentPlayerPosition = position

    }

    private var itemVideoCount = 0
    /**
     * Does nothing when the list is empty. Otherwise it starts dataList[position] through the
     * two-argument player call and adopts that item's position and id.
     */
    private fun play(position: Int) {
        var data = dataList
        if (data!!.size > 0) {
            timeingCount = 0
            intervalReStartTimer()
            videoTiming()
            videoTimer.reStartTimer()
            playerFragment!!.play(data[position].videoUrl, data[position].videoTitle)
            currentPlayerPosition = position
            itemVideoCount++
            itemVideoId = data[position].id
        }
    }

    /**
     * Passes the item's watchTime and isPlayFromStart to the player, then adopts data's id and the
     * given position as current.
     */
    private fun play(videoUrl: String, videoTitle: String, isPlayFromStart: Boolean,data :CourseDataVideoBean,position: Int) {
        timeingCount = 0
        intervalReStartTimer()
        videoTiming()
        playerFragment!!.play(videoUrl, videoTitle, false, data.watchTime,isPlayFromStart)
        itemVideoCount++
        itemVideoId = data.id
        currentPlayerPosition =position
 }

    /**
     * The end of a lesson saves with isPlayFinsh set, so lastTime is the full duration plus one.
     * isNextPlay makes intervalUpLoad send the snapshots, or else the single record. isrefresh =
     * false makes a successful upload reload the catalogue online or rebuild it offline, without
     * auto-play.
     */
    override fun onComplete() {
        MyLog.Logd("player onComplete is ${videoTimer.count}")
        isPlayFinsh = true
        isrefresh =false
        isNextPlay =true
        val totelTime =playerFragment!!.duration /1000 //总时长
        val lastTime = playerFragment!!.currentPositionWhenPlaying/1000 //观看时长
        saveTimer(currentPlayerPosition,dataList!![currentPlayerPosition])
        // Clearing the flag right after is enough, because intervalUpLoad reads it synchronously
        // inside saveTimer before the request goes out.
        isPlayFinsh = false
        videoTimer.pauseTimer(true)
        cachProgress()
    }

    override fun onPrepared() {
        MyLog.Logd("player onPrepared is ${videoTimer.count}")
        videoTimer.reStartTimer()
        videoTimer.pauseTimer(false)
        MyLog.Logd("player onPrepared2 is ${videoTimer.count}")

    }

    /**
     * Counting is paused before saving, so the record holds the count at the moment of pausing.
     * isPause makes intervalUpLoad send just that single record.
     */
    override fun onVideoPause() {
        isPause =true
        MyLog.Logd("player onVideoPause is ${videoTimer.count}")
        videoTimer.pauseTimer(true)
        saveTimer(currentPlayerPosition,dataList!![currentPlayerPosition])


    }

    /**
     * Offline mode replays the current lesson from its watchTime on every resume. Unless the
     * screen is closing, counting restarts and timing is reported again, without resetting
     * timeingCount.
     */
    override fun onResume() {
        super.onResume()
        var listCach = cacheDataList
        if (listCach!=null&&listCach.size>0){
            if (dataList!!.size>0){
                playSelect(currentPlayerPosition,dataList!![currentPlayerPosition])

            }
        }
        if (!isFinsh) {
            videoTimer.reStartTimer()
            videoTimer.pauseTimer(false)
            videoTiming()
        }
    }

    override fun onVideoResume() {
        MyLog.Logd("player onVideoResume is ${videoTimer.count}")
        // A resume that did not follow a pause drops any leftover wrapper contents. Then the pause
        // flag clears, timing is reported and counting continues.
        if (!isPause){
            if (videoUpListTotle.isNotEmpty()){
                videoUpListTotle.clear()
            }
        }
        isPause =false
        videoTiming()
        videoTimer.pauseTimer(false)
    }



    //获得屏幕宽
    fun getScreenWidth(): Int {
        val applicationContext: Context = Zsb.applicationContext
        val wm: WindowManager? = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var screenWidth = -1
        if (wm != null) {
            val p = Point()
            // getRealSize on API 17 and later measures the full display, including the system
            // bars. The method returns -1 if no WindowManager is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.defaultDisplay.getRealSize(p)
            }else{
                    wm.defaultDisplay.getSize(p)
            }
            screenWidth = p.x
        }
        return screenWidth
    }

    fun initData() {

        var id: Int? = null
        var type =1

        if(myCourseDataBean!=null){
            id= myCourseDataBean!!.id
            type =myCourseDataBean!!.type
        }else{
            if (lastVideoPlayerRecord!=null){
                id =lastVideoPlayerRecord!!.courseId
            }
        }
        // itemId is the course id, or else the record's courseId. subjectId is sent only when a
        // filter is set, and type only when the course type is 2. Type defaults to 1, so without
        // myCourseDataBean no type is sent.
        val map = HashMap<String, Any>()
        if (id != null) map["itemId"] = id
            if(subjectId!=null)map["subjectId"] = subjectId!!
        if(type ==2){
            map["type"] =type
        }
        ServiceCreator.create(QuestionApi::class.java)
                .getCatalogVideo(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<ArrayList<CourseDataVideoBean>> {
                    override fun onComplete() {
                        MyLog.Logd("getCourseList onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("getCourseList onSubscribe")
                        // Disposing the previous request means only the newest catalogue response
                        // reaches onNext.
                        catalogueDisposable?.dispose()
                        catalogueDisposable = d
                    }

                    override fun onNext(t: ArrayList<CourseDataVideoBean>) {
                        MyLog.Logd("getCourseList onNext is ${Gson().toJson(t)}")
                        dataList.clear()
                        dataList =t
                        // The playing lesson is found again by id in the new list. If it is
                        // absent, the old index is clamped into range: index 7 in a 5-item list
                        // becomes 4, and an empty list gives 0.
                        val playingIndex = dataList.indexOfFirst { it.id == itemVideoId }
                        currentPlayerPosition = if (playingIndex >= 0) playingIndex else currentPlayerPosition.coerceIn(0, maxOf(dataList.size - 1, 0))
                        detailAdapter.data = dataList!!


                        // After a switch or a completion, only the row whose id equals itemVideoId
                        // is flagged as playing and scrolled into view.
                        if (isNextPlay){
                            if (dataList!!.size>0){
                                dataList!!.forEachIndexed { index, courseDataVideoBean ->
                                    if(courseDataVideoBean.id==itemVideoId){
                                        dataList!![index].videoPlayState = true
                                        rvCourse.scrollToPosition(index)
                                    }else{
                                        dataList!![index].videoPlayState = false
                                    }
                                }
                            }

                        }

                        detailAdapter.notifyDataSetChanged()

                          /* 默认播放isFinal的课程，没有则播放第一条 */

                        if (typeMenu&&isrefresh){
                            if (dataList!!.size > 0) {
                                var hasFinalVideo =false
                                for ((index,data) in dataList.withIndex()){

                                    if (data.isFinal==1){
                                        playSelect(index,dataList!![index])
                                        currentPlayerPosition = index
                                        dataList!![index].videoPlayState=true
                                        detailAdapter.notifyItemChanged(index)
                                        rvCourse.scrollToPosition(index)
                                        hasFinalVideo =true

                                    }

                                }
                                if (!hasFinalVideo){
                                    playSelect(0,dataList!![0])
                                    currentPlayerPosition = 0
                                    dataList!![0].videoPlayState=true
                                    detailAdapter.notifyItemChanged(0)
                                    rvCourse.scrollToPosition(0)
                                }

                            }
                        }


                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("getCourseList onError is ${Gson().toJson(e)}")
                        // On failure the adapter stays bound to the list already shown.
                        dataList!!.let {
                            detailAdapter.data = it
                            detailAdapter.notifyDataSetChanged()
                        }
                    }

                })
    }

    private fun initDb(){
        try{
            if (cacheDataList!=null){
                // Compares dataList and cacheDataList position by position and plays each index
                // whose ids match, so the last match becomes current.
                for (i in 0 until cacheDataList!!.size-1){
                    if (dataList!![i].id == cacheDataList!![i].videoId)  {
                        playSelect(i,dataList!![i])
                        currentPlayerPosition = i
                        detailAdapter.notifyItemChanged(i)

                    }
                }
            }
        }catch (e:Exception){
                e.printStackTrace()
        }
    }
    private fun initDataType() {

        var id: Int? = null

        if(myCourseDataBean!=null){
           id= myCourseDataBean!!.id
        }else{
            if (lastVideoPlayerRecord!=null){
                id =lastVideoPlayerRecord!!.courseId
            }
        }
        val map = HashMap<String, Any>()
        if (id != null) map["itemId"] = id
        ServiceCreator.create(QuestionApi::class.java)
                .getCatalog(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<ArrayList<CourseSchoolMajorTypeBean>> {
                    override fun onComplete() {
                        MyLog.Logd("getCourseList onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("getCourseList onSubscribe")
                    }

                    override fun onNext(t: ArrayList<CourseSchoolMajorTypeBean>) {
                        MyLog.Logd("getCourseList onNext is ${Gson().toJson(t)}")
                        dataType.clear()
                        // A fixed entry is prepended ahead of the server categories. The click
                        // handlers treat a subjectId of 0 or less as no filter.
                        dataType.add(CourseSchoolMajorTypeBean("全部", 0, 0, "", 0, 0))
                        dataType.addAll(t)
                        adapterType.data = dataType
                        // A preselected subject from onCreate is handed to the adapter after the
                        // data is set.
                        if(subjectId!=null){
                            adapterType.addType(subjectId!!)
                        }
                        adapterType.notifyDataSetChanged()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("getCourseList onError is ${Gson().toJson(e)}")
                        dataType.clear()
                    }

                })
    }

    private fun showMenu(){
        ivMenu.setOnClickListener {
            val pop = LiveStreamMenuPop(activity!!, 1, dataType, object : OnItemViewClickListener<Int> {

                // A popup choice scrolls the chip list to the same index and records it for the
                // popup's next opening. It sets or clears the subject filter and reloads with
                // typeMenu = false, so nothing auto-plays.
                override fun onItemViewClick(position: Int) {

                    recyclerViewMenu.scrollToPosition(position)
                    typePosition = position
                    currentTypeId = dataType!![position].subjectId
                        adapterType.addType(dataType!![position].subjectId)
                    if(dataType!![position].subjectId>0){
                        subjectId =dataType!![position].subjectId
                    }else{
                        subjectId =null
                    }
                        typeMenu =false
                    initData()
                }

            })
            pop.addType(typePosition,currentTypeId)
            XPopup.Builder(this).atView(vLine).asCustom(pop).show()
        }

        // adapterType is first assigned here. initDataType's onNext writes to it, so this must
        // have run by the time that response is handled.
        adapterType = CourseTypeAdapter(activity!!, dataType, 1, object :OnItemViewClickListener<CourseSchoolMajorTypeBean>{
            override fun onItemViewClick(position: Int) {

                typePosition=position

                // A positive subjectId filters the catalogue; the fixed first entry or any
                // non-positive id clears the filter.
                if(dataType!![position].subjectId>0){
                    subjectId =dataType!![position].subjectId
                }else{
                    subjectId =null
                }
                currentTypeId=dataType!![position].subjectId
                typeMenu =false  //是否默认选中第一条数据
                initData()
            }

        })
        recyclerViewMenu.adapter = adapterType

        recyclerViewMenu.layoutManager = LinearLayoutManager(activity!!,
                LinearLayoutManager.HORIZONTAL, false)
    }


    private fun saveTimer(position:Int,data:CourseDataVideoBean) {
        if(videoSigleList.isNotEmpty()){
            videoSigleList.clear()
        }

        // A zero count means there is nothing to record. A pending exit finishes now, and a lesson
        // that just ended with a switch reloads the catalogue here, because no upload callback
        // will do it.
        if(videoTimer.count==0){
            if (isFinsh){
                finish()
            }

            if (isPlayFinsh){
                isPlayFinsh=false
                if(isNextPlay){
                    initData()
                }
            }
            return
        }


            // lastTime is the position in whole seconds plus one. It uses the full duration after
            // a completion and the current position otherwise: 83500 ms gives 83 + 1 = 84.
            var totelTime = if(isPlayFinsh){
                (playerFragment!!.duration /1000)
            }else{
                (playerFragment!!.currentPositionWhenPlaying/1000)
            }
            totelTime +=1
            var id: Int? = null

            if(myCourseDataBean!=null){
                id= myCourseDataBean!!.id
            }else{
                if (lastVideoPlayerRecord!=null){
                    id =lastVideoPlayerRecord!!.courseId
                }
            }

            MyLog.Logd("exchangeVideoTime totelTime ${totelTime} time ${videoTimer.count}")
            var kcName = ""
            var type = ""
            if(myCourseDataBean!=null){
                kcName = myCourseDataBean!!.kcName
                type = myCourseDataBean!!.id.toString()

            }else{
                if (lastVideoPlayerRecord!=null){
                    kcName = lastVideoPlayerRecord!!.kcName //类目名字
                    type = lastVideoPlayerRecord!!.id.toString()
                }
            }


            if (videoSigleList.isNotEmpty()){
                videoSigleList.clear()
            }

            var upData = VideoUpTimeBean()
            upData.videoid= itemVideoId
            upData.watchTime =videoTimer.count//观看时长
            upData.lastTime = totelTime //总时间
            upData.intervalTime =intervalTimeCount//间隔时间
            videoSigleList.add(upData)
        // intervalUpLoad reads the flags to choose whether this record, the 30-second snapshots or
        // nothing is sent.
        try {
                intervalUpLoad()
            }catch (e:Exception){
                e.printStackTrace()
            }



    }

    override fun onPause() {
        super.onPause()

        // Skipped when closing, because back and logout already saved. Otherwise the player and
        // counter pause, timing is reported and the save runs with isPause set, so only the single
        // record goes out.
        if(isFinsh)return
        isPause=true
        playerFragment!!.pause()
        videoTimer?.pauseTimer(true)
        videoTiming()
        if (dataList.isNotEmpty()) {
            saveTimer(currentPlayerPosition,dataList!![currentPlayerPosition])
        }
    }

    /**
     * Posts one record to the single-record endpoint: the lesson id, the position plus one second
     * as lastTime, and the watch count. Success finishes a closing screen or reloads the catalogue
     * once isrefresh is false; failure only finishes a closing screen.
     */
    private fun saveStopUpLoadTime() {
        var totelTime = if(isPlayFinsh){
            (playerFragment!!.duration /1000)
        }else{
            (playerFragment!!.currentPositionWhenPlaying/1000)
        }
        totelTime += 1
        var id: Int? = null

        if (myCourseDataBean != null) {
            id = myCourseDataBean!!.id
        } else {
            if (lastVideoPlayerRecord != null) {
                id = lastVideoPlayerRecord!!.courseId
            }
        }

        MyLog.Logd("exchangeVideoTime totelTime ${totelTime} time ${videoTimer.count}")
        var kcName = ""
        var type = ""
        if (myCourseDataBean != null) {
            kcName = myCourseDataBean!!.kcName
            type = myCourseDataBean!!.id.toString()
        } else {
            if (lastVideoPlayerRecord != null) {
                kcName = lastVideoPlayerRecord!!.kcName //类目名字
                type = lastVideoPlayerRecord!!.id.toString()
            }
        }
        val map = HashMap<String, Any>()

        map["id"] = itemVideoId

        map["lastTime"] = totelTime
        map["watchTime"] = videoTimer.count

        ServiceCreator.create(QuestionApi::class.java)
                .saveUserVideoWatchRecord(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("exchangeCourse onComplete")

                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("exchangeCourse onSubscribe")
                    }

                    override fun onNext(t: String) {
                        if(isFinsh){
                            finish()
                        }else{
                            if (!isrefresh) {
                                initData()

                            }
                        }

                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("exchangeCourse onError is ${Gson().toJson(e)}")
                        if(isFinsh){
                            finish()
                        }

                    }

                })

    }




    override fun onClick() {

    }

    override fun onShareButton() {

    }

    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        // OutVideEvent closes the screen at once without saving. OutLoginEvent saves first,
        // exactly like the back button.
        when (eventMessage) {

            is OutVideEvent -> {
                finish()
            }
            is OutLoginEvent ->{
                isFinsh =true
                if (dataList!!.size > 0) {
                    saveTimer(currentPlayerPosition,dataList!![currentPlayerPosition])
                } else {
                    finish()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Posted on every stop, including when the screen only goes to the background.
        EventBus.getDefault().post(UpdataCityInfoEvent())


    }
    override fun onDestroy() {
        super.onDestroy()
        // Both counters stop here, so the one-second task no longer reads the player after
        // destruction.
        videoTimer.stopTimer()
        enterTime = 0
        intervalStopTimer()
    }


    private fun intervalStartTime(){
            // The timer and task are created only when null, and the single schedule call runs
            // them after a 1 s delay with a 1 s period.
            if (this.mTimer == null) {
                this.mTimer = Timer()
            }
            if (this.mTimerTask == null) {
                this.mTimerTask= object : TimerTask() {
                    override fun run() {
                        // The tick runs on the Timer's own thread, so its body is posted to the UI
                        // thread, where the other methods use the same counters and lists.
                        runOnUiThread {
                        intervalTimeCount +=1
                            // Every 30th tick since the last reset adds a snapshot. For example,
                            // 30 s into a lesson with the player at 45600 ms gives lastTime
                            // round(45.6) = 46 and intervalTime 30.
                            if (intervalTimeCount % 30 == 0) {
                                var upData = VideoUpTimeBean()
                                var lastTime = Math.round((playerFragment!!.currentPositionWhenPlaying / 1000f).toFloat())

                                upData.videoid= itemVideoId
                                upData.intervalTime =intervalTimeCount//间隔时间
                                upData.lastTime = lastTime //总时间
                                upData.watchTime =videoTimer.count//观看时长
                                videoUpList.add(upData)
                            }
                        }
                    }
                }
            }
                if (this.mTimer != null && this.mTimerTask != null) {
                    mTimer!!.schedule(this.mTimerTask, 1000, 1000);
                }
    }

    fun intervalReStartTimer() {
        intervalTimeCount =0
    }

    fun intervalStopTimer() {
        // Cancelling and nulling both lets intervalStartTime build fresh ones, and the interval
        // count returns to 0.
        if (this.mTimer != null) {
            mTimer!!.cancel()
            this.mTimer = null
        }
        if (this.mTimerTask != null) {
            mTimerTask!!.cancel()
            this.mTimerTask = null
        }
        intervalTimeCount= 0
    }

    private fun intervalUpLoad(){
        var objectAdapter = Gson()
        // When closing, the payload is the snapshots if any, else the single record. On a plain
        // pause (not ended, not switching) it is only the single record. While playing with no
        // pause, end or switch, nothing is chosen. After an end or a switch, it is the snapshots
        // if any, else the single record.
        var data= if (isFinsh){
            if (videoUpListTotle.isNotEmpty()){
                videoUpListTotle.clear()
            }
            if (videoUpList.isNotEmpty()){
                videoUpListTotle.add(videoUpList)
                objectAdapter.toJson(videoUpListTotle)
            }else{
                if (videoSigleList.isNotEmpty()){
                    videoUpListTotle.add(videoSigleList)
                    objectAdapter.toJson(videoUpListTotle)
                }else{
                    null
                }
            }
        }else{
            if (!isPlayFinsh&&!isNextPlay){
                if (isPause){
                    if (videoUpListTotle.isNotEmpty()){
                        videoUpListTotle.clear()
                    }
                    if (videoSigleList.isNotEmpty()){
                        videoUpListTotle.add(videoSigleList)
                        objectAdapter.toJson(videoUpListTotle)
                    }else{
                        null
                    }


                }else{
                    null
                }
            }else{
                videoUpListTotle.clear()
                if (videoUpList.isNotEmpty()){//正常播放
                    videoUpListTotle.add(videoUpList)
                    objectAdapter.toJson(videoUpListTotle)
                }else{
                    if (videoSigleList.isNotEmpty()){//切换`跳转`视频
                        videoUpListTotle.add(videoSigleList)
                        objectAdapter.toJson(videoUpListTotle)
                    }else{
                        null
                    }
                }
            }


        }
        val map = HashMap<String, Any>()
        map["record"] = data.toString()


        ServiceCreator.create(QuestionApi::class.java)
                .saveUserVideoWatchRecords(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("exchangeCourse onComplete")

                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("exchangeCourse onSubscribe")
                    }

                    // On success, a closing screen finishes. Otherwise, once isrefresh is false,
                    // the list is reloaded online or rebuilt from the cache. Snapshots survive
                    // while paused so they go out with a later upload, while the single record and
                    // the wrapper are cleared and counting restarts.
                    override fun onNext(t: String) {
                        if(isFinsh){
                            finish()
                        }else{
                            if (!isrefresh) {
                                if (cacheDataList==null){
                                    initData()
                                }else{
                                    cachVideo()
                                }

                            }
                        }
                        if (videoUpListTotle.isNotEmpty()){
                            videoUpListTotle.clear()
                        }
                        if (!isPause){
                            if (videoUpList.isNotEmpty()){
                                videoUpList.clear()
                            }
                        }

                        if (videoSigleList.isNotEmpty()){
                            videoSigleList.clear()
                        }
                        videoTimer.reStartTimer()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("exchangeCourse onError is ${Gson().toJson(e)}")
                        videoTimer.reStartTimer()

                        try {
                            // Unless the server reports code 6007, and only when a payload was
                            // chosen, the unsent record is stored locally under the user and
                            // lesson ids. The single record is preferred over the snapshots, and
                            // lists that serialize to "[]" are skipped. A throwable that is not a
                            // ServiceError fails the cast and reaches the catch, which stores the
                            // same way.
                            if ((e as ErrorHandle.ServiceError).errorCode!=6007){
                                if (videoUpListTotle.isNotEmpty()){
                                    //JSON格式化后是有括号的 []  ，小坑
                                    if (videoSigleList.isNotEmpty()){
                                        if (!"[]".equals(objectAdapter.toJson(videoSigleList))){
                                            DBManager.getInstance().saveVideoPlayerTime(Zsb.uersId,itemVideoId,objectAdapter.toJson(videoSigleList))
                                        }
                                    }else if (videoUpList.isNotEmpty()&&!"[]".equals(objectAdapter.toJson(videoUpList))){
                                        DBManager.getInstance().saveVideoPlayerTime(Zsb.uersId,itemVideoId,objectAdapter.toJson(videoUpList))
                                    }
                                }
                            }
                        }catch (e:Exception){
                            if (videoUpListTotle.isNotEmpty()){
                                //JSON格式化后是有括号的 []  ，小坑
                                if (videoSigleList.isNotEmpty()){
                                    if (!"[]".equals(objectAdapter.toJson(videoSigleList))){
                                        DBManager.getInstance().saveVideoPlayerTime(Zsb.uersId,itemVideoId,objectAdapter.toJson(videoSigleList))
                                    }
                                }else if (videoUpList.isNotEmpty()&&!"[]".equals(objectAdapter.toJson(videoUpList))){
                                    DBManager.getInstance().saveVideoPlayerTime(Zsb.uersId,itemVideoId,objectAdapter.toJson(videoUpList))
                                }
                            }

                            e.printStackTrace()
                        }
                        // After a failure both lists are cleared even while paused, unlike on
                        // success.
                        if (videoUpList.isNotEmpty()){
                            videoUpList.clear()
                        }
                        if (videoSigleList.isNotEmpty()){
                            videoSigleList.clear()
                        }
                        if(isFinsh){
                            finish()
                        }

                    }

                })
    }


    fun getTimeingCount(): Int {
        return timeingCount
    }

    fun setTimeingCount(timeingCount: Int) {
        this.timeingCount = timeingCount
    }

    /**
     * Reports itemVideoId to the server. Each error retries while timeingCount is below 3 and then
     * increments it. The retry is sent before the increment but answers later, so starting from 0,
     * errors at 0, 1 and 2 retry and the error at 3 stops: at most four requests per reset.
     */
    private fun videoTiming() {
        ServiceCreator.create(QuestionApi::class.java)
                .setVideoTiming(itemVideoId)
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("exchangeCourse onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("exchangeCourse onSubscribe")
                    }

                    override fun onNext(t: String) {
                        MyLog.Logd("setVideoTiming onNext is time ")
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("setVideoTiming onError is ${Gson().toJson(e)}")
                        if (getTimeingCount() < 3) {
                            videoTiming()
                        }
                        setTimeingCount(getTimeingCount() + 1)
                    }

                })
    }
}
