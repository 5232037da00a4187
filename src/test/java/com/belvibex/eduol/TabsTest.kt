/*
 * Opens MainActivity through openMain, either as a guest or with the session of a phone signed in
 * on the replacement server, and checks each tab of the main screen. The areas covered are the
 * home feed, joining a live with credits, likes, follows and deletes in the community feed, the
 * course shop, my courses, the question bank header, and the user page. Fragments are found by
 * type in the activity's or a parent fragment's manager, and rows are bound with RecyclerView.row.
 * Results are checked on screen and also by asking the server again through the app's own APIs,
 * for example credits() for the balance. Answers arrive off the main thread, so each check waits
 * with waitUntil.
 */
package com.belvibex.eduol

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.community.CommunityChildFragment
import com.belvibex.communitylibrary.ui.community.CommunityFragment
import com.belvibex.communitylibrary.ui.home.HomeFragment
import com.belvibex.communitylibrary.ui.home.model.LiveList
import com.belvibex.eduol.ui.main.MainActivity
import com.belvibex.questionlibrary.ui.course.MyCourseFragment
import com.belvibex.questionlibrary.ui.course.SelectCourseFragment
import com.belvibex.questionlibrary.ui.question.QuestionFragment
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.model.VideoTimeInfo
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.ui.live.LiveRoomActivity
import com.belvibex.userlibrary.ui.userpage.UserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The five tabs of the main screen against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class TabsTest : AppTest() {

    /**
     * requireView throws when the fragment has no view yet, so this is only called after openMain
     * has set the activity up.
     */
    private fun Fragment.list(id: Int): RecyclerView = requireView().findViewById(id)

    /** The row at [position], scrolled into view. */
    private fun credits(): Int = ServiceCreator.create(Api::class.java).getUserMsgNoLogin().blockingFirst().V.credits

    /**
     * Waits for the live strip to fill, then finds the row whose LiveList id matches, so the tests
     * name a live by its server id rather than by its position. If no id matches, indexOfFirst
     * gives -1 and row fails on its !!.
     */
    private fun liveAt(home: HomeFragment, id: Int): View {
        val strip = home.list(com.belvibex.communitylibrary.R.id.rvLive)
        waitUntil { (strip.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val lives = (strip.adapter as com.belvibex.communitylibrary.ui.home.adapter.HomeBannerLiveAdapter).data as List<LiveList>
        return strip.row(lives.indexOfFirst { it.id == id })
    }

    @Test
    fun homeFeedShowsTheProvincesLivesNewsCollegesMajorsAndQuestions() {
        val main = openMain(null)
        val home = main.fragment<HomeFragment>()
        // The four lists load separately, so the wait ends only when all of them have rows.
        waitUntil {
            listOf(com.belvibex.communitylibrary.R.id.consultRecycleView, com.belvibex.communitylibrary.R.id.schoolRecycleView,
                com.belvibex.communitylibrary.R.id.majorRecycleView, com.belvibex.communitylibrary.R.id.questionAnswerRecycleView)
                .all { (home.list(it).adapter?.itemCount ?: 0) > 0 }
        }
        // These counts must match the replacement server's data exactly, and the province label
        // must read 浙江省.
        assertEquals(3, home.list(com.belvibex.communitylibrary.R.id.rvLive).adapter!!.itemCount)
        assertEquals(4, home.list(com.belvibex.communitylibrary.R.id.schoolRecycleView).adapter!!.itemCount)
        assertEquals(3, home.list(com.belvibex.communitylibrary.R.id.questionAnswerRecycleView).adapter!!.itemCount)
        val province = home.requireView().findViewById<TextView>(com.belvibex.communitylibrary.R.id.adressTextView)
        assertEquals("浙江省", province.text.toString())

        // lastStarted drops earlier intents, so each assertion sees only the activity that the
        // latest tap asked for.
        province.performClick()
        assertEquals("com.belvibex.runtimelibrary.ui.selectareaorcourse.SelectCityActivity", lastStarted())
        home.list(com.belvibex.communitylibrary.R.id.schoolRecycleView).row(0).performClick()
        assertEquals("com.belvibex.communitylibrary.ui.home.SchoolOrMajorDetailActivity", lastStarted())
    }

    @Test
    fun joiningAPricedLiveExchangesCreditsThenOpensTheRoom() {
        // Live 106 has a price. Confirming with ivTrue must charge 40 credits, read back from the
        // server, and ask for LiveRoomActivity with a non-empty mToken.
        val main = openMain("13800000001")
        val before = credits()
        liveAt(main.fragment(), 106).findViewById<View>(com.belvibex.communitylibrary.R.id.ivPlayer).performClick()
        main.popupView<View>(R.id.ivTrue)!!.performClick()

        // peek leaves the intent in the queue, so the next line can still take it.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val room = shadowOf(app).nextStartedActivity
        assertEquals(LiveRoomActivity::class.java.name, room.component!!.className)
        assertTrue(room.getStringExtra("mToken")!!.isNotEmpty())
        assertEquals(before - 40, credits())
    }

    @Test
    fun joiningALiveWithTooFewCreditsShowsTheShortfallAndGuestsGetTheLoginGate() {
        // For 15000000003 the same confirmation on live 106 must show the tvGoJiFen popup and
        // leave the balance unchanged.
        val main = openMain("15000000003")
        val before = credits()
        liveAt(main.fragment(), 106).findViewById<View>(com.belvibex.communitylibrary.R.id.ivPlayer).performClick()
        main.popupView<View>(R.id.ivTrue)!!.performClick()
        waitUntil { main.popupView<View>(R.id.tvGoJiFen) != null }
        assertEquals(before, credits())

        // After userExit there is no session, so tapping live 102 must show the login gate's
        // buttonTextView.
        Zsb.userExit()
        liveAt(main.fragment(), 102).findViewById<View>(com.belvibex.communitylibrary.R.id.ivPlayer).performClick()
        waitUntil { main.popupView<View>(R.id.buttonTextView) != null }
    }

    private fun selectedFeed(main: MainActivity): CommunityChildFragment {
        val community = main.fragment<CommunityFragment>()
        val pager = community.requireView().findViewById<ViewPager>(com.belvibex.communitylibrary.R.id.viewPager)
        // Takes the fragment that the community pager's adapter returns for page 0.
        return (pager.adapter as FragmentPagerAdapter).getItem(0) as CommunityChildFragment
    }

    @Test
    fun communityFeedLikesFollowsAndDeletesOnesOwnPost() {
        val main = openMain("18800000005")
        val feed = selectedFeed(main).list(com.belvibex.communitylibrary.R.id.recycleView)
        waitUntil { (feed.adapter?.itemCount ?: 0) > 0 }
        val home = ServiceCreator.create(HomeApi::class.java)
        // featured asks the server again on every call, so the waits below follow the server's
        // state rather than what is on screen.
        fun featured() = home.selectArticle(true, 12, 1, 10).blockingFirst().V.list

        // The first post written by someone else is liked and its author followed. Each wait ends
        // once the server reports the change, with isAttention compared against its value before
        // the click.
        val otherAuthors = featured().indexOfFirst { it.userId.toString() != Zsb.uersId }
        val post = featured()[otherAuthors]
        feed.row(otherAuthors).findViewById<View>(com.belvibex.communitylibrary.R.id.favorableTextView).performClick()
        waitUntil { featured().first { it.id == post.id }.isClickUp }
        feed.row(otherAuthors).findViewById<View>(com.belvibex.communitylibrary.R.id.communityListItemFollowerTextView).performClick()
        waitUntil { featured().first { it.id == post.id }.isAttention != post.isAttention }

        // The user's own post is deleted through ivDelete and the confirm popup. It must disappear
        // first from the server and then from the adapter's data.
        val own = featured().indexOfFirst { it.userId.toString() == Zsb.uersId }
        val ownId = featured()[own].id
        feed.row(own).findViewById<View>(com.belvibex.communitylibrary.R.id.ivDelete).performClick()
        main.popupView<View>(R.id.ivTrue)!!.performClick()
        waitUntil { featured().none { it.id == ownId } }
        waitUntil { (0 until feed.adapter!!.itemCount).none { (feed.adapter as com.belvibex.communitylibrary.ui.community.adapter.CommunityChildRecycleViewAdapter<*>).data[it].let { d -> (d as com.belvibex.runtimelibrary.model.CommunityListItemDataBean).id == ownId } } }
    }

    @Test
    fun guestsSeeTheFeedButLikingAsksThemToLogIn() {
        val main = openMain(null)
        val feed = selectedFeed(main).list(com.belvibex.communitylibrary.R.id.recycleView)
        waitUntil { (feed.adapter?.itemCount ?: 0) > 0 }
        // A guest still gets the feed, but liking its first row must open the login gate.
        feed.row(0).findViewById<View>(com.belvibex.communitylibrary.R.id.favorableTextView).performClick()
        waitUntil { main.popupView<View>(R.id.buttonTextView) != null }
    }

    @Test
    fun courseShopListsTheProvincesCoursesWithTheInviteBanner() {
        val main = openMain(null)
        // The shop is a child of CourseFragment, so it is looked up in that fragment's child
        // manager.
        val shop = main.fragment<com.belvibex.questionlibrary.ui.course.CourseFragment>()
            .childFragmentManager.fragments.filterIsInstance<SelectCourseFragment>().first()
        val list = shop.list(com.belvibex.questionlibrary.R.id.recyclerView)
        // Waits for both the rows and the visible rlInvite banner. The row count must equal the
        // size of what getCourseList(12) returns.
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 && shop.requireView().findViewById<View>(com.belvibex.questionlibrary.R.id.rlInvite).visibility == View.VISIBLE }
        assertEquals(ServiceCreator.create(Api::class.java).getCourseList(12).blockingFirst().V.size, list.adapter!!.itemCount)
    }

    @Test
    fun myCoursesResendSavedWatchTimeListCoursesWithStatsAndRemindOfExpiry() {
        // Signs in first so that a watch time can be stored under the user's id. Once MainActivity
        // starts, that record must be sent on, which the wait sees as an empty VideoTimeInfo
        // table.
        signIn("13900000002")
        DBManager.getInstance().saveVideoPlayerTime(Zsb.uersId, 3011, "[{\"videoid\":3011,\"watchTime\":42,\"lastTime\":42,\"intervalTime\":42}]")
        val main = openMain(null)
        waitUntil { org.litepal.LitePal.findAll(VideoTimeInfo::class.java).isEmpty() }

        main.findViewById<View>(com.belvibex.eduol.R.id.courseTextView).performClick()
        val course = main.fragment<com.belvibex.questionlibrary.ui.course.CourseFragment>()
        // The second page of the course tab holds MyCourseFragment.
        course.requireView().findViewById<ViewPager>(com.belvibex.questionlibrary.R.id.viewPager).currentItem = 1
        val mine = course.childFragmentManager.fragments.filterIsInstance<MyCourseFragment>().first()
        waitUntil { (mine.list(com.belvibex.questionlibrary.R.id.recyclerView).adapter?.itemCount ?: 0) >= 2 }
        // the re-sent 42 seconds are today's study, so the streak is one day
        waitUntil { mine.requireView().findViewById<TextView>(com.belvibex.questionlibrary.R.id.tvDayH).text == "1day" }
        // the first course ends in 3 days
        waitUntil { main.popupView<TextView>(R.id.tvDay)?.text == "3" }
    }

    @Test
    fun questionBankHeaderShowsProvinceSubjectAndStats() {
        // With course 1201 saved, the header must show 浙江省 and 高等数学, and the stats line must begin
        // with 共有 once it has loaded.
        Zsb.courseId = "1201"
        Zsb.courseName = "高等数学"
        val main = openMain(null)
        val bank = main.fragment<QuestionFragment>().requireView()
        assertEquals("浙江省", bank.findViewById<TextView>(com.belvibex.questionlibrary.R.id.adressTextView).text.toString())
        assertEquals("高等数学", bank.findViewById<TextView>(com.belvibex.questionlibrary.R.id.titleTextView).text.toString())
        waitUntil { bank.findViewById<TextView>(com.belvibex.questionlibrary.R.id.simulateContentTextView).text.startsWith("共有") }
    }

    @Test
    fun myHeaderShowsTheUserOrTheGuestAndSharesTheApp() {
        val main = openMain("13800000001")
        val me = main.fragment<UserFragment>().requireView()
        // The name 学霸小王 comes from the server for this phone, and the credit line must match the
        // balance fetched afterwards.
        waitUntil { me.findViewById<TextView>(com.belvibex.userlibrary.R.id.nameTextView).text == "学霸小王" }
        val credits = credits()
        assertEquals("学分：$credits", me.findViewById<TextView>(com.belvibex.userlibrary.R.id.gradeTextView).text.toString())

        // The share menu is the latest dialog, and choosing 微信好友 must close it.
        me.findViewById<View>(com.belvibex.userlibrary.R.id.shareTextView).performClick()
        val shareMenu = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(shareMenu.isShowing)
        textViews(shareMenu.window!!.decorView).first { it.text == "微信好友" }.performClick()
        assertFalse(shareMenu.isShowing)

        // After userExit and an OutLoginEvent, the header must show 未登录 and a credit line with no
        // number.
        Zsb.userExit()
        org.greenrobot.eventbus.EventBus.getDefault().post(com.belvibex.runtimelibrary.event.OutLoginEvent())
        waitUntil { me.findViewById<TextView>(com.belvibex.userlibrary.R.id.nameTextView).text == "未登录" }
        assertEquals("学分：", me.findViewById<TextView>(com.belvibex.userlibrary.R.id.gradeTextView).text.toString())
    }
}
