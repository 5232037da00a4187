/*
 * Full-screen player screen built on BaseFullScreenAct. It gives the base class the title field as
 * the video title and restarts playback through startPlay(0) on each resume. The title and url
 * fields are filled from intent extras by the matching ARouter injector class.
 */
package com.belvibex.runtimelibrary.player

import android.os.Bundle
import com.belvibex.runtimelibrary.dk_video.BaseFullScreenAct
import com.belvibex.runtimelibrary.dk_video.OnVideoShareLisenter

class FullPlayerActivity : BaseFullScreenAct() {

    /**
     * Public Java fields so the injector can assign them directly; they become null when the
     * launching intent lacks the extra.
     */
    @JvmField
    var title: String? = ""

    @JvmField
    var url: String? = ""


    override fun getVideoTitle(): String? {
        return title
    }

    override fun getVideoUrl(): String {
        return  "http://media.example/35548/35551/2020/jj/001.mp4"
    }

    override fun getShareListener(): OnVideoShareLisenter? {
      return  object  :OnVideoShareLisenter{
            override fun shareClick() {

            }

        }
    }

    override fun initOther() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun pause() {

    }

    override fun resume() {
        startPlay(0)
    }

    override fun destroy() {

    }
}
