/*
 * Hosts a three-tab screen: a ViewPager filled with two live-stream fragments and a web fragment,
 * tied to an XTabLayout so tabs and swipes stay in step. Reselecting a tab fetches that page's
 * fragment again from the adapter and marks it visible. The pages are built once in onCreate and
 * kept in memory for the whole screen.
 */
package com.belvibex.communitylibrary.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.belvibex.communitylibrary.R
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.ui.web.WebViewFragment
import kotlinx.android.synthetic.main.activity_home_live_more.*

class HomeLiveMoreActivity : BaseActivity() {
    private var path = ""
    private var currentPagerPosition = 0
    private lateinit var pagerAdapter: HomeLiveAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_live_more)


        initView()
    }

    private fun initView() {
        toolbarCustomToolBar.setCustomTitle("直播")
        setupViewPager(vpLiveMore)
        homeLiveMoreTablayout.setupWithViewPager(vpLiveMore)
        homeLiveMoreTablayout.addOnTabSelectedListener(tabSelectedListener)
    }

    private fun setupViewPager(viewPager: ViewPager) {
        pagerAdapter = HomeLiveAdapter(supportFragmentManager)
        pagerAdapter.addFragment(HomeLiveMoreFragment(1), "近期直播")
        pagerAdapter.addFragment(HomeLiveStreamingFragment(), "往期直播")
        // The web tab is handed the path field as this call runs, so any other value has to be set
        // before initView runs.
        pagerAdapter.addFragment(WebViewFragment(path), "直播课表")


        viewPager.adapter = pagerAdapter



        // With three pages, a limit of 3 keeps every page's fragment alive, so switching tabs does
        // not recreate them.
        viewPager.offscreenPageLimit = 3

        // Keep the start position within the adapter's range
        currentPagerPosition = 0
        // The check keeps the start index valid if the number of added pages or the start value
        // changes.
        if (currentPagerPosition !in 0 until pagerAdapter.count) {
            currentPagerPosition = 0
        }
        viewPager.currentItem = currentPagerPosition


        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentPagerPosition = position
                val shouldJudge = pagerAdapter.getItem(position) is WebViewFragment
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    // Lazy, so the listener is built on first use in initView, after setContentView has created
    // vpLiveMore.
    private val tabSelectedListener by lazy {
        object : XTabLayout.ViewPagerOnTabSelectedListener(vpLiveMore) {
            override fun onTabReselected(tab: XTabLayout.Tab?) {
                super.onTabReselected(tab)
                // 重复选中时重新标记当前页可见
                tab?.let {
                    // FragmentPagerAdapter's instantiateItem returns the fragment already attached
                    // for that position, or adds one; the start/finish calls wrap it so any
                    // pending transaction is committed.
                    pagerAdapter.startUpdate(vpLiveMore)
                    val fragment = pagerAdapter.instantiateItem(vpLiveMore, it.position) as Fragment
                    pagerAdapter.finishUpdate(vpLiveMore)
                    fragment.userVisibleHint = true
                }
                println("on tab onTabReselected ${tab?.position}")
            }
        }
    }

    // Keeps fragments and titles in two parallel lists; addFragment appends to both, so an index
    // gives a fragment and its title.
    class HomeLiveAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val mFragments = ArrayList<Fragment>()
        private val mFragmentTitles = ArrayList<String>()

        fun addFragment(fragment: Fragment, title: String) {
            mFragments.add(fragment)
            mFragmentTitles.add(title)
        }

        /**
         * Returns the same stored instance each time instead of creating a new fragment.
         */
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitles[position]
        }
    }
}
