/*
 * Robolectric UI tests that drive the home tab's news, questions, majors, colleges and live
 * replays, and the community feed, post editor, reports and guest gate, against the server that
 * HomeApi and UserApi reach through ServiceCreator. Each test opens the main screen for a phone
 * number, moves through the UI by performing clicks on list rows and views, and picks up each
 * screen the app starts with started or from the shadow application. Effects are checked by
 * polling fresh server reads with waitUntil until the server and the adapter counts agree, never
 * by reading once right after a click. Helpers such as publish, openFromHome, openPost and
 * openLiveMore set up and reach each screen, and signed wraps every parameter map the encrypted
 * endpoints take. Most reads use province 12; only the feed-paging test uses 13.
 */
package com.belvibex.eduol

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.community.CommunityChildFragment
import com.belvibex.communitylibrary.ui.community.CommunityFragment
import com.belvibex.communitylibrary.ui.community.IssueActivity
import com.belvibex.communitylibrary.ui.community.TopicActivity
import com.belvibex.communitylibrary.ui.community.adapter.CommunityChildRecycleViewAdapter
import com.belvibex.communitylibrary.ui.dialog.CommentDialog
import com.belvibex.communitylibrary.ui.home.HomeDetailActivity
import com.belvibex.communitylibrary.ui.home.HomeFragment
import com.belvibex.communitylibrary.ui.home.HomeLiveMoreActivity
import com.belvibex.communitylibrary.ui.home.LiveEntry
import com.belvibex.communitylibrary.ui.home.model.LiveList
import com.belvibex.communitylibrary.ui.home.HomeWebDetailActivity
import com.belvibex.communitylibrary.ui.home.MajorDetailActivity
import com.belvibex.communitylibrary.ui.home.MajorListActivity
import com.belvibex.communitylibrary.ui.home.SchoolListActivity
import com.belvibex.communitylibrary.ui.home.SchoolOrMajorDetailActivity
import com.belvibex.communitylibrary.ui.home.model.Comment
import com.belvibex.communitylibrary.ui.tipoff.TipOffActivity
import com.belvibex.eduol.ui.main.MainActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.ConfirmPictureEvent
import com.belvibex.runtimelibrary.model.CommunityListItemDataBean
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.runtimelibrary.player.PlayerFragment
import com.belvibex.runtimelibrary.player.SimplePlayerActivity
import com.belvibex.runtimelibrary.ui.web.WebViewActivity
import com.belvibex.runtimelibrary.ui.web.WebViewFragment
import com.belvibex.userlibrary.api.UserApi
import md5.CommonEncryptionUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/**
 * The home tab's news, Q&A, majors and colleges and live replays, and the community's posts; then
 * the post length rules, own and others' posts, and the guest gate.
 * Each test signs in a user of its own (a new phone), so the server data others change stays apart.
 */
@RunWith(RobolectricTestRunner::class)
class HomeAndCommunityTest : AppTest() {

    /**
     * A getter, not a stored value: ServiceCreator.create runs again on every use of home.
     */
    private val home get() = ServiceCreator.create(HomeApi::class.java)

    /**
     * Builds a map from the pairs and passes it to getEncryptionMap. mapOf keeps the last value
     * for a repeated key, so signed("page" to 1, "page" to 2) sends page 2.
     */
    private fun signed(vararg p: Pair<String, Any>) = CommonEncryptionUtils.getEncryptionMap(mapOf(*p))

    /**
     * The View overload serves fragment roots and popup content; the Activity overload below
     * serves screens. Both infer RecyclerView as findViewById's type argument.
     */
    private fun View.list(id: Int): RecyclerView = findViewById(id)

    private fun Activity.list(id: Int): RecyclerView = findViewById(id)

    /** The popup of this class shown over the activity. */
    private inline fun <reified T : View> Activity.popup(): T = T::class.java.cast(find(window.decorView, T::class.java))

