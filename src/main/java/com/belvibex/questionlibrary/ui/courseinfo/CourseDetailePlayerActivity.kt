/*
 * Sets up the screen for a course video player. onCreate sets the layout and then adds two tabs,
 * details and comments, that drive the ViewPager through one listener. courseVideo, videoListBean,
 * title and url are plain public fields, so the Autowired injector can assign them from Intent
 * extras. Playback flags and the OrientationUtils slot are held here as fields.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.os.Bundle
import androidx.viewpager.widget.ViewPager

import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.ui.course.model.VideoListBean
import com.belvibex.questionlibrary.ui.courseinfo.model.CourseVideoDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.shuyu.gsyvideoplayer.utils.OrientationUtils

class CourseDetailePlayerActivity  : BaseActivity() {

    var isPlay = false
    var isPause = false
    var orientationUtils: OrientationUtils? = null
    var isFirstInFullWindow = false // 是否开始就为全屏模式
    private var isFirstLoad = true
    @JvmField
    var courseVideo: CourseVideoDataBean? = null

    @JvmField
    var videoListBean: VideoListBean? = null

    @JvmField
    var title: String? = ""

    @JvmField
    var url: String? = ""
    private var playerType = 0

    /**
     * The lazy property delays findViewById until initView first uses it after setContentView; if
     * built earlier, it would find no ViewPager.
     */
    private val tabSelectedListener by lazy{
        // The base listener moves the pager to the selected tab's index; a reselected tab also
        // prints its position.
        object : TabLayout.ViewPagerOnTabSelectedListener(findViewById<ViewPager>(R.id.viewPager)) {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                super.onTabReselected(tab)
                println("on tab onTabReselected ${tab?.position}")

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_player)
        // Must follow setContentView, since initView looks up views in that layout.
        initView()
    }

    private fun initView() {

        // The order of adding gives details position 0 and comments position 1, matching pager
        // pages 0 and 1.
        findViewById<TabLayout>(R.id.tabs).addTab(findViewById<TabLayout>(R.id.tabs).newTab().setText("详情"))
        findViewById<TabLayout>(R.id.tabs).addTab(findViewById<TabLayout>(R.id.tabs).newTab().setText("评论"))
        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(tabSelectedListener)

    }


}
