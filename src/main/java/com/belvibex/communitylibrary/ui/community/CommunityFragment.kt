/*
 * Hosts three CommunityChildFragment pages in a ViewPager linked to a TabLayout, and sends taps on
 * the search, compose and web-view controls through ARouter, with compose allowed only when
 * Zsb.isLogin() is true. onActivityCreated calls initView, which builds the pager. setupViewPager
 * must run before onRefresh or onLoadMore, because both read the lateinit child fields.
 * currentPagerPosition is updated by the page listener and decides which child receives each
 * refresh or load-more call. Pager order differs from the field numbering: fragment2 is the first
 * page.
 */
package com.belvibex.communitylibrary.ui.community

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.home.HomeDetailActivity
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.CommunityRefreshOrLoad
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.OutLoginEvent
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.model.CommunityListDataBean
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.StatusBarColorUtil
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.api.RefreshLayout

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_community_layout.*

import org.greenrobot.eventbus.Subscribe

class CommunityFragment : BaseFragment() {

    /**
     * Shown at position 1 with type 2; the field numbers do not follow pager order.
     */
    private lateinit var fragment1: CommunityChildFragment
    private lateinit var fragment2: CommunityChildFragment
    private lateinit var fragment3: CommunityChildFragment
    /**
     * Public and lateinit, so reading it before setupViewPager throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pagerAdapter: Adapter
    /**
     * Index of the selected page, from 0 to 2. onPageSelected writes it, and onRefresh and
     * onLoadMore read it.
     */
    private var currentPagerPosition = 0