    /**
     * Depth-first, parent before children. A matching ViewGroup is returned without searching
     * inside it, and null comes back when nothing in the tree is an instance of cls.
     */
    private fun find(view: View, cls: Class<*>): View? = when {
        cls.isInstance(view) -> view
        // The sequence is lazy, so children are searched in index order and the search stops at
        // the first hit.
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), cls) }.firstOrNull()
        else -> null
    }

    /**
     * setText replaces the whole field. Repeated calls on one field overwrite it, which commit()
     * in the editor test depends on.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * performClick runs the click listener at once on the test thread; its Boolean result is
     * dropped.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Writes a reply in a comment's thread (the CommentDialog over [detail]) and sends it. */
    private fun reply(detail: Activity, text: String) {
        // CommentDialog is a View searched for inside the detail screen's window, so a reply link
        // must have been tapped first or the lookup finds nothing.
        val thread = detail.popup<CommentDialog>()
        thread.findViewById<EditText>(R.id.ll_post_details_write).setText(text)
        thread.findViewById<View>(R.id.commitTextView).performClick()
    }

    /**
     * The !! fails the test at once if no popup with the ivTrue view is shown, rather than waiting
     * for it.
     */
    private fun confirm(activity: Activity) = activity.popupView<View>(com.belvibex.runtimelibrary.R.id.ivTrue)!!.performClick()

    // ---- news and Q&A from the home tab ----

    private fun news() = home.getNews(signed("page" to 1, "provinceId" to 12, "rows" to 5)).blockingFirst().V.list

    /**
     * 100 rows per page lets one read hold all of a thread's comments, which the adapter-count
     * comparisons in the tests assume.
     */
    private fun newsComments(id: Int): List<Comment> = home.getNewsInfo(signed("id" to id, "page" to 1, "rows" to 100)).blockingFirst().V.list

    private fun problems() = home.getProblems(signed("page" to 1, "provinceId" to 12, "rows" to 3)).blockingFirst().V.list

    /**
     * Same paging as newsComments, but on the question endpoint.
     */
    private fun problemComments(id: Int): List<Comment> = home.getProInfo(signed("id" to id, "page" to 1, "rows" to 100)).blockingFirst().V.list

    /** The home tab's first row of the list [id], tapped: the detail screen [cls] it opens. */
    private fun <T : Activity> openFromHome(main: MainActivity, id: Int, cls: Class<T>): T {
        // requireView throws if the home fragment has no view yet, so the main screen must be
        // fully set up first.
        val list = main.fragment<HomeFragment>().requireView().list(id)
        // A list with no adapter yet counts as zero rows, so the wait keeps polling instead of
        // throwing.
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.row(0).performClick()
        // The caller's class decides which screen is expected. A tap that started another screen
        // fails in started, not here.
        return started(cls)
    }

    @Test
    fun newsArticleShowsItsPageAndCommentsAndTakesLikesCommentsRepliesAndDeletes() {
        // Assumes the home list's first row is the same article as the first item of page 1 for
        // province 12.
        val news = news()[0]
        val detail = openFromHome(openMain("13600000601"), R.id.consultRecycleView, HomeWebDetailActivity::class.java)
        assertEquals(news.htmlUrl, shadowOf(detail.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        val comments = detail.list(R.id.commentRecycleView)
        // Both sides are read on every poll, so the wait passes only once the screen shows exactly
        // the server's comment count.
        waitUntil { comments.adapter!!.itemCount == newsComments(news.id).size }

        detail.type(R.id.ll_post_details_write, "说得很清楚，谢谢")
        detail.tap(R.id.commitTextView)
        // Waits for both the stored comment and the refreshed list. Row 0 is read next, so the new
        // comment must be listed first.
        waitUntil { newsComments(news.id).any { it.content == "说得很清楚，谢谢" } && comments.adapter!!.itemCount == newsComments(news.id).size }
        val mine = newsComments(news.id).first { it.content == "说得很清楚，谢谢" }
        // Shows the newest comment sits on top. A list ordered oldest-first would fail here.
        assertEquals(mine.content, comments.row(0).findViewById<TextView>(R.id.contentTextView).text.toString())
        comments.row(0).findViewById<View>(R.id.likeCountTextView).performClick()
        // Looked up by id, not by position, because other comments can share the thread.
        waitUntil { newsComments(news.id).first { it.id == mine.id }.isClickUp }
        comments.row(0).findViewById<View>(R.id.replyTextView).performClick()
        reply(detail, "补充一点")
        // Unlike most calls here, consultCommentInfo takes page, rows and comment id as plain
        // arguments, without signed.
        waitUntil { home.consultCommentInfo(1, 100, mine.id).blockingFirst().V.list.any { it.content == "补充一点" } }

        // favorableTextView likes the article itself; the comment likes above do not set the
        // article's isClickUp.
        detail.tap(R.id.favorableTextView)
        waitUntil { news().first { it.id == news.id }.isClickUp }

        // The delete icon only opens a confirmation, so nothing is deleted until confirm taps it.
        comments.row(0).findViewById<View>(R.id.deleteImageView).performClick()
        confirm(detail)
        // Passes once the comment's id is gone from the server and the list has shrunk to match.
        waitUntil { newsComments(news.id).none { it.id == mine.id } && comments.adapter!!.itemCount == newsComments(news.id).size }
    }

    @Test
    fun questionFromTheHomeListShowsItsCommentsAndTakesLikesCommentsAndReplies() {
        val problem = problems()[0]
        val detail = openFromHome(openMain("13600000602"), R.id.questionAnswerRecycleView, HomeDetailActivity::class.java)
        // The question screen shows the item's topic as its title. That assumes the home list's
        // first row matches problems()[0].
        assertEquals(problem.topic, detail.findViewById<TextView>(R.id.titleTextView).text.toString())
        val comments = detail.list(R.id.commentRecycleView)
        waitUntil { comments.adapter!!.itemCount == problemComments(problem.id).size }

        detail.type(R.id.ll_post_details_write, "先把基础打牢")
        detail.tap(R.id.commitTextView)
        waitUntil { problemComments(problem.id).any { it.content == "先把基础打牢" } && comments.adapter!!.itemCount == problemComments(problem.id).size }
        val mine = problemComments(problem.id).first { it.content == "先把基础打牢" }
        comments.row(0).findViewById<View>(R.id.likeCountTextView).performClick()
        waitUntil { problemComments(problem.id).first { it.id == mine.id }.isClickUp }
        comments.row(0).findViewById<View>(R.id.replyTextView).performClick()
        reply(detail, "同意")
        // Replies to question comments are read with a signed map and only 10 rows, enough for the
        // one reply written here.
        waitUntil { home.questionCommentInfo(signed("commentId" to mine.id, "page" to 1, "rows" to 10)).blockingFirst().V.list.any { it.content == "同意" } }

        detail.tap(R.id.favorableTextView)
        waitUntil { problems().first { it.id == problem.id }.isClickUp }
    }

    // ---- majors and colleges ----

    @Test
    fun hotMajorLeadsThroughMajorsAndCollegesToApplyOnlineAndCustomerService() {
        // The first subclass is the one the home list's first major row is expected to open.
        val subclass = home.getSubclassList().blockingFirst().V[0]
        fun majorsOf(collegeId: Int?, subclassId: Int?) = home.getMajorList(12, 1, 10, collegeId, null, subclassId).blockingFirst().V.list
        val majors = openFromHome(openMain("13600000603"), R.id.majorRecycleView, MajorListActivity::class.java)
        fun majorRows() = majors.list(R.id.recyclerView).adapter!!.itemCount
        // The list screen must show exactly the majors of that subclass, with no college filter.
        waitUntil { majorRows() == majorsOf(null, subclass.id).size }

        // a suggestion from the search box narrows the list to that major
        val major = majorsOf(null, subclass.id).last()
        // take(2) on a name shorter than two characters sends the whole name.
        majors.type(R.id.searchEditView, major.name.take(2))
        majors.tap(R.id.searchTextView)
        waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        val suggestions = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.listView)
        // first throws if the major's full name is not among the suggestions, which fails the test
        // there.
        val at = (0 until suggestions.adapter.count).first { suggestions.adapter.getItem(it) == major.name }
        // performItemClick needs a row view, so one is built with getView for the same position.
        suggestions.performItemClick(suggestions.adapter.getView(at, null, suggestions), at, 0)
        // Picking a suggestion leaves a single row.
        waitUntil { majorRows() == 1 }
        majors.list(R.id.recyclerView).row(0).performClick()

        val majorDetail = started(MajorDetailActivity::class.java)
        // The colleges offering the chosen major, read with the same page size of 10 that majorsOf
        // uses.
        val colleges = home.getCollegeList(12, 1, 10, major.id).blockingFirst().V.list
        waitUntil { majorDetail.list(R.id.recyclerView).adapter!!.itemCount == colleges.size }
        // the link shows past ten colleges (the seed has fewer): the full list of the colleges with the major
        majorDetail.tap(R.id.moreTextView)
        val schools = started(SchoolListActivity::class.java)
        waitUntil { schools.list(R.id.recyclerView).adapter!!.itemCount == colleges.size }
        // Opens the college in row 0, assumed to be colleges[0] below.
        schools.list(R.id.recyclerView).row(0).performClick()

        val college = started(SchoolOrMajorDetailActivity::class.java)
        // With a college id and no subclass, majorsOf lists every major of that college.
        val collegeMajors = majorsOf(colleges[0].id, null)
        waitUntil { college.list(R.id.recyclerView).adapter!!.itemCount == collegeMajors.size }
        // nextStartedActivity hands out each started intent once, so the next read sees the
        // service screen, not this one.
        college.list(R.id.recyclerView).row(0).findViewById<View>(R.id.tvbaoming).performClick()
        val apply = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, apply.component!!.className)
        // The online application page is passed to WebViewActivity under the "urll" extra, with
        // province and the signed-in phone in its query.
        assertEquals("https://apply.example/gxplatform/zsbhtml/h5/applyonline/applyonline.html?type=1&provinceId=12&phone=13600000603",
            apply.getStringExtra("urll"))
        college.tap(R.id.ivShare)
        val service = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, service.component!!.className)
        // Customer service opens the same web screen, told apart only by the "type" extra of 1; -1
        // is the default when the extra is missing.
        assertEquals(1, service.getIntExtra("type", -1))

        // back to the majors of the college (the link shows past ten), narrowed by a type from the strip
        college.tap(R.id.moreTextView)
        val collegeMajorList = started(MajorListActivity::class.java)
        fun collegeRows() = collegeMajorList.list(R.id.recyclerView).adapter!!.itemCount
        waitUntil { collegeRows() == collegeMajors.size }
        // The strip is expected to hold more than one row before tapping. Row 0 is not one of the
        // types, so type index i is row i + 1.
        val strip = collegeMajorList.list(R.id.hlSviewRecyclerView)
        waitUntil { (strip.adapter?.itemCount ?: 0) > 1 }
        val types = home.getSubclassTypeList().blockingFirst().V.list
        // The first type that at least one of the college's majors belongs to, compared by name.
        val type = types.indexOfFirst { t -> collegeMajors.any { it.subclass == t.name } }
        strip.row(type + 1).findViewById<View>(com.belvibex.runtimelibrary.R.id.tvName).performClick()
        // After the tap the list holds only the college's majors of that type.
        waitUntil { collegeRows() == collegeMajors.count { it.subclass == types[type].name } }
        // a type the college has no major of empties the list
        val none = types.indexOfFirst { t -> collegeMajors.none { it.subclass == t.name } }
        strip.row(none + 1).findViewById<View>(com.belvibex.runtimelibrary.R.id.tvName).performClick()
        waitUntil { collegeRows() == 0 }
    }

    // ---- live replays ----

    private fun replays(subject: Int? = null) =
        home.getPastLiveList(signed("provinceId" to 12, *listOfNotNull(subject?.let { "subCourseId" to it }).toTypedArray())).blockingFirst().V.list

    /** The home live strip's last card, its "more" part tapped: the pages of the live screen. */
    private fun openLiveMore(main: MainActivity): FragmentPagerAdapter {
        // The live strip on the home fragment. Its last card holds the "more" part tapped below.
        val strip = main.fragment<HomeFragment>().requireView().list(R.id.rvLive)
        waitUntil { (strip.adapter?.itemCount ?: 0) > 0 }
        strip.row(strip.adapter!!.itemCount - 1).findViewById<View>(R.id.item_more_layout).performClick()
        // The live screen's pager adapter is cast to FragmentPagerAdapter so tests can read titles
        // and pages by index.
        return started(HomeLiveMoreActivity::class.java).findViewById<ViewPager>(R.id.vpLiveMore).adapter as FragmentPagerAdapter
    }

    /**
     * single() fails if the player screen holds no PlayerFragment or more than one. Its url is
     * what will play.
     */
    private fun playing(): String? = started(SimplePlayerActivity::class.java).supportFragmentManager.fragments.filterIsInstance<PlayerFragment>().single().url

    @Test
    fun liveMoreShowsRecentLivesReplaysBySubjectAndTheSchedule() {
        val pages = openLiveMore(openMain("13600000604"))
        // Exactly three pages are checked, in this order.
        assertEquals(listOf("近期直播", "往期直播", "直播课表"), (0 until 3).map { pages.getPageTitle(it).toString() })
        // The third page, the schedule, is a web page, not a list.
        assertTrue(pages.getItem(2) is WebViewFragment)
        // The recent page's root view is itself the list, so its size is checked against 20 rows
        // of the live list.
        val recent = pages.getItem(0).requireView() as RecyclerView
        waitUntil { recent.adapter!!.itemCount == home.getLiveList(signed("page" to 1, "provinceId" to 12, "rows" to 20)).blockingFirst().V.list.size }

        val past = pages.getItem(1).requireView()
        val list = past.list(R.id.rvLiveStreaming)
        waitUntil { list.adapter!!.itemCount == replays().size }
        // The first replay whose state is 4. Its play button is expected to start the player with
        // no further step.
        val free = replays().indexOfFirst { it.state == 4 }
        list.row(free).findViewById<View>(R.id.tvReturn).performClick()
        assertEquals(replays()[free].videoUrl, playing())

        // a subject without replays empties the list; an unbought replay of one subject asks to book and leads to
        // the course it belongs to
        val locked = replays().first { it.state != 4 && it.isBuy == 0 && it.isExchang == 0 }
        val subjects = home.getSubjectIdList(signed("provinceId" to 12)).blockingFirst().V.list
        val subjectStrip = past.list(R.id.recyclerViewMenu)
        // The subject strip has one extra row before the subjects, hence size + 1 here and index +
        // 1 when tapping.
        waitUntil { (subjectStrip.adapter?.itemCount ?: 0) == subjects.size + 1 }
        // The first subject the server lists no replays for. Tapping it must empty the list.
        subjectStrip.row(subjects.indexOfFirst { replays(it.id).isEmpty() } + 1).findViewById<View>(com.belvibex.runtimelibrary.R.id.tvName).performClick()
        waitUntil { list.adapter!!.itemCount == 0 }
        subjectStrip.row(subjects.indexOfFirst { it.id == locked.subCourseId } + 1).findViewById<View>(com.belvibex.runtimelibrary.R.id.tvName).performClick()
        waitUntil { list.adapter!!.itemCount == replays(locked.subCourseId).size }
        // The row index comes from the server's replay list for that subject, matched by id.
        list.row(replays(locked.subCourseId).indexOfFirst { it.id == locked.id }).findViewById<View>(R.id.tvReturn).performClick()
        // The replay is not played; a popup with a tvLock view is shown and tapped instead.
        pages.getItem(1).requireActivity().popupView<View>(com.belvibex.runtimelibrary.R.id.tvLock)!!.performClick()
        var course: Intent? = null
        // Each read of nextStartedActivity consumes the intent, so the first non-null one is kept
        // across polls with ?: course.
        waitUntil { course = shadowOf(app).nextStartedActivity ?: course; course != null }
        // The course screen gets a SelectCourseNew whose id is the replay's kcId.
        assertEquals(locked.kcId, (course!!.getSerializableExtra("selectCourseCourse") as SelectCourseNew).id)
    }

    @Test
    fun replayOfABoughtCoursePlaysThoughItIsNotFree() {
        // user 2 has bought the course of the priced replay
        val list = openLiveMore(openMain("13900000002")).getItem(1).requireView().list(R.id.rvLiveStreaming)
        // Opens as a user expected to own the course of a priced replay, so a replay without state
        // 4 can still play.
        waitUntil { list.adapter!!.itemCount == replays().size }
        // A replay without state 4 but with isBuy 1.
        val bought = replays().indexOfFirst { it.state != 4 && it.isBuy == 1 }
        list.row(bought).findViewById<View>(R.id.tvReturn).performClick()
        assertEquals(replays()[bought].videoUrl, playing())
    }

    // ---- community posts ----

    /** Publishes a post as the signed-in user through the app's own call and answers its id. */
    private fun publish(title: String, vararg media: Pair<String, String>): Int =
        home.toPost(mapOf("articleContent" to "这是一篇测试用的帖子内容", "articleTitle" to title, "isDrafts" to "false",
            "provinceId" to "12", "topicId" to "-1", "mediaType" to "0") + media).blockingFirst().V.toInt()

    /**
     * 100 rows per page, the same bound as the other comment readers.
     */
    private fun postComments(id: Int): List<Comment> = home.getPostInfo(signed("postId" to id, "page" to 1, "rows" to 100)).blockingFirst().V.list

    /**
     * The first 100 posts for province 12. Tests that look up their own post assume it is on that
     * page.
     */
    private fun allPosts() = home.selectArticle(false, 12, 1, 100).blockingFirst().V.list

    /** The post's row on the community tab's page [page] (0 精选, 1 全部), tapped: the post screen. */
    private fun openPost(main: MainActivity, postId: Int, page: Int = 1): HomeDetailActivity {
        // The community tab's pager. Page 0 and page 1 are the two feeds named in the doc comment
        // above.
        val pager = main.fragment<CommunityFragment>().requireView().findViewById<ViewPager>(R.id.viewPager)
        val feed = (pager.adapter as FragmentPagerAdapter).getItem(page).requireView().list(R.id.recycleView)
        @Suppress("UNCHECKED_CAST")
        fun rows() = (feed.adapter as CommunityChildRecycleViewAdapter<CommunityListItemDataBean>).data as List<CommunityListItemDataBean>
        // Waits until the feed has loaded a row for the post, then taps that row by its index in
        // the adapter's data.
        waitUntil { rows().any { it.id == postId } }
        feed.row(rows().indexOfFirst { it.id == postId }).performClick()
        return started(HomeDetailActivity::class.java)
    }

    /** The post screen's menu (report or delete), opened. */
    private fun postMenu(detail: HomeDetailActivity): View {
        // The menu opens as a PopupWindow, not a dialog, so its content comes from the shadow
        // application's latest popup window.
        detail.tap(R.id.ivMenu)
        return shadowOf(app).latestPopupWindow.contentView
    }

    @Test
    fun postShowsItsPicturesAndTakesCommentsRepliesLikesFollowsAndDeletes() {
        // The post is published by one user, then opened below as another, so the follow button is
        // shown.
        signIn("13600000611")
        // media is added after the base map, so "mediaType" 1 here overrides the default "0". Two
        // comma-joined paths make two pictures.
        val postId = publish("我的备考计划分享", "mediaType" to "1", "imgUrl" to "files/post-1-a.png,files/post-1-b.png")
        val detail = openPost(openMain("13600000612"), postId)
        assertEquals(2, detail.list(R.id.pictureRecycleView).adapter!!.itemCount)
        val comments = detail.list(R.id.commentRecycleView)

        detail.type(R.id.ll_post_details_write, "计划很详细")
        detail.tap(R.id.commitTextView)
        // A fresh post starts with no comments, so exactly one on both the server and the screen
        // means the new comment arrived.
        waitUntil { postComments(postId).size == 1 && comments.adapter!!.itemCount == 1 }
        val mine = postComments(postId)[0]
        comments.row(0).findViewById<View>(R.id.likeCountTextView).performClick()
        waitUntil { postComments(postId)[0].isClickUp }
        comments.row(0).findViewById<View>(R.id.replyTextView).performClick()
        reply(detail, "收藏了")
        waitUntil { home.communityCommentInfo(signed("commentId" to mine.id, "page" to 1, "rows" to 100)).blockingFirst().V.list.any { it.content == "收藏了" } }

        detail.tap(R.id.favorableTextView)
        // favorableTextView likes the post itself, seen in the feed's isClickUp.
        waitUntil { allPosts().first { it.id == postId }.isClickUp }
        val follow = detail.findViewById<TextView>(R.id.communityListItemFollowerTextView)
        follow.performClick()
        // The first tap follows the author; the server's isAttention and the button text must both
        // change.
        waitUntil { allPosts().first { it.id == postId }.isAttention && follow.text == "已关注" }
        follow.performClick()
        // A second tap unfollows, and both go back.
        waitUntil { !allPosts().first { it.id == postId }.isAttention && follow.text == "关注" }

        comments.row(0).findViewById<View>(R.id.deleteImageView).performClick()
        confirm(detail)
        // After the only comment is deleted, both the server and the list are empty.
        waitUntil { postComments(postId).isEmpty() && comments.adapter!!.itemCount == 0 }
    }

    /** The community tab's compose button: the post editor. */
    private fun openEditor(main: MainActivity): IssueActivity {
        // Works for a signed-in user; the guest test shows the same button opening a login popup
        // instead.
        main.fragment<CommunityFragment>().requireView().findViewById<View>(R.id.composeFab).performClick()
        return started(IssueActivity::class.java)
    }

    /**
     * Drafts are read through UserApi with a plain map, state "5" and 100 rows, without signed.
     */
    private fun drafts() = ServiceCreator.create(UserApi::class.java)
        .getDraftData(hashMapOf("page" to "1", "rows" to "100", "state" to "5", "mediaType" to "0")).blockingFirst().V.rows

    /**
     * Fills the file with a repeating pattern: byte i is i % 251, so a 300-byte file holds 0..250
     * then 0..48. Byte values above 127 turn negative through toByte.
     */
    private fun picture(name: String, bytes: Int): File =
        File(app.cacheDir, name).apply { writeBytes(ByteArray(bytes) { (it % 251).toByte() }) }

    @Test
    fun postWithATopicAndPicturesIsUploadedAndPublished() {
        val editor = openEditor(openMain("13600000605"))
        editor.tap(R.id.topicTextView)
        // The topic screen's intent is taken from the shadow application and built by hand below,
        // so its result can be passed back.
        val request = shadowOf(app).nextStartedActivity
        val topics = Robolectric.buildActivity(TopicActivity::class.java, request).setup().get()
        val topicList = topics.list(R.id.recyclerView)
        waitUntil { topicList.adapter!!.itemCount == home.allTopic().blockingFirst().V.size }
        // Row 1 of the topic list is assumed to be element 1 of allTopic().
        val topic = home.allTopic().blockingFirst().V[1]
        topicList.row(1).performClick()
        assertTrue(topics.isFinishing)
        // Feeds the topic screen's result code and intent back to the editor, as the system would
        // on return.
        shadowOf(editor).receiveResult(request, shadowOf(topics).resultCode, shadowOf(topics).resultIntent)
        assertEquals(topic.name, editor.findViewById<TextView>(R.id.topicTextView).text.toString())

        // what the picture picker posts when its choice is confirmed
        val photos = listOf(picture("a.png", 300), picture("b.png", 500))
        // Nothing reaches the editor from a picker screen. The event alone delivers the chosen
        // paths, in order.
        EventBus.getDefault().post(ConfirmPictureEvent(photos.map { it.path }))
        editor.type(R.id.issueTitleEditText, "今天的错题整理")
        editor.type(R.id.issueContentEditText, "把这周的错题按章节整理好了")
        editor.tap(R.id.commitTextView)
        // A finishing editor means the upload and publish went through.
        waitUntil { editor.isFinishing }

        val post = allPosts().first { it.articleTitle == "今天的错题整理" }
        assertEquals(topic.name, post.topicName)
        assertEquals(1, post.mediaType)
        // Each stored image URL is downloaded and compared byte for byte with the file in the same
        // position, so order and content must both survive.
        assertEquals(photos.map { it.readBytes().toList() }, post.imgUrl!!.map { URL(it).readBytes().toList() })
    }

    @Test
    fun aFailedUploadLetsTheUserCommitAgain() {
        val editor = openEditor(openMain("13600000608"))
        // A zero-byte picture, expected to make the upload fail.
        EventBus.getDefault().post(ConfirmPictureEvent(listOf(picture("empty.png", 0).path)))
        editor.type(R.id.issueTitleEditText, "上传失败后再提交")
        editor.type(R.id.issueContentEditText, "第一次选的图片是空文件")
        editor.tap(R.id.commitTextView)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        val failed = ShadowToast.getTextOfLatestToast()
        // Clears the first toast so the next wait only sees a toast from the second commit.
        ShadowToast.reset()
        editor.tap(R.id.commitTextView)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The second commit reports the same message, so the editor still accepts a commit after
        // the failure.
        assertEquals(failed, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFeedShownAgainAfterLoadingMoreListsEachPostOnce() {
        signIn("13600000611")
        // Eleven posts in province 13: one more than the ten rows of a first page, so a second
        // page exists.
        repeat(11) { publish("皖北备考第${it + 1}篇", "provinceId" to "13") }
        // The feed follows the city set on Zsb, so these are set before the main screen is built.
        Zsb.cityName = "安徽省"
        Zsb.cityId = 13
        // mainScreen hands back a controller; the screen is reached with get(), and pause, stop
        // and destroy are driven below.
        val screen = mainScreen("13600000611")
        val main = screen.get()
        val pager = main.fragment<CommunityFragment>().requireView().findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = 1
        val everything = (pager.adapter as FragmentPagerAdapter).getItem(1) as CommunityChildFragment
        val feed = everything.requireView().list(R.id.recycleView)
        @Suppress("UNCHECKED_CAST")
        fun ids() = ((feed.adapter as CommunityChildRecycleViewAdapter<CommunityListItemDataBean>).data as List<CommunityListItemDataBean>).map { it.id }
        waitUntil { ids().size == 10 }
        // Lets the repeated load of the first page come back before paging on.
        pump(1_000)   // the first page, asked for again as the tab was shown, has come back
        // the list pulled up for the next page, then the tab left and shown again
        everything.onLoadMore(everything.requireView().findViewById(R.id.smartRefreshLayout))
        // Waits until the feed holds every post the server has for province 13.
        waitUntil { ids().size == home.selectArticle(false, 13, 1, 100).blockingFirst().V.list.size }
        pager.currentItem = 0
        pager.currentItem = 1
        pump(1_000)
        // distinct() keeps the first of each id, so equal lists mean no post is listed twice.
        assertEquals(ids().distinct(), ids())

        // the app left while the feed reloads: its reply finds no view to end the refresh on
        assertEquals(emptyList<Throwable>(), repliesThrownIn(CommunityChildFragment::class.java) {
            everything.onRefresh(everything.requireView().findViewById(R.id.smartRefreshLayout))
            screen.pause().stop().destroy()
            pump(1_000)
        })
    }

    @Test
    fun anEndedLiveIsOnlyToldAsEnded() {
        val main = openMain("13600000609")
        // The live item is built in the test, with no server read; the empty callback ignores
        // whatever LiveEntry reports back.
        LiveEntry(main) {}.liveClick(LiveList(1, "已结束的直播", "", "", "", "", "", 0, "", 3, 10, 0, 0, 0))
        waitUntil { ShadowToast.getTextOfLatestToast() == "直播已结束" }
    }

    @Test
    fun cancellingTheEditorSavesTheTextAsADraftOnTheServer() {
        val editor = openEditor(openMain("13600000606"))
        editor.type(R.id.issueTitleEditText, "周末复习安排")
        editor.type(R.id.issueContentEditText, "周六数学周日英语")
        editor.tap(R.id.cancelTextView)
        // The cancel dialog's options are found by their text; the "save as draft" one is tapped.
        textViews(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == "保存为草稿" }.performClick()
        waitUntil { editor.isFinishing }
        // Exactly one draft on the server, holding the typed title.
        assertEquals(listOf("周末复习安排"), drafts().map { it.articleTitle })
    }

    /** Picks the reason, writes the text and sends the report screen the app asked to start. */
    private fun report(reason: Int, text: String) {
        // The report screen is taken from what the app just started, so a menu or delete tap must
        // come first.
        val tipOff = started(TipOffActivity::class.java)
        tipOff.findViewById<RadioButton>(reason).performClick()
        tipOff.type(R.id.contentEditText, text)
        tipOff.tap(R.id.commitTextView)
        // A finishing report screen means the report was sent.
        waitUntil { tipOff.isFinishing }
    }

    @Test
    fun someoneElsesPostAndCommentAreReportedWithReasonAndText() {
        signIn("13600000621")
        val postId = publish("有人在卖资料吗")
        // The comment is written through the API as the author, so the viewer below sees someone
        // else's comment.
        val comment = home.commentToPost(mapOf("content" to "加我微信买资料", "postId" to "$postId")).blockingFirst().V
        val detail = openPost(openMain("13600000622"), postId)

        postMenu(detail).findViewById<View>(R.id.ivFeedBack).performClick()
        report(R.id.radioButton3, "标题党")
        // The server's report records for the post must be exactly this one entry.
        assertEquals(listOf("3|0|标题党"), TestServer.server.reports("post", "$postId"))

        val comments = detail.list(R.id.commentRecycleView)
        waitUntil { comments.adapter!!.itemCount == 1 }
        // On someone else's comment the delete icon starts the report screen instead of deleting.
        comments.row(0).findViewById<View>(R.id.deleteImageView).performClick()
        report(R.id.radioButton6, "广告")
        // Looked up by the comment's id under the "comment" kind.
        assertEquals(listOf("11|3|广告"), TestServer.server.reports("comment", comment.id))
    }

    /** Taps the share button of a detail screen and picks WeChat friends in the share menu. */
    private fun shareToWeChat(detail: Activity) {
        detail.tap(R.id.shareTextView)
        // The share menu is a dialog, and the WeChat-friends option is found by its text.
        textViews(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == "微信好友" }.performClick()
    }

    @Test
    fun sharingANewsArticleAQuestionOrAPostCountsOnTheServer() {
        signIn("13600000607")
        val postId = publish("分享给研友的复习资料")
        val main = openMain(null)
        val news = news()[0]
        shareToWeChat(openFromHome(main, R.id.consultRecycleView, HomeWebDetailActivity::class.java))
        // Share counts on existing items are compared to the value read before sharing, since
        // earlier runs may have raised them.
        waitUntil { news().first { it.id == news.id }.shareNum > news.shareNum }
        val problem = problems()[0]
        shareToWeChat(openFromHome(main, R.id.questionAnswerRecycleView, HomeDetailActivity::class.java))
        waitUntil { problems().first { it.id == problem.id }.shareNum > problem.shareNum }
        shareToWeChat(openPost(main, postId))
        // A new post starts at zero shares, so the count must be exactly 1.
        waitUntil { allPosts().first { it.id == postId }.shareNum == 1 }
    }

    // ---- the rules these rest on ----

    @Test
    fun editorRefusesBlankOrShortTitlesAndTextsWithItsMessagesAndSendsNothing() {
        val editor = openEditor(openMain("13600000631"))
        // Toasts are never reset in this test, so each call returns the latest toast, which must
        // be the one from its own commit.
        fun commit(title: String, content: String): String? {
            editor.type(R.id.issueTitleEditText, title)
            editor.type(R.id.issueContentEditText, content)
            editor.tap(R.id.commitTextView)
            return ShadowToast.getTextOfLatestToast()
        }
        // Whitespace and line breaks alone count as empty.
        assertEquals("内容不能为空或者回车", commit("今天的学习计划", "  \n "))
        assertEquals("标题不能为空或者回车", commit("   ", "今天做完两套真题"))
        // lengths count the trimmed text
        assertEquals("标题不能小于6字", commit("  五个字标题  ", "今天做完两套真题"))
        // Trimmed, the content is 5 characters.
        assertEquals("内容不能小于6字", commit("今天的学习计划", " 做完真题了 "))
        // The counter follows the last title typed, 7 characters, against a limit of 30.
        assertEquals("7/30", editor.findViewById<TextView>(R.id.tvTitleContentNum).text.toString())
        pump(300)
        // After waiting 300 ms, no post by the signed-in user exists and no draft was saved, so
        // every refused commit sent nothing.
        assertTrue(allPosts().none { it.userId.toString() == Zsb.uersId } && drafts().isEmpty())
        assertFalse(editor.isFinishing)
    }

    @Test
    fun ownPostOffersDeleteWhileTheOfficialVideoPostOnlyOffersReportAndPlays() {
        signIn("13600000632")
        val postId = publish("写错了要删掉的帖子")
        val own = openPost(openMain(null), postId)
        val ownMenu = postMenu(own)
        // On one's own post the report entry and the follow button are both hidden.
        assertEquals(View.GONE, ownMenu.findViewById<View>(R.id.ivFeedBack).visibility)
        assertEquals(View.GONE, own.findViewById<View>(R.id.communityListItemFollowerTextView).visibility)
        ownMenu.findViewById<View>(R.id.tvDelete).performClick()
        confirm(own)
        // Deleting needs confirmation; the screen finishes once the post is gone.
        waitUntil { own.isFinishing }
        assertTrue(allPosts().none { it.id == postId })

        // the official account's featured video post (seed post 3, by user 4); its video plays
        val official = openPost(openMain("13700000004"), 3, page = 0)
        val officialMenu = postMenu(official)
        // Another user's post offers report but not delete.
        assertEquals(View.GONE, officialMenu.findViewById<View>(R.id.tvDelete).visibility)
        assertEquals(View.VISIBLE, officialMenu.findViewById<View>(R.id.ivFeedBack).visibility)
        official.tap(R.id.playerImageView)
        // The player plays the post's own videoUrl.
        assertEquals(allPosts().first { it.id == 3 }.videoUrl, playing())
    }

    @Test
    fun guestsGetTheLoginTipOrMessageInsteadOfPostingLikingOrReporting() {
        signIn("13600000633")
        val postId = publish("游客也能看到的帖子")
        // Signs out after publishing, so everything below runs as a guest.
        Zsb.userExit()
        val main = openMain(null)
        main.fragment<CommunityFragment>().requireView().findViewById<View>(R.id.composeFab).performClick()
        // A guest gets a popup with a button instead of the editor, and no screen starts.
        assertTrue(main.popupView<View>(com.belvibex.runtimelibrary.R.id.buttonTextView) != null)
        assertNull(shadowOf(app).nextStartedActivity)

        val detail = openPost(main, postId)
        detail.tap(R.id.favorableTextView)
        // Liking as a guest only shows the login toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先登录" }
        postMenu(detail).findViewById<View>(R.id.ivFeedBack).performClick()
        // Reporting as a guest also shows the popup instead of the report screen.
        assertTrue(detail.popupView<View>(com.belvibex.runtimelibrary.R.id.buttonTextView) != null)
        // The post still has no likes on the server.
        assertEquals(0, allPosts().first { it.id == postId }.clickUpNum)
    }
}
