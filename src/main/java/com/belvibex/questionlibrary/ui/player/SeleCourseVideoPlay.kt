/*
 * Plays one course video in a PlayerFragment and reports watch time to the server. A one-second
 * Timer counts seconds and, every 30 of them, appends a progress sample to videoUpList. Lifecycle,
 * player and network callbacks pause or restart videoTimer and call saveTimer, which builds one
 * snapshot record and hands it to intervalUpLoad. That upload picks between the samples and the
 * snapshot by the isFinsh, isPause and isPlayFinsh flags and sends them as encrypted JSON. On
 * failure it may store them through DBManager, while videoTiming separately pings a timing
 * endpoint at start, resume, pause and completion.
 */
package com.belvibex.questionlibrary.ui.player

import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.model.CourseDataVideoBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.ErrorHandle
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.OutLoginEvent
import com.belvibex.runtimelibrary.model.VideoUpTimeBean
import com.belvibex.runtimelibrary.player.PlayerFragment
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.Subscribe

/**
 * onCreate must run initPlayerFragment before onStart runs initData, since both use playerFragment
 * with !!; course must also be injected before onStart, because initData dereferences it.
 */
class SeleCourseVideoPlay : BaseActivity(),PlayerFragment.OnPlayerListener{

    // 打开播放器，需要课程信息
    @Autowired
    @JvmField
    var course :CourseDataVideoBean? = null
    @Autowired
    @JvmField
    var url :String? = ""
    /**
     * Created in initPlayerFragment; nearly every callback dereferences it with !!, so it must be
     * set from onCreate onward.
     */
    private var playerFragment: PlayerFragment?=null


    /**
     * Progress samples added every 30 seconds by the interval task; emptied after an upload
     * attempt unless isPause was set at that time.
     */
    private var videoUpList = ArrayList<VideoUpTimeBean>()
    /**
     * Holds at most one snapshot, because saveTimer clears it before adding, and every upload
     * attempt clears it again.
     */
    private var videoSigleList = ArrayList<VideoUpTimeBean>()

    /**
     * Wrapper serialized as the "record" value: intervalUpLoad clears it and adds just one of the
     * two lists, so the JSON is a list holding one list, such as [[{...}]].
     */
    private var videoUpListTotle = ArrayList<ArrayList<VideoUpTimeBean>>()
    /**
     * Its count is written as watchTime in every record, and a count of zero makes saveTimer skip
     * the upload.
     */
    private val videoTimer = VideoTimer()
    /**
     * Counts failed videoTiming calls; only initData resets it, so once three failures have
     * happened anywhere in the session, later failures get no retry.
     */
    var timeingCount = 0
    /**
     * While true, intervalUpLoad sends only the snapshot, and the 30-second samples are kept after
     * the upload.
     */
    private var isPause = false
    /**
     * Set on back click or logout; it makes the upload send samples first and then close the
     * screen, and stops onPause from saving again.
     */
    private var isFinsh = false
    /**
     * Set by onComplete so that saveTimer takes lastTime from the full duration instead of the
     * current position.
     */
    private var isPlayFinsh = false

    /**
     * Timer and task are created lazily by intervalStartTime and nulled by intervalStopTimer.
     */
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    /**
     * Seconds since the last intervalReStartTimer; every record stores it as intervalTime.
     */
    private var intervalTimeCount = 0