    override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val fragmentView = inflater.inflate(R.layout.fragment_community_layout,container,false)
    // The inflated layout is handed to BaseFragment, and whatever that returns becomes this
    // fragment's view.
    return super.onCreateView(fragmentView)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Runs here, after the view exists, because it uses constraintLayout1 from the inflated
    // layout.
    StatusBarColorUtil.setTranslucentForImageView(activity, Color.WHITE, constraintLayout1)
    initView()
  }

    /**
     * Lazy, so viewPager is first read when initView adds the listener, which happens after the
     * view has been created.
     */
    private val tabSelectedListener by lazy {
        object : TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                super.onTabReselected(tab)
                // Reselecting a tab sets userVisibleHint on that page's fragment again, on top of
                // the page switch the base listener performs.
                tab?.let { pagerAdapter.getItem(it.position).userVisibleHint = true }
                println("on tab onTabReselected ${tab?.position}")
            }
        }
    }

  private fun initView() {
    setupViewPager(viewPager)
    // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter must
    // already be set.
    tabs.setupWithViewPager(viewPager)
    // This listener runs alongside the one that setupWithViewPager installs.
    tabs.addOnTabSelectedListener(tabSelectedListener)
    searchTextView.setOnClickListener {
        ARouter.getInstance().build("/applibrary/searchactivity").navigation()
    }
    aircraftImageView.setOnClickListener {
        // Both compose entry points apply the same rule: a logged-in user opens the issue screen,
        // and anyone else gets the login prompt.
        if (Zsb.isLogin()) {
            ARouter.getInstance().build("/communitylibrary/issueactivity")
                .navigation()
        } else {
            LoginUtil.showLoginTip()
        }
    }
    composeFab.setOnClickListener {
        if (Zsb.isLogin()) {
            ARouter.getInstance().build("/communitylibrary/issueactivity")
                .navigation()
        } else {
            LoginUtil.showLoginTip()
        }
    }

    wechatImageView.setOnClickListener {
        // Opens the web view route with type 10 and a fixed article address and title.
        ARouter.getInstance().build("/runtimelibrary/webviewactivity")
            .withInt("type",10)
            .withString("urll","https://mp.weixin.qq.com/s/EXAMPLE_ARTICLE_ID")
            .withString("title","公众号")
            .navigation()
    }
  }

  private fun setupViewPager(viewPager: ViewPager) {
    // After recreation, the FragmentManager restores the children under the pager's tags, and the
    // adapter re-attaches those instead of calling getItem. Reusing them keeps these fields
    // pointing at the fragments actually shown. The lookup positions match the add order below:
    // fragment2 at 0, fragment1 at 1, fragment3 at 2.
    fragment1 = findAttachedChild(viewPager, 1) ?: CommunityChildFragment(type = 2)
    fragment2 = findAttachedChild(viewPager, 0) ?: CommunityChildFragment(type = 1)
    fragment3 = findAttachedChild(viewPager, 2) ?: CommunityChildFragment(type = 3)
    pagerAdapter = Adapter(childFragmentManager)
    // The add order fixes the pager positions: type 1 at 0, type 2 at 1, type 3 at 2.
    pagerAdapter.addFragment(fragment2, "精选")
    pagerAdapter.addFragment(fragment1, "全部")
    pagerAdapter.addFragment(fragment3, "关注")


    viewPager.adapter = pagerAdapter
    // With only three pages, a limit of 3 keeps every child alive, so their lists survive tab
    // switches.
    viewPager.offscreenPageLimit = 3
    currentPagerPosition = 0
    if (0 >= 0) {
      if (0 >= pagerAdapter.count) {
        currentPagerPosition = 0
      }
    } else {
      currentPagerPosition = 0
    }
    viewPager.setCurrentItem(currentPagerPosition)
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {

      }

      override fun onPageScrolled(
              position: Int,
              positionOffset: Float,
              positionOffsetPixels: Int
      ) {

      }

      override fun onPageSelected(position: Int) {
        // Only page selection is tracked; the scroll callbacks are ignored.
        currentPagerPosition = position
      }

    })
  }

  /**
   * Returns the child that FragmentPagerAdapter already attached for this position, if any.
   */
  private fun findAttachedChild(viewPager: ViewPager, position: Int): CommunityChildFragment? =
    childFragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:$position") as? CommunityChildFragment

  class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val mFragments: MutableList<Fragment> = mutableListOf()
    /**
     * Parallel to mFragments. addFragment keeps the indices aligned, so getPageTitle(i) names
     * getItem(i).
     */
    private val mFragmentTitles: MutableList<String> = mutableListOf()

    fun addFragment(
      fragment: Fragment,
      title: String
    ) {
      mFragments.add(fragment)
      mFragmentTitles.add(title)
    }

    override fun getItem(position: Int): Fragment {
      // Returns the stored instance rather than creating one. FragmentPagerAdapter calls this only
      // when no fragment with that position's tag is attached yet.
      return mFragments[position]
    }

    override fun getCount(): Int {
      return mFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
      return mFragmentTitles[position]
    }
  }
    /**
     * Requests page 1 with up to 100 rows for the topic and the current Zsb.cityId, then opens the
     * detail screen for the first returned item.
     */
    private fun getList(isWinnow: Boolean, topicId: Int) {
        ServiceCreator.create(HomeApi::class.java)
            .selectArticle(topicId, isWinnow = isWinnow, provinceId = Zsb.cityId, page = 1, rows = 100)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<CommunityListDataBean> {
                override fun onComplete() {
                    MyLog.Logd("selectArticle is onComplete")

                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("selectArticle is onSubscribe")

                }

                override fun onNext(t: CommunityListDataBean) {
                    MyLog.Logd("selectArticle onNext is ${Gson().toJson(t)}")

                    // Only the first item is used; if it is null, nothing opens.
                    t.list.get(0)?.let {
                        ARouter.getInstance().build("/communitylibrary/homedetailactivity")
                            .withInt("type", HomeDetailActivity.TYPE_COMMUNITY)
                            .withSerializable("communityListItemDataBean", it).navigation()
                    }
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("selectArticle onError is ${Gson().toJson(e)}")
                }

            })
    }


    /**
     * EventBus handler. Of the three event types checked, only UpdataCityInfoEvent produces an
     * effect, a log line.
     */
    @Subscribe
  fun onEventBus(eventMessage: MessageEvent) {
    if (eventMessage is UpdataCityInfoEvent) {
      MyLog.Logd("communityFragment UpdataCityInfoEvent")
    } else if(eventMessage is CommunityRefreshOrLoad) {
        when(eventMessage.type) {
            1 -> {

            }
            else -> {

            }
        }

    } else if (eventMessage is OutLoginEvent) {
    }
  }


  override fun onDestroy() {
    super.onDestroy()
  }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    }

    /**
     * Forwards the parent's load-more to the child on the current page; a position outside 0 to 2
     * does nothing. Example: after swiping to the second tab, currentPagerPosition is 1, so
     * fragment1 (type 2) loads.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if(currentPagerPosition == 0) {
            fragment2.startLoad()
        } else if(currentPagerPosition == 1) {
            fragment1.startLoad()
        } else if(currentPagerPosition == 2) {
            fragment3.startLoad()
        }
    }

    /**
     * Uses the same mapping as onLoadMore: position 0 refreshes fragment2, 1 refreshes fragment1,
     * and 2 refreshes fragment3.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if(currentPagerPosition == 0) {
            fragment2.startRefresh()
        } else if(currentPagerPosition == 1) {
            fragment1.startRefresh()
        } else if(currentPagerPosition == 2) {
            fragment3.startRefresh()
        }
    }
}
