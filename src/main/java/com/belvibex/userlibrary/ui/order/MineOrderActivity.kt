/*
 * Hosts a three-page order screen: a ViewPager of OrderFragment instances, one per order state
 * (-1, 0, 1), linked to a TabLayout that mirrors the pager. The Adapter keeps fragments and titles
 * in the order they are added, so tab positions equal pager positions. Reselecting a tab makes
 * that page load its orders again. An incoming OrderEvent moves both pager and tabs to page 0 or
 * 2. The back icon finishes the activity.
 */
package com.belvibex.userlibrary.ui.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.OrderEvent
import com.belvibex.userlibrary.R
import com.google.android.material.tabs.TabLayout

import java.util.ArrayList

class MineOrderActivity : BaseActivity() {
    /**
     * Assigned in setupViewPager before the reselect listener is attached, and that listener reads
     * it.
     */
    private lateinit var  pagerAdapter :Adapter
    // Reselecting a tab reloads that page's orders
    private val tabSelectedListener by lazy {
        // The base class already moves the pager when a tab is selected; only reselection adds
        // behaviour here.
        object : TabLayout.ViewPagerOnTabSelectedListener(findViewById(R.id.viewPager)) {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                super.onTabReselected(tab)
                if (tab != null) {
                    (pagerAdapter.getItem(tab.position) as? BaseFragment)?.setUserVisibleHint(true)
                }
                println("on tab onTabReselected ${tab?.position}")
            }
        }
    }



    override fun  onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_order)
        init()
    }

    private fun init() {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        setupViewPager(viewPager)
        val tabLayout = findViewById<TabLayout>(R.id.tbsOrder)
        tabLayout.setupWithViewPager(viewPager)
        // Added only after setupViewPager, because the listener needs pagerAdapter to exist.
        tabLayout.addOnTabSelectedListener(tabSelectedListener)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               finish()
            }
        })
    }

    /**
     * Starts at 0 and is updated by onPageSelected.
     */
    private var currentPagerPosition = 0
    private fun setupViewPager(viewPager: ViewPager) {
        pagerAdapter =   Adapter(supportFragmentManager)
        // The titles mean all, awaiting payment and paid; the int becomes the fragment's
        // typeState, which is sent as the request's state value.
        pagerAdapter.addFragment(OrderFragment(-1), "全部")
        pagerAdapter.addFragment(OrderFragment(0), "待付款")
        pagerAdapter.addFragment(OrderFragment(1), "已付款")

        viewPager.adapter = pagerAdapter
        // A limit of 3 on each side keeps all three pages alive, so switching tabs does not
        // rebuild them.
        viewPager.offscreenPageLimit = 3
        currentPagerPosition = 0
        // Clamps the start page into 0..count-1; with three pages and a start of 0, the pager
        // opens on the first tab.
        if (currentPagerPosition >= 0) {
            if (currentPagerPosition >= pagerAdapter.count) {
                currentPagerPosition = 0
            }
        } else {
            currentPagerPosition = 0
        }
        viewPager.setCurrentItem(currentPagerPosition)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                currentPagerPosition = position
            }
        })
    }
    override fun onMessageEvent(messageEvent: MessageEvent) {
        if(messageEvent is OrderEvent){
            when(messageEvent.type){
                1->{
                    // Type 1 goes to the first page, and types 2 and 3 go to the third; any other
                    // type is ignored. The pager and the tab are both set so they stay in step.
                    findViewById<ViewPager>(R.id.viewPager).currentItem =0
                    findViewById<TabLayout>(R.id.tbsOrder).getTabAt(0)?.select()
                }
                2,3->{
                    findViewById<ViewPager>(R.id.viewPager).currentItem =2
                    findViewById<TabLayout>(R.id.tbsOrder).getTabAt(2)?.select()
                }

            }
        }
    }

    /**
     * Fixed-list pager adapter: addFragment appends to two parallel lists, so index i of each
     * describes the same page, and getCount follows the fragment list.
     */
    class Adapter : FragmentPagerAdapter {
        private val mFragments = ArrayList<Fragment>()
        private val mFragmentTitles = ArrayList<String>()
        constructor(fm: FragmentManager):super(fm){

        }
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

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitles[position]
        }


    }
}
