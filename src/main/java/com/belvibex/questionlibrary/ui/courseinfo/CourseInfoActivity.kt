/*
 * Shows a course's name as the title, above a tabbed pager with a detail page and a comment page,
 * both built with the course's item id. Adapter keeps the pages and their tab titles in two
 * parallel lists, and addFragment fills both at once, so they stay the same length. The tab layout
 * reads its titles from the adapter once they are linked.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.alibaba.android.arouter.facade.annotation.Route
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.ui.course.model.SelectCourseCourse
import com.belvibex.runtimelibrary.BaseActivity

import kotlinx.android.synthetic.main.activity_course_info.*

/**
 * 课程资料页：路由参数 selectCourseCourse，标题为课程名，下面是“详情”“评论”两个标签页。
 */
@Route(path = "/questionlibrary/courseinfoactivity")
class CourseInfoActivity : BaseActivity() {
    // @JvmField exposes this as a plain field without accessors.
    @JvmField
    var selectCourseCourse: SelectCourseCourse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_info)
        // If no course was passed, item id 0 goes to both pages and the title stays empty.
        val itemsId = selectCourseCourse?.itemsId ?: 0
        titleTextView.text = selectCourseCourse?.itemsName ?: ""
        backImageView.setOnClickListener { finish() }
        val pagerAdapter = Adapter(supportFragmentManager)
        pagerAdapter.addFragment(CourseDetailFragment(itemsId), "详情")
        pagerAdapter.addFragment(CourseCommentFragment(itemsId), "评论")
        viewPager.adapter = pagerAdapter
        // Called after the adapter is set, so the tabs are built from getPageTitle: position 0
        // gives 详情 and position 1 gives 评论.
        tabs.setupWithViewPager(viewPager)
    }

    /**
     * 标签页适配器：addFragment 依次加入页面和标题
     */
    class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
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

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitles[position]
        }
    }
}
