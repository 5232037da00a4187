/*
 * Hosts three AllDraftFragment pages, created with 0, 1 and 2, in a ViewPager linked to a tab bar.
 * setupViewPager fills the adapter before setupWithViewPager, so the tabs can take their titles
 * from it. The adapter keeps fragment and title lists in step by index. Reselecting a tab flags
 * its page as visible again, and destroying the screen posts an UploadUserInfoEvent.
 */
package com.belvibex.userlibrary.ui.draftandsent

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.event.UploadUserInfoEvent
import com.belvibex.userlibrary.R
import kotlinx.android.synthetic.main.activity_draft_new.*
import org.greenrobot.eventbus.EventBus

class DraftActivityNew : BaseActivity() {

    private var currentPagerPosition = 0

    private lateinit var pagerAdapter: Adapter

    /**
     * Built lazily, so findViewById runs on first use after setContentView, when the pager exists.
     */
    private val tabSelectedListener: XTabLayout.ViewPagerOnTabSelectedListener by lazy<XTabLayout.ViewPagerOnTabSelectedListener> {
        object : XTabLayout.ViewPagerOnTabSelectedListener(findViewById(R.id.vpDraft)) {

            override fun onTabReselected(tab: XTabLayout.Tab?) {
                super.onTabReselected(tab)
                if (tab != null) {
                    // getItem returns the stored fragment instance, so the existing page is
                    // flagged visible rather than a new one.
                    pagerAdapter.getItem(tab.position).setUserVisibleHint(true)
                }
                System.out.println("on tab onTabReselected " + tab?.getPosition())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draft_new)

        val vpHome: ViewPager = vpDraft
        setupViewPager(vpHome)
        xtabLayout.setupWithViewPager(vpDraft)

        xtabLayout.addOnTabSelectedListener(tabSelectedListener)
    }

    private fun setupViewPager(viewPager: ViewPager) {
        pagerAdapter = Adapter(this@DraftActivityNew.supportFragmentManager)
        pagerAdapter.addFragment(AllDraftFragment(0), "全部")
        pagerAdapter.addFragment(AllDraftFragment(1), "图文")
        pagerAdapter.addFragment(AllDraftFragment(2), "视频")
        viewPager.adapter = pagerAdapter
        // With three pages, a limit of 2 keeps every fragment alive whichever page is shown.
        viewPager.offscreenPageLimit = 2

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPagerPosition = position
            }
        })

        var type = 0
        // With type 0 and three pages, the check passes and the pager opens on the first tab.
        if (type >= 0 && type < pagerAdapter.count) {
            currentPagerPosition = type
        } else {
            currentPagerPosition = 0
        }

        viewPager.currentItem = currentPagerPosition
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(UploadUserInfoEvent())
    }


    /**
     * getItem and getPageTitle index the lists directly, so a position outside 0 until count
     * throws IndexOutOfBoundsException.
     */
    class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val mFragments = ArrayList<Fragment>()
        private val mFragmentTitles = ArrayList<String>()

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


}
