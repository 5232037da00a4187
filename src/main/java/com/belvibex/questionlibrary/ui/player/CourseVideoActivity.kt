/*
 * Plays a course's videos in a PlayerFragment above a RecyclerView catalog, building the catalog
 * either from downloaded VideoInfo entries or from a course-video network response. Intent extras
 * filled in before onCreate decide the source through type: 2 loads the offline list, while 3
 * seeks the video whose id matches videoRecordBean once network data arrives.
 * currentPlayerPosition indexes videoList and ties the list, the player and progress saving
 * together; catalog clicks and onComplete both call postVideoRecord for the old position before
 * moving it. VideoTimer counts watched time, paused and resumed through the OnPlayerListener
 * callbacks, and its count goes to the local DBManager record and to the server.
 */
package com.belvibex.questionlibrary.ui.player

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.model.CourseListDataBean
import com.belvibex.questionlibrary.model.Video
import com.belvibex.questionlibrary.ui.course.model.MyCourseLocalDataBean
import com.belvibex.questionlibrary.ui.player.adapter.CourseVideoRecycleViewAdapter
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.player.PlayerFragment
import com.belvibex.runtimelibrary.player.VideoCatalogLocalBean
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.ui.download.model.VideoInfo
import com.belvibex.runtimelibrary.ui.download.model.VideoRecordBean
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.ruffian.library.RTextView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

class CourseVideoActivity : BaseActivity(), PlayerFragment.OnPlayerListener {
    @JvmField
    var selectCourseData: MyCourseLocalDataBean? = null

    @JvmField
    var videoRecordBean: VideoRecordBean? = null //中断上次播放

    /**
     * Offline source for type 2; its first entry also supplies the course name and id that
     * postVideoRecord stores locally, and it must be non-null when getCacheDataByLocal runs.
     */
    @JvmField
    var cacheDataList: ArrayList<VideoInfo>? = ArrayList()

    /**
     * Read by getVideoList and player; it stays -1 when no "type" extra is given, and then no
     * catalog is loaded here.
     */
    @JvmField
    var type = -1 //2：离线播放 3：继续播放

    private lateinit var courseVideoRecycleViewAdapter: CourseVideoRecycleViewAdapter

    /**
     * Assigned only in the onNext of getMyCourseDataByNetWork, so the download button checks
     * isInitialized before using its first element.
     */
    private lateinit var netWorkData: ArrayList<CourseListDataBean> //网络数据

    private var enterTime = 0L

    private val videoTimer: VideoTimer = VideoTimer()

    /**
     * The same list instance is handed to the adapter at construction and again by the loaders, so
     * clear-and-refill followed by notifyDataSetChanged keeps both views of it in step.
     */
    private var videoList: ArrayList<VideoCatalogLocalBean> = arrayListOf() //Recycview使用

    /**
     * -1 means nothing is playing; postVideoRecord and playNext check it against videoList bounds
     * before indexing.
     */
    private var currentPlayerPosition = -1 //当前播放视频在Recycview的位置

    private var playerFragment: PlayerFragment? = null

    /**
     * True only during the postVideoRecord call inside onComplete, so that call records the full
     * duration instead of the timer count.
     */
    private var isPlayFinsh = false

    var coursewareUrl: String = "" //课件地址