    /**
     * Window flags follow the orientation at creation: landscape hides the status bar and lifts
     * layout limits, portrait clears both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_player)

        if (resources.configuration.orientation== Configuration.ORIENTATION_LANDSCAPE){ //横屏

            val attrs = window.attributes
            attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN //会隐藏状态栏
            window.attributes = attrs
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        }else if (resources.configuration.orientation ==Configuration.ORIENTATION_PORTRAIT){
            val attrs = window.attributes
            // ANDing with the inverted mask removes only the full-screen bit and leaves every
            // other flag as it was.
            attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = attrs
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }


        // Must run here, before onStart, because initData calls play on the fragment this creates.
        initPlayerFragment()


    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back from the background calls play again and resets the
        // retry and interval counters.
        initData()
    }

    /**
     * 旋转屏幕以后，就会回调改
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (playerFragment!!.mvpPlayer != null){
            // A new OrientationUtils is built for each rotation and passed with the player cast to
            // GSYBaseVideoPlayer.
            playerFragment!!.mvpPlayer.onConfigurationChanged(this, newConfig, OrientationUtils(this, playerFragment!!.mvpPlayer as GSYBaseVideoPlayer), true, true)
        }
    }

    /**
     * 初始化Fragment
     */
    private fun initPlayerFragment() {
        playerFragment?.let {
            playerFragment = null
        }
        // Both counters start before the fragment is assigned; the first tick comes a second later
        // and runs on the main thread, by which time playerFragment has been set below.
        videoTimer.startTimer()
        intervalStartTime()


        // Passes this activity, which implements PlayerFragment.OnPlayerListener.
        playerFragment = PlayerFragment(2, false,this)
        supportFragmentManager.beginTransaction().add(R.id.fl_simple_player, playerFragment!!).commit()

        playerFragment!!.setOnBackClickListener(object : PlayerFragment.onBackClickListener{
            override fun onBackClick() {
                // Marking the session finished before saving makes saveTimer or the upload
                // callbacks close the screen.
                isFinsh = true
                saveTimer()
            }

        })

        playerFragment!!.setOnNetClickListener(object : PlayerFragment.OnNetClickListener{
            //连接Wifi
            override fun onWifiClick() {
                isPause = false
                videoTimer.reStartTimer()
                videoTimer.pauseTimer(false)

            }
            //使用流量
            override fun onMobileClick() {
                // Mobile data is treated as a pause for the upload, so only the snapshot is sent,
                // and counting then continues.
                isPause = true
                saveTimer()
                videoTimer.reStartTimer()
                videoTimer.pauseTimer(false)
            }
            //网络断开
            override fun onDisConnectClick() {
                isPause = true
                // The counter is paused before saving so that the recorded watch time stops at the
                // disconnect.
                videoTimer.pauseTimer(true)
                saveTimer()
            }
            override fun onNoAvailableClick() {
                isPause = false

            }

        })
    }

    private fun initData() {
        // An empty videoUrl returns before anything plays or any timing is reported; a null course
        // throws here.
        if (course!!.videoUrl=="")return
        videoTimer.reStartTimer()
        timeingCount = 0

        // Resetting here makes the first sample come 30 seconds after this start.
        intervalReStartTimer()
        videoTiming()



        playerFragment!!.play(course!!.videoUrl,course!!.videoTitle,course!!.watchTime,false)
    }


    override fun onResume() {
        super.onResume()
        isPause = false
        videoTimer.reStartTimer()
        videoTimer.pauseTimer(false)
        videoTiming()
    }

    override fun onPause() {
        super.onPause()
        // The counter is paused before saving so the record has its final count; a finishing
        // session skips the save because its back or logout path already saved.
        isPause = true
        playerFragment!!.pause()
        videoTimer.pauseTimer(true)
        videoTiming()

        if(!isFinsh){
            saveTimer()
        }
    }

    override fun onStop() {
        super.onStop()

    }


    override fun onDestroy() {
        super.onDestroy()
        // Both timers are stopped here; intervalStopTimer cancels the Timer thread so no further
        // sample tasks are queued.
        videoTimer?.stopTimer()

        intervalStopTimer()
    }

    override fun onPrepared() {
        MyLog.Logd("player onPrepared is "+videoTimer.count)
        // Restarts and resumes the counter once the media is ready.
        videoTimer.reStartTimer()
        videoTimer.pauseTimer(false)
    }

    override fun onComplete() {
        // Set before saveTimer so that lastTime becomes the full duration.
        isPlayFinsh = true
        videoTimer.pauseTimer(true)
        videoTiming()

        saveTimer()

    }

    override fun onVideoPause() {
        isPause = true
        videoTimer.pauseTimer(true)
        videoTiming()

        saveTimer()
    }

    override fun onVideoResume() {
        isPause = false
        videoTiming()
        videoTimer.pauseTimer(false)
    }

    override fun onShareButton() {

    }


