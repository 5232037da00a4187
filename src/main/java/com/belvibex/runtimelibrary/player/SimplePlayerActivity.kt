/*
 * Hosts a PlayerFragment that plays one video. onCreate sets the layout and makes the window full
 * screen in landscape or normal in portrait. It then attaches the fragment and hands it the url
 * and title that the ARouter injector placed in the public fields. The activity finishes itself
 * when an OutLoginEvent arrives through EventBus.
 */
package com.belvibex.runtimelibrary.player

import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.OutLoginEvent
import org.greenrobot.eventbus.Subscribe

/**
 * 视频播放
 *
 */
class SimplePlayerActivity : BaseActivity() {
    private var playerFragment: PlayerFragment? = null

    @JvmField
    var title: String? = ""  //标题

    @JvmField
    var url: String? = ""  //视频地址



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFontScale()
        setContentView(R.layout.activity_simple_player)

        // Landscape sets the fullscreen bit and lets the layout extend past screen decorations;
        // portrait clears both so the same activity can be recreated in either orientation.
        if(resources.configuration.orientation== Configuration.ORIENTATION_LANDSCAPE){
            val params = window.attributes
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = params
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else if (resources.configuration.orientation== Configuration.ORIENTATION_PORTRAIT){
            val params = window.attributes
            // AND with the inverted flag clears only the fullscreen bit and keeps every other
            // window flag.
            params.flags = params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = params
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        // Order matters: initData dereferences playerFragment with !!, so the fragment must be
        // created first.
        initPlayerFragment()
        initData()
    }

    private fun initPlayerFragment() {
        playerFragment = PlayerFragment(2, false)
        supportFragmentManager.beginTransaction().replace(R.id.fl_simple_player, playerFragment!!).commit()
    }

    /**
     * 安卓传过来的数据
     */
    private fun initData() {
        // Only an exact empty string returns early; a null url from a missing extra passes and is
        // assigned to the fragment.
        if (url=="") {
            return
        }
        playerFragment!!.url = url
        playerFragment!!.title = title
    }

    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        if (eventMessage is OutLoginEvent) {
            finish()
        }
    }

    /**
     * Key names match the extras the injector reads.
     */
    companion object {
        const val VIDEO_TITLE = "title"
        const val VIDEO_URL = "url"

    }
}
