/*
 * Hosts two pages, the course picker and the user's own courses, in a ViewPager with tabs, under a
 * toolbar that shows the current city. onActivityCreated runs after the view exists, builds the
 * pager and tabs, and then calls initData to write Zsb.cityName into the address text. The same
 * refresh runs when the fragment becomes visible, and on city-update or logout events. Other
 * EventBus events switch pages: GoMyCourseFragmentEvent moves to the second page, and
 * GoMianActicityFragmentEvent with index 0 moves to the first. Every requireView call needs the
 * view from onCreateView to exist.
 */
package com.belvibex.questionlibrary.ui.course

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belvibex.questionlibrary.R
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.event.GoMianActicityFragmentEvent
import com.belvibex.runtimelibrary.event.GoMyCourseFragmentEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.OutLoginEvent
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.StatusBarColorUtil
import com.google.android.material.tabs.TabLayout
import com.prilanor.umeng.UmengClient
import org.greenrobot.eventbus.Subscribe

class CourseFragment : BaseFragment() {
    /**
     * Mirrors the page the pager shows; it is set during setup and again whenever a page is
     * selected.
     */
    private var currentPagerPosition = 0
    /**
     * Assigned in setupViewPager, and read by the tab reselect handler, so it must be set before
     * any tab event fires.
     */
    private lateinit var pagerAdapter: Adapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_course_layout,
            container,
            false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs here and not in onCreateView because looking up the toolbar needs the inflated
        // view.
        StatusBarColorUtil.setTranslucentForImageView(
            this.activity,
            -1,
            this.requireView().findViewById<ConstraintLayout>(R.id.toolbarConstraintLayout)
        )
        this.initView()
        this.initData()
    }

    /**
     * This override does not call super; it only refreshes the city text when the fragment is
     * shown, and that refresh throws through requireView if no view exists yet.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) this.initData()
    }

    private fun initView() {
        (this.requireView().findViewById(R.id.adressTextView) as TextView).setText(Zsb.cityName)
        (this.requireView()
            .findViewById(R.id.adressTextView) as TextView).setOnClickListener(SelectCityClickListener)
        val viewPager = this.requireView().findViewById<ViewPager>(R.id.viewPager)
        setupViewPager(viewPager)
        (this.requireView().findViewById(R.id.tabs) as TabLayout).setupWithViewPager(
            this.requireView().findViewById(R.id.viewPager) as ViewPager?
        )
        (this.requireView()
            .findViewById(R.id.tabs) as TabLayout).addOnTabSelectedListener(this.tabSelectedListener)
    }

    private fun shareMiNi(
        path: String,
        title: String,
        content: String
    ) {
        UmengClient.share(
            this.getActivity() as Activity?,
            0,
            path,
            title,
            content
        )
    }

    private fun initData() {
        (this.requireView().findViewById(R.id.adressTextView) as TextView).setText(Zsb.cityName)
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        val adapter = Adapter(this.getChildFragmentManager())
        this.pagerAdapter = adapter
        // Insertion order fixes the page indices, with SelectCourseFragment at 0 and
        // MyCourseFragment at 1, and onEventBus's setCurrentItem calls rely on that order.
        this.pagerAdapter.addFragment(SelectCourseFragment(), "选择课程")
        this.pagerAdapter.addFragment(MyCourseFragment(), "我的课程")
        viewPager.setAdapter(this.pagerAdapter)
        // With only two pages, a limit of 2 keeps both alive, so switching tabs does not rebuild
        // either one.
        viewPager.setOffscreenPageLimit(2)
        var position = 0
        // Every branch sets position to 0, so the pager always opens on the first page.
        if (0 >= 0) {
            position = 0
            if (0 >= this.pagerAdapter.getCount()) position = 0
        } else {
            position = 0
        }
        this.currentPagerPosition = position
        viewPager.setCurrentItem(this.currentPagerPosition)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                this@CourseFragment.currentPagerPosition = position
            }
        })
    }

    /**
     * Receives events only while this fragment is registered with EventBus, and branches on the
     * event's runtime type.
     */
    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        if (eventMessage is UpdataCityInfoEvent) {
            MyLog.Logd("courseFragment UpdataCityInfoEvent")
            this.initData()
        } else if (eventMessage is GoMyCourseFragmentEvent) {
            (this.requireView().findViewById(R.id.viewPager) as ViewPager).setCurrentItem(1)
        } else if (eventMessage is GoMianActicityFragmentEvent) {
            if (eventMessage.index == 0) (
                this.requireView().findViewById(
                    R.id.viewPager
                ) as ViewPager).setCurrentItem(0)
        } else if (eventMessage is OutLoginEvent) {
            this.initData()
        }
    }

    /**
     * Lazy, so the ViewPager lookup waits until initView first reads this listener, after the view
     * exists.
     */
    private val tabSelectedListener by lazy {
        object : TabLayout.ViewPagerOnTabSelectedListener(this.requireView().findViewById<ViewPager>(R.id.viewPager) as ViewPager?) {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                super.onTabReselected(tab)
                if (tab != null) {
                    // getItem returns the stored instance, so the visibility hint reaches the live
                    // page, letting a reselected tab refresh itself.
                    val fragment = this@CourseFragment.pagerAdapter.getItem(tab.getPosition())
                    if (fragment is BaseFragment) fragment.setUserVisibleHint(true)
                }
                var stringBuilder = StringBuilder()
                stringBuilder.append("on tab onTabReselected ")
                // Prints the tab position, or "null" when no tab was given.
                stringBuilder.append(if (tab != null) Integer.valueOf(tab.getPosition()) else null)
                System.out.println(stringBuilder.toString())
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position; addFragment
     * appends to both so the indices stay aligned.
     */
    class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val mFragmentTitles = ArrayList<String>()
        private val mFragments = ArrayList<Fragment>()
        fun addFragment(fragment: Fragment, title: String) {
            mFragments.add(fragment)
            mFragmentTitles.add(title)
        }

        override fun getItem(position: Int): Fragment {
            // Returns the same stored instance on every call, and a position outside the list
            // throws IndexOutOfBoundsException.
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