    /**
     * Logout is handled like a back press: the session is marked finished, timing is reported, and
     * saving lets the upload callback close the screen.
     */
    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        //接收退出事件
        when (eventMessage) {
            is OutLoginEvent -> {
                isFinsh = true
                videoTiming()

                saveTimer()
            }

        }
    }

    /**
     * 上报观看计时，失败时最多重试3次
     */
    private fun videoTiming(){
        // onError calls this method again. With timeingCount at 0, 1 and 2 it retries; when it
        // reaches 3 it stops, so one request gets at most three retries.
        ServiceCreator.create(QuestionApi::class.java)
                .setVideoTiming(course!!.id)
                .compose(RetrofitUtils.transformer<String>())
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
                        MyLog.Logd("setVideoTiming onError is "+ Gson().toJson(e))
                        if (timeingCount<3){
                            videoTiming()
                        }

                        timeingCount++
                    }

                })
    }

    private fun saveTimer(){
        // Builds one snapshot of the session in videoSigleList and uploads it through
        // intervalUpLoad.
        var time : Int = 0
        if (videoSigleList!= null && videoSigleList.size>0){
            videoSigleList.clear()
        }
        // A zero count means nothing was watched since the last reset, so nothing is uploaded, but
        // a finishing session still leaves through onBackPressed.
        if (videoTimer?.count == 0){

            if (isFinsh){
                playerFragment?.let {
                    playerFragment!!.onBackPressed()
                }
            }
            return
        }
        if (isPlayFinsh){
            time = (playerFragment!!.duration/1000)+ 1
        }else{
            // Integer division plus one: a position of 61500 ms gives 61 + 1 = 62 seconds.
            time = (playerFragment!!.currentPositionWhenPlaying/1000)+ 1
        }

        if (videoSigleList!= null && videoSigleList.size>0){
            videoSigleList.clear()
        }

        var saveTimeBean = VideoUpTimeBean()
        saveTimeBean.videoid = course!!.id
        saveTimeBean.watchTime = videoTimer.count
        saveTimeBean.lastTime = time
        saveTimeBean.intervalTime = intervalTimeCount
        videoSigleList.add(saveTimeBean)

        // Any exception thrown while building or sending the upload is caught and only printed.
        try {
            intervalUpLoad()
        }catch (e :Exception){
            e.printStackTrace()
        }

    }

    /**
     * Flags are checked in the order isFinsh, isPause, isPlayFinsh. Finished or completed sessions
     * send the 30-second samples if there are any, else the snapshot; a pause sends only the
     * snapshot. If no flag matches or the chosen list is empty, recordTotle stays null.
     */
    private fun intervalUpLoad(){
        val map: MutableMap<String, Any> = HashMap()
        var gson = Gson()
        var recordTotle : String ?= null

            if (isFinsh){
                if (videoUpListTotle!= null && videoUpListTotle.size>0){
                    videoUpListTotle.clear()
                }

                if (videoUpList!= null && videoUpList.size>0){
                    videoUpListTotle.add(videoUpList)
                    recordTotle = gson.toJson(videoUpListTotle)
                }else{
                    if (videoSigleList!= null && videoSigleList.size>0){
                        videoUpListTotle.add(videoSigleList)
                        recordTotle = gson.toJson(videoUpListTotle)

                    }
                }
            }else if (isPause){
                if (videoUpListTotle!= null && videoUpListTotle.size>0){
                    videoUpListTotle.clear()
                }

                if (videoSigleList!= null && videoSigleList.size>0){
                    videoUpListTotle.add(videoSigleList)
                    recordTotle = gson.toJson(videoUpListTotle)
                }


            }else if(isPlayFinsh){
                if (videoUpListTotle!= null && videoUpListTotle.size>0){
                    videoUpListTotle.clear()
                }
                if (videoUpList!= null && videoUpList.size>0){
                    videoUpListTotle.add(videoUpList)
                    recordTotle = gson.toJson(videoUpListTotle)
                }else{
                    if (videoSigleList!= null && videoSigleList.size>0){
                        videoUpListTotle.add(videoSigleList)
                        recordTotle = gson.toJson(videoUpListTotle)
                    }
                }
            }

        // toString on a null recordTotle gives "null", so a request is still sent when nothing was
        // chosen.
        map["record"] = recordTotle.toString()
        ServiceCreator.create(QuestionApi::class.java)
                .saveUserVideoWatchRecords(CommonEncryptionUtils.getEncryptionMap(map))
                .compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("exchangeCourse onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("exchangeCourse onSubscribe")
                    }

                    override fun onNext(t: String) {
                        // On success a finishing session leaves at once; the sent lists are then
                        // emptied and the counter restarted so the next record counts only new
                        // watch time.
                        if (isFinsh&&playerFragment!= null){
                            playerFragment!!.onBackPressed()
                        }

                        if (videoUpListTotle!= null && videoUpListTotle.size>0){
                            videoUpListTotle.clear()
                        }

                        // After a pause-time upload the samples are kept, because that upload sent
                        // only the snapshot.
                        if (!isPause) {
                            if (videoUpList != null && videoUpList.size > 0) {
                                videoUpList.clear()
                            }
                        }


                        if (videoSigleList!= null && videoSigleList.size>0){
                            videoSigleList.clear()
                        }

                        videoTimer.reStartTimer()

                    }

                    // On any failure the upload counter is restarted and the snapshot is cleared.
                    // The 30-second samples are cleared too unless the upload was a pause-time
                    // one, so other records are kept only if the local save below runs.
                    override fun onError(e: Throwable) {
                        MyLog.Logd("exchangeCourse onError is "+ Gson().toJson(e))
                        videoTimer.reStartTimer()

                        try {
                            // Error code 6007 skips the local save. An error that is not a
                            // ServiceError fails the cast and goes to the catch, which saves the
                            // same way.
                            if ((e as ErrorHandle.ServiceError).errorCode != 6007){
                                if (videoUpListTotle!= null && videoUpListTotle.size>0) {
                                    // The snapshot is stored if present, else the samples, keyed
                                    // by user id and course id.
                                    if (videoSigleList != null && videoSigleList.size > 0) {
                                        if ("[]" != gson.toJson(videoSigleList)){
                                            DBManager.getInstance().saveVideoPlayerTime(Zsb.uersId,course!!.id,gson.toJson(videoSigleList))
                                        }

                                    }else{
                                        if (videoUpList!= null && videoUpList.size>0){
                                            if ("[]" != gson.toJson(videoUpList)){
                                                DBManager.getInstance().saveVideoPlayerTime(Zsb.uersId,course!!.id,gson.toJson(videoUpList))
                                            }
                                            
                                        }
                                    }

                                }
                            }

                        } catch (e: Exception) {

                            if (videoUpListTotle!= null && videoUpListTotle.size>0) {
                                if (videoSigleList != null && videoSigleList.size > 0) {
                                    if ("[]" != gson.toJson(videoSigleList)){
                                        DBManager.getInstance().saveVideoPlayerTime(Zsb.uersId,course!!.id,gson.toJson(videoSigleList))
                                    }
                                    
                                }else{
                                    if (videoUpList!= null && videoUpList.size>0){
                                        if ("[]" != gson.toJson(videoUpList)){
                                            DBManager.getInstance().saveVideoPlayerTime(Zsb.uersId,course!!.id,gson.toJson(videoUpList))
                                        }
                                        
                                    }
                                }

                            }
                            e.printStackTrace()
                        }

                        if (!isPause) {
                            if (videoUpList!= null && videoUpList.size>0){
                                videoUpList.clear()
                            }
                        }

                        if (videoSigleList!= null && videoSigleList.size>0){
                            videoSigleList.clear()
                        }

                        // On failure a finishing session closes here with finish instead of
                        // through onBackPressed.
                        if (isFinsh){
                            finish()
                        }

                    }

                })



    }

    /**
     * 时作计时启动
     */
    private fun intervalStartTime() {
        // Timer and task are reused if they already exist; scheduling uses a one-second delay and
        // a one-second period.
        if (null == mTimer) {
            mTimer = Timer()
        }
        if (null == mTimerTask) {
            mTimerTask = object : TimerTask() {
                // This runs on the Timer's own thread once per second after a one-second delay,
                // and hands its work to the main thread.
                override fun run() {
                    runOnUiThread {
                        intervalTimeCount++
                        // 每30秒记录一次播放进度
                        if (intervalTimeCount % 30 == 0){
                            var saveTimeBean = VideoUpTimeBean()
                            val time = playerFragment!!.currentPositionWhenPlaying/1000f
                            saveTimeBean.videoid = course!!.id
                            saveTimeBean.intervalTime = intervalTimeCount
                            saveTimeBean.lastTime = Math.round(time)
                            saveTimeBean.watchTime = videoTimer.count
                            videoUpList.add(saveTimeBean)
                        }
                    }
                }
            }
        }
        if (null != mTimer && null != mTimerTask) {
            mTimer!!.schedule(mTimerTask, 1000, 1000)
        }
    }

    /**
     * 心跳时间计时重置
     */
    fun intervalReStartTimer() {
        // Only the count is reset; the scheduled task keeps running.
        intervalTimeCount = 0
    }

    /**
     * Cancels and drops the timer and task so that intervalStartTime would build new ones, and
     * resets the count.
     */
    fun intervalStopTimer() {
        if (null != mTimer) {
            mTimer!!.cancel()
            mTimer = null
        }
        if (null != mTimerTask) {
            mTimerTask!!.cancel()
            mTimerTask = null
        }

        intervalTimeCount = 0
    }

}