    /**
     * getMyCourseDataByNetWork replaces this prefix text in each video URL with SCHEME_CHANGE
     * before the list is shown.
     */
    private val SCHEME = "http://tk.courses.example"
    private val SCHEME_CHANGE = "http://s1.v.courses.example"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_course_video)

        // initView must run first: it creates the adapter that the loaders in initData write into,
        // and it starts the timer.
        initView()

        initData()
    }

    private fun initView() {
        initPlayerFragment()

        findRecyclerView()

        findViewById<RTextView>(R.id.feedbackTextView).setOnClickListener {
            ARouter.getInstance().build("/userlibrary/feedbackactivity").navigation()
        }

        findViewById<ImageView>(R.id.downloadImageView).setOnClickListener {
            if(!::netWorkData.isInitialized) return@setOnClickListener
            XPopup.Builder(this)
                .asCustom(FileDownloadPop(this, netWorkData[0].videos, netWorkData[0].name, netWorkData[0].id, netWorkData[0].name))
                .show()
        }
    }

    private fun findRecyclerView() {
        val context = this

        val onItemViewClickListener: OnItemViewClickListener<VideoCatalogLocalBean> = object:
            OnItemViewClickListener<VideoCatalogLocalBean>{
            override fun onItemViewClick(position: Int, data: VideoCatalogLocalBean) {
                MyLog.Logd("video click is " + data.isPlaying)
                // Tapping the row already playing only redraws it; otherwise the outgoing video's
                // progress is saved while currentPlayerPosition still points at it, both rows are
                // redrawn, and the new position is played.
                if(data.isPlaying) {
                    courseVideoRecycleViewAdapter.notifyItemChanged(position)
                } else {
                    postVideoRecord()

                    courseVideoRecycleViewAdapter.notifyItemChanged(currentPlayerPosition)
                    courseVideoRecycleViewAdapter.notifyItemChanged(position)

                    currentPlayerPosition = position
                    playSelect(position, data)
                }

                // Runs in both branches; entries built by getCacheDataByLocal carry the course
                // name in this field, so any non-empty name also posts UpdataEvent.
                coursewareUrl = data.coursewareUrl
                if(coursewareUrl != "") EventBus.getDefault().post(UpdataEvent())
            }
        }
        courseVideoRecycleViewAdapter = CourseVideoRecycleViewAdapter(context, videoList, onItemViewClickListener)

        val layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = courseVideoRecycleViewAdapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        initShow()
    }

    /**
     * Starts on the catalog tab. The two tab listeners swap the green and black text colors and
     * the underline views, and choosing the ppt tab hides the catalog list; the pptFragment view
     * is GONE in every state set here.
     */
    private fun initShow() {
        findViewById<TextView>(R.id.catalogTextView).setTextColor(resources.getColor(R.color.login_green_color))
        findViewById<View>(R.id.catalogView).visibility = View.VISIBLE

        findViewById<TextView>(R.id.pptTextView).setTextColor(resources.getColor(R.color.black))
        findViewById<View>(R.id.pptView).visibility = View.GONE

        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        findViewById<View>(R.id.pptFragment).visibility = View.GONE

        findViewById<LinearLayout>(R.id.catalogLinearLayout).setOnClickListener {
            findViewById<TextView>(R.id.catalogTextView).setTextColor(resources.getColor(R.color.login_green_color))
            findViewById<View>(R.id.catalogView).visibility = View.VISIBLE

            findViewById<TextView>(R.id.pptTextView).setTextColor(resources.getColor(R.color.black))
            findViewById<View>(R.id.pptView).visibility = View.GONE

            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<View>(R.id.pptFragment).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.pptLinearLayout).setOnClickListener {
            findViewById<TextView>(R.id.catalogTextView).setTextColor(resources.getColor(R.color.black))
            findViewById<View>(R.id.catalogView).visibility = View.GONE

            findViewById<TextView>(R.id.pptTextView).setTextColor(resources.getColor(R.color.login_green_color))
            findViewById<View>(R.id.pptView).visibility = View.VISIBLE

            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<View>(R.id.pptFragment).visibility = View.GONE
        }
    }

    private fun initData() {
        enterTime = System.currentTimeMillis()

        getVideoList()
    }

    private fun getVideoList() {
        // Only type 2 loads anything; for other values the catalog stays empty and the download
        // button stays visible.
        if(type == 2) { //目前只写了离线
            findViewById<ImageView>(R.id.downloadImageView).visibility = View.GONE
            getCacheDataByLocal()
        }
    }

    private fun getCacheDataByLocal() { //本地
        videoList.clear()
        for(cacheData: VideoInfo in cacheDataList!!) {
            val bean: VideoCatalogLocalBean = VideoCatalogLocalBean()
            bean.id = cacheData.id
            try {
                // videoTime may be plain seconds or colon-separated; if toInt fails it is split,
                // e.g. "12:34" gives 12*60+34 = 754 and "1:02:03" gives 3600+120+3 = 3723. Other
                // piece counts leave totalVideoTime at the bean's default.
                bean.totalVideoTime = cacheData.videoTime.toInt()
            } catch (exception: Exception) {
                exception.printStackTrace()
                val list = cacheData.videoTime.split(":")
                when(list.size) {
                    1 -> bean.totalVideoTime = list[0].toInt()
                    2 -> bean.totalVideoTime = list[0].toInt() * 60 + list[1].toInt()
                    3 -> bean.totalVideoTime = list[0].toInt() * 60 * 60 + list[1].toInt() * 60 + list[2].toInt()
                }
            }
            // watchTime takes the cached startTime, and videoUrl points at the downloaded file
            // path rather than a remote address.
            bean.watchTime = cacheData.startTime
            bean.videoUrl = cacheData.videoLocatePath
            bean.videoTitle = cacheData.videoName
            bean.duration = cacheData.videoTime
            bean.materiaProper = cacheData.courseName
            bean.materiaProperName = cacheData.courseName
            bean.coursewareUrl = cacheData.courseName
            bean.courseId = cacheData.courseId.toString()
            videoList.add(bean)
        }
        courseVideoRecycleViewAdapter.data = videoList
        courseVideoRecycleViewAdapter.notifyDataSetChanged()
    }

    private fun getMyCourseDataByNetWork(itemsId: Int, subCourseId: Int) {
        ServiceCreator.create(QuestionApi::class.java).getCourseVideos(itemsId, "1", Zsb.cityId, subCourseId)
            .compose(RetrofitUtils.transformer())
            .subscribe(object: Observer<ArrayList<CourseListDataBean>> {
                override fun onComplete() {
                    MyLog.Logd("getCourseVideos onComplete")
                }
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getCourseVideos onSubscribe")
                }
                // Only the first course in the response is rewritten and shown; netWorkData is set
                // before changeData so the download popup uses the same list.
                override fun onNext(t: ArrayList<CourseListDataBean>) {
                    MyLog.Logd("getCourseVideos onNext is " + Gson().toJson(t))
                    for(video: Video in t[0].videos) {
                        video.videoUrl = video.videoUrl.replace(SCHEME, SCHEME_CHANGE)
                    }
                    netWorkData = t

                    changeData(t)
                }
                override fun onError(e: Throwable) {
                    MyLog.Logd("getCourseVideos onError is " + Gson().toJson(e))
                }
            })
    }

    private fun changeData(t: ArrayList<CourseListDataBean>) {
        // A response with anything other than exactly one course leaves the catalog unchanged and
        // nothing is played.
        if(t.size == 1) {
            videoList.clear()
            for(video: Video in t[0].videos) {
                val bean: VideoCatalogLocalBean = VideoCatalogLocalBean()
                bean.id = video.id
                bean.totalVideoTime = video.totalVideoTime
                bean.watchTime = video.watchTime
                bean.videoUrl = video.videoUrl
                bean.videoTitle = video.videoTitle
                bean.duration = video.duration
                bean.materiaProper = video.materiaProper
                bean.materiaProperName = video.materiaProperName
                bean.coursewareUrl = video.coursewareUrl
                bean.courseId = video.courseId.toString()
                videoList.add(bean)
            }
            courseVideoRecycleViewAdapter.data = videoList
            courseVideoRecycleViewAdapter.notifyDataSetChanged()

            player()
        }
    }

    private fun player() {
        // The loop seeks the saved record's video, and every entry whose id matches is played,
        // made current and marked playing. Nothing starts automatically for other types.
        if(type == 3) {
            for(i in 0 until videoList.size) { //跳到上次播放
                if(videoList[i].id == videoRecordBean!!.videoId) { //跳到当前播放视频
                    playSelect(i, videoList[i])

                    currentPlayerPosition = i
                    videoList[i].isPlaying = true
                    courseVideoRecycleViewAdapter.notifyItemChanged(i)
                }
            }
        }
    }

    private fun initPlayerFragment() {
        videoTimer.startTimer()

        // Height is a 16:9 share of the full screen width using integer division, e.g. width 1080
        // gives 1080/16 = 67, then 67*9 = 603 px.
        findViewById<FrameLayout>(R.id.videoPlayerFrameLayout).layoutParams.height = getScreenWidth() / 16 * 9
        findViewById<FrameLayout>(R.id.videoPlayerFrameLayout).requestLayout()

        // The fragment is built with this activity, which receives its OnPlayerListener callbacks;
        // later play() calls rely on it being non-null.
        playerFragment = PlayerFragment(this)
        supportFragmentManager.beginTransaction()
            .add(R.id.videoPlayerFrameLayout, playerFragment!!).commit()
    }

    private fun playNext() {
        // Called after onComplete has already advanced currentPlayerPosition, so playback stops
        // after the last catalog entry.
        if(currentPlayerPosition >= videoList.size) return
        playerFragment!!.play(videoList[currentPlayerPosition], false)
    }

    private fun playSelect(position: Int, data: VideoCatalogLocalBean) {
        if(position < 0 || position > videoList.size) return
        playerFragment!!.play(data, false)
    }

    /**
     * Order matters: the record is saved with isPlayFinsh true and the old position, then the flag
     * is cleared and the position advanced before the next video plays.
     */
    override fun onComplete() {
        MyLog.Logd("player onComplete is " + videoTimer.count)
        isPlayFinsh = true
        videoTimer.pauseTimer(true)
        postVideoRecord()
        isPlayFinsh = false
        currentPlayerPosition++
        playNext()
    }

    override fun onShareButton() {
    }

    override fun onPrepared() {
        MyLog.Logd("player onPrepared is " + videoTimer.count)
        // reStartTimer is called for each newly prepared video before pauseTimer(false) lets the
        // timer count again.
        videoTimer.reStartTimer()
        videoTimer.pauseTimer(false)
        MyLog.Logd("player onPrepared2 is " + videoTimer.count)
    }

    override fun onVideoPause() { //关闭计时
        MyLog.Logd("player onVideoPause is " + videoTimer.count)
        videoTimer.pauseTimer(true)
    }

    override fun onVideoResume() { //开启计时
        MyLog.Logd("player onVideoResume is " + videoTimer.count)
        videoTimer.pauseTimer(false)
    }

    private fun postVideoRecord() { //push 本地和上传服务器
        // Nothing is saved until a valid position has been selected, for example while
        // currentPlayerPosition is still -1.
        if(currentPlayerPosition < 0 || currentPlayerPosition >= videoList.size) return

        // On completion the stored time is the full duration in whole seconds plus one, e.g.
        // 125400 ms gives 125 + 1 = 126; otherwise it is the timer count.
        var watchTime = if(isPlayFinsh) (playerFragment!!.duration / 1000) + 1 else videoTimer.count

        // Course name and id come from the first cached entry; with no cached entries they stay
        // empty and 0.
        var courseName = ""
        var courseId = 0
        val cacheList = cacheDataList
        if(cacheList != null && cacheList.size > 0) {
            courseName = cacheList[0].courseName
            courseId = cacheList[0].courseId
        }
        // The local record is keyed by the user's phone number and uses the current entry's id,
        // title and courseId string parsed back to Int.
        DBManager.getInstance().addVideoPlayerRecord(Zsb.phoneNum,
            videoList[currentPlayerPosition].id,
            watchTime,
            videoList[currentPlayerPosition].videoTitle,
            videoList[currentPlayerPosition].courseId.toInt(),
            courseName,
            courseId
        )

        val bean = videoList[currentPlayerPosition]
        val map = HashMap<String, Any>()
        map["id"] = bean.id
        // The server request uses the player's current position and the raw timer count, separate
        // from the completion-adjusted watchTime stored locally, and the map goes through
        // CommonEncryptionUtils.getEncryptionMap before sending.
        map["lastTime"] = playerFragment!!.currentPositionWhenPlaying //视频最后播放位置
        map["watchTime"] = videoTimer.count //一共观看时长

        val api = ServiceCreator.create(QuestionApi::class.java)
        val requestBody = CommonEncryptionUtils.getEncryptionMap(map)
        api.saveUserVideoWatchRecord(requestBody).compose(RetrofitUtils.transformer())
            .subscribe(object: Observer<String> {
                override fun onNext(t: String) {
                }
                override fun onComplete() {
                    MyLog.Logd("exchangeCourse onComplete")
                }
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("exchangeCourse onSubscribe")
                }
                override fun onError(e: Throwable) {
                    MyLog.Logd("exchangeCourse onError is " + Gson().toJson(e))
                }
            })
    }

    fun getScreenWidth(): Int {
        val wm = Zsb.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        // From API 17 getRealSize is used, which includes system decoration areas; older devices
        // fall back to getSize.
        if (Build.VERSION.SDK_INT >= 17) {
            wm.defaultDisplay.getRealSize(point)
        } else {
            wm.defaultDisplay.getSize(point)
        }
        return point.x
    }
}
