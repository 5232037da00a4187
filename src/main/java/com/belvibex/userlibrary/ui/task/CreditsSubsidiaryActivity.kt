/*
 * Shows a two-tab credits screen: a ViewPager holds two CreditsSubsidiaryFragment pages, type 0
 * titled "赚取" and type 1 titled "兑换记录", and an XTabLayout is linked to it. Each fragment loads its
 * own list and posts a CreditsEvent carrying its type and sum, which onMessageEvent uses to fill
 * the header total and its label. Reselecting the current tab calls setUserVisibleHint(true) on
 * that page's fragment, which makes it request its data again.
 */
package com.belvibex.userlibrary.ui.task

import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.androidkun.xtablayout.XTabLayout
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.event.CreditsEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.belvibex.userlibrary.R

class CreditsSubsidiaryActivity : BaseActivity() {
    lateinit var pagerAdapter: CreditsSubsidiaryActivity.Adapter

    /**
     * 当前页面index
     */
    private var currentPagerPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar window flags and colour are set before super.onCreate and setContentView,
        // and only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window: Window = this.getWindow()
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.bg_7B7E8C)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credits_subsidiary)
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setShow(true, false)
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setLeftImg(R.mipmap.toolbar_back_white)
        // The toolbar's back icon closes this screen.
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).ivBack.setOnClickListener { finish() }

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // The adapter must be attached before setupWithViewPager, because the tabs are built from
        // the adapter's page count and getPageTitle values.
        setupViewPager(viewPager)
        findViewById<XTabLayout>(R.id.xtabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        // Added after the tabs exist; reselecting a tab that is already current otherwise does
        // nothing.
        findViewById<XTabLayout>(R.id.xtabLayout).addOnTabSelectedListener(tabSelectedListener)
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = Adapter(supportFragmentManager)
        pagerAdapter = adapter
        // The order of adding fixes the position-to-type mapping: position 0 is type 0 and
        // position 1 is type 1, and tab reselection looks fragments up by that position.
        adapter.addFragment(CreditsSubsidiaryFragment(0), "赚取")
        pagerAdapter.addFragment(CreditsSubsidiaryFragment(1), "兑换记录")
        viewPager.adapter = pagerAdapter
        // With only two pages, a limit of 1 keeps both fragments alive, so switching tabs does not
        // destroy the other page.
        viewPager.offscreenPageLimit = 1
        // Each branch of this expression gives 0, so the pager always opens on the first tab.
        currentPagerPosition = if (0 >= 0) {
            if (0 >= pagerAdapter.getCount()) {
                0
            } else {
                0
            }
        } else {
            0
        }
        viewPager.setCurrentItem(currentPagerPosition)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Records the page the user is on; nothing else in this class reads it.
            override fun onPageSelected(position: Int) {
                currentPagerPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Lazy, so findViewById runs on first use, after setContentView in onCreate; a plain
     * initializer would run while the activity is constructed, before any layout exists.
     */
    private val tabSelectedListener by lazy {
        object : XTabLayout.ViewPagerOnTabSelectedListener(findViewById<ViewPager>(R.id.viewPager)) {
            override fun onTabReselected(tab: XTabLayout.Tab?) {
                super.onTabReselected(tab)
                if (tab != null) {
                    // getItem returns the stored fragment for this position, and the fragment
                    // reloads its data when given a true hint.
                    pagerAdapter.getItem(tab.position).setUserVisibleHint(true);
                }
                println("on tab onTabReselected ${tab?.position}")
            }
        }
    }

    /**
     * Uses the single-argument FragmentPagerAdapter constructor, which keeps the legacy behaviour
     * of calling setUserVisibleHint on the page that becomes current.
     */
    class Adapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        /**
         * mFragments and mFragmentTitles are parallel lists: addFragment appends to both, so index
         * i in one matches index i in the other.
         */
        private val mFragments: MutableList<Fragment> = ArrayList()
        private val mFragmentTitles: MutableList<String> = ArrayList()

        fun addFragment(fragment: Fragment, title: String) {
            mFragments.add(fragment)
            mFragmentTitles.add(title)
        }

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

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // The event type is the posting fragment's types value: 0 gives the "总收入" label and 1
        // gives "总支出". Any other type leaves the header unchanged.
        if (messageEvent is CreditsEvent) {
            if (messageEvent.type == 0){
                findViewById<TextView>(R.id.tvCredits).text = messageEvent.credits.toString()
                findViewById<TextView>(R.id.tvCreditsText).text = "总收入"
            } else if (messageEvent.type == 1){
                findViewById<TextView>(R.id.tvCredits).text = messageEvent.credits.toString()
                findViewById<TextView>(R.id.tvCreditsText).text = "总支出"
            }
        }
    }
}
