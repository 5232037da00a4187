/*
 * Hosts a two-page ViewPager, one page for bought courses and one for exchanged courses, with a
 * TabLayout bound to it. setupViewPager has to fill the Adapter before the tabs are bound, because
 * the tab labels come from getPageTitle. When the user reselects the current tab, the page
 * fragment gets a true userVisibleHint. For ExchangeCourseFragment this reloads its data.
 * currentPagerPosition tracks the selected page through a page-change listener.
 */
package com.belvibex.questionlibrary.ui.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belvibex.questionlibrary.R
import com.belvibex.runtimelibrary.BaseFragment
import com.google.android.material.tabs.TabLayout

class MyCourseNewFragment : BaseFragment()
{
    private lateinit var pagerAdapter: Adapter
    /**
     * Index of the selected page, updated by onPageSelected; it starts at 0, the first page.
     */
    private var currentPagerPosition = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        return inflater.inflate(R.layout.fragment_my_course_new, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private val tabSelectedListener get() = run {
        // The getter calls requireView() each time initView reads this, when the current view exists.
        object : TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById(R.id.viewPager))
        {
            override fun onTabReselected(tab: TabLayout.Tab?)
            {
                super.onTabReselected(tab)
                // Tab重新选中时刷新对应页面
                tab?.apply {
                    // getItem returns the same instance that addFragment stored, so the hint
                    // reaches the fragment the pager is actually showing, not a new copy.
                    val viewF = pagerAdapter.getItem(position)
                    if (viewF is BaseFragment) {
                        viewF.userVisibleHint = true
                    }
                }
                println("on tab onTabReselected ${tab?.position}")
            }
        }
    }

    private fun initView()
    {
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        setupViewPager(viewPager)

        val tabs = requireView().findViewById(R.id.tabs) as TabLayout
        // Binding only works after setupViewPager has assigned pagerAdapter, since TabLayout
        // builds one tab per page, labelled with its getPageTitle text.
        tabs.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        //监听
        tabs.addOnTabSelectedListener(tabSelectedListener)
    }

    private fun setupViewPager(viewPager: ViewPager)
    {
        // childFragmentManager ties the page fragments to this fragment's lifecycle instead of the
        // activity's.
        pagerAdapter = Adapter(childFragmentManager)
        // The order of addFragment calls sets the page order: index 0 is bought courses and index
        // 1 is exchanged courses.
        pagerAdapter.addFragment(MyCourseFragment(), "已买课程")
        pagerAdapter.addFragment(ExchangeCourseFragment(), "已兑课程")


        viewPager.adapter = pagerAdapter
        currentPagerPosition = 0
        // With two pages, a position of 0 passes the check 0 >= 0 && 0 < 2, so page 0 is shown;
        // any out-of-range value would be reset to 0.
        if (currentPagerPosition >= 0 && currentPagerPosition < pagerAdapter.count) {
            viewPager.setCurrentItem(currentPagerPosition)
        }
        else {
            currentPagerPosition = 0
            viewPager.setCurrentItem(currentPagerPosition)
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener
        {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
            {

            }

            override fun onPageSelected(position: Int)
            {
                //store the position
                currentPagerPosition = position
            }

            override fun onPageScrollStateChanged(state: Int)
            {
            }
        })
    }

    /**
     * Keeps fragments and titles in two parallel lists that share the same index, so addFragment
     * must always add to both together.
     */
    class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm)
    {
        private val mFragments = ArrayList<Fragment>()
        private val mFragmentTitles = ArrayList<String>()

        fun addFragment(fragment: Fragment, title: String)
        {
            mFragments.add(fragment)
            mFragmentTitles.add(title)
        }

        override fun getItem(position: Int): Fragment
        {
            return mFragments[position]
        }

        override fun getCount(): Int
        {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence // 指定标题
        {
            return mFragmentTitles[position]
        }
    }
}
