/*
 * Sets up a landscape full-screen player and ties it to the activity lifecycle, calling the
 * subclass hooks at fixed points. onCreate reads the video url and title and wires the back and
 * share buttons, then calls initOther and initData in that order. pause runs after the player is
 * paused, and destroy runs after the player is released.
 */
package com.belvibex.runtimelibrary.dk_video

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.player.MyVideoPlayer

/**
 * 横屏全屏播放页的基类：子类给出视频地址、标题和分享回调，startPlay 从指定位置(毫秒)开始播放。
 */
abstract class BaseFullScreenAct : BaseActivity() {

    private lateinit var videoPlayer: MyVideoPlayer

    abstract fun getVideoTitle(): String?

    abstract fun getVideoUrl(): String

    abstract fun getShareListener(): OnVideoShareLisenter?

    abstract fun initOther()

    abstract fun initData(savedInstanceState: Bundle?)

    abstract fun pause()

    abstract fun resume()

    // android-all (the framework jar this build compiles against) shows Context's hidden destroy()
    abstract override fun destroy()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        videoPlayer = MyVideoPlayer(this, true)
        setContentView(videoPlayer)
        // getVideoUrl and getVideoTitle are read before initData runs, so the values they return
        // can't depend on it.
        videoPlayer.setUp(getVideoUrl(), true, getVideoTitle())
        videoPlayer.back.setOnClickListener { finish() }
        videoPlayer.shareBtn.setOnClickListener { getShareListener()?.shareClick() }
        initOther()
        initData(savedInstanceState)
    }

    fun startPlay(position: Long) {
        videoPlayer.seekOnStart = position
        videoPlayer.startPlayLogic()
    }

    override fun onResume() {
        super.onResume()
        resume()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer.onVideoPause()
        pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoPlayer.release()
        destroy()
    }
}
