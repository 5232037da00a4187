/*
 * Shows search results for one query across six tabbed pages and keeps that query in step with the
 * search field. onCreate sets the layout, wires the field in init, builds the pager and then links
 * the tab strip to it. searchContent is marked @Autowired; it fills the field and is passed to
 * each page's fragment when the fragment is built. Later edits go out as SearchEvent on the
 * default EventBus. Reselecting the course tab also pushes the current query to that fragment
 * directly.
 */
package com.belvibex.eduol.ui.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.androidkun.xtablayout.XTabLayout
import com.belvibex.questionlibrary.ui.course.SelectCourseFragment
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.event.SearchEvent
import com.belvibex.runtimelibrary.ui.download.DBManager

import kotlinx.android.synthetic.main.activity_search_result.*

import org.greenrobot.eventbus.EventBus

class SeachResultActivity : BaseActivity() {

    /**
     * viewpager的页面适配器
     */
    private lateinit var pagerAdapter: Adapter
    /**
     * 搜索内容
     */
    @Autowired
    @JvmField
    var searchContent: String = ""

    /**
     * Index of the last selected page; the page-change listener updates it and setupViewPager
     * resets it to 0.
     */
    private var currentPagerPosition: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseActivity>.onCreate(savedInstanceState)
        setContentView(com.belvibex.eduol.R.layout.activity_search_result)
        init()
        // The pager gets its adapter here, before the tab strip is linked to it on the next line,
        // so the tabs can take their titles from the adapter.
        setupViewPager(viewPager)
        tabsSeach.setupWithViewPager(viewPager)
        // tabSelectedListener is lazy, so it is first built on this line, after viewPager already
        // exists.
        tabsSeach.addOnTabSelectedListener(tabSelectedListener)

    }

    private fun init() {
        // The text is set before the TextWatcher is attached, so the initial query is not posted
        // as a SearchEvent.
        ll_post_details_write.setText(searchContent)
        backImageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        ll_post_details_write.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Runs on every keystroke and posts the text, blank text included, so listeners also
            // see a cleared query. Only the search action saves a search record.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val searchStr = p0.toString().trim()
                if (searchStr != "" && searchStr.length > 0) {
                    searchContent = searchStr
                    EventBus.getDefault().post(SearchEvent(searchStr))
                } else {
                    searchContent = searchStr
                    EventBus.getDefault().post(SearchEvent(searchStr))
                }
            }

        })

        ll_post_details_write.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
                // Only the keyboard's search action is handled here; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val searchStr = ll_post_details_write.text.toString().trim()
                    if (searchStr != "" && searchStr.length > 0) {
                        searchContent = searchStr
                        // A non-blank trimmed query is saved to the search history before it is
                        // posted; for example "  math " is saved as "math". Blank text is posted
                        // without saving a record.
                        DBManager.getInstance().addSearchRecord(searchStr)
                        EventBus.getDefault().post(SearchEvent(searchStr))
                    } else {
                        searchContent = searchStr
                        EventBus.getDefault().post(SearchEvent(searchStr))
                    }
                    return true
                }else{
                    return false
                }
            }
        })

        commitTextViewimage.setOnClickListener {
            // Clearing the field fires onTextChanged, which posts an empty SearchEvent.
            ll_post_details_write.setText("")
            hideSoftKeyboard()
        }

    }

    /**
     * TablayOut监听
     */
    private val tabSelectedListener by lazy {
        // The listener extends the pager-linked listener, so selecting a tab still switches pages;
        // only reselection adds extra behaviour.
        object : XTabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            override fun onTabReselected(tab: XTabLayout.Tab?) {
                super.onTabReselected(tab)
                tab?.let { it ->
                    (supportFragmentManager.findFragmentByTag("android:switcher:${this@SeachResultActivity.viewPager.id}:${it.position}") as? SelectCourseFragment)?.let {
                        it.getSeachContent(searchContent)
                        it.userVisibleHint = true
                    }
                }
                println("on tab onTabReselected ${tab?.position}" )
            }
        }
    }
    /**
     * 设置viewPager
     */
    private fun setupViewPager(viewPager: ViewPager) {
        pagerAdapter = Adapter(supportFragmentManager)
        pagerAdapter.addFragment(SeachSchoolMajorFragment(searchContent, 1), "院校")
        pagerAdapter.addFragment(SeachSchoolMajorFragment(searchContent, 2), "专业")
        pagerAdapter.addFragment(SearchConsultFragment(1, searchContent), "资讯")
        pagerAdapter.addFragment(SelectCourseFragment(searchContent), "课程")
        pagerAdapter.addFragment(SearchQuestionFragment(searchContent), "题库")
        pagerAdapter.addFragment(SearchCommunityFragment(searchContent), "问答")
        viewPager.adapter = pagerAdapter
        // With six pages and a limit of 6, no page is destroyed when the user swipes away from it.
        viewPager.offscreenPageLimit = 6
        currentPagerPosition = 0
        // currentPagerPosition was just set to 0, which is below the count of 6, so page 0 is
        // always the one selected here.
        if (currentPagerPosition >= 0) {
            if (currentPagerPosition < pagerAdapter.count) {
                viewPager.currentItem = currentPagerPosition
            } else {
                currentPagerPosition = 0
                viewPager.currentItem = currentPagerPosition
            }
        } else {
            currentPagerPosition = 0
            viewPager.currentItem = currentPagerPosition
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                currentPagerPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
    }

    /**
     * The adapter keeps fragments and titles in two parallel lists filled by addFragment, so index
     * i gives both a page and its title. getCount uses only the fragment list.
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
