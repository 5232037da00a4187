/*
 * Drives the user centre, search, task and settings screens under Robolectric while signed in to
 * the test server, then checks both what the screens show and what the server itself answers. Most
 * tests sign a phone in, open the main screen, click through to a child screen, and pick that
 * screen up with started or startedIntent. Follow-up state is read straight from the APIs through
 * profile, follows, myPosts and signed, instead of trusting the UI. Zsb is shared, process-wide
 * state: several tests swap its token or cityId before acting. Direct API calls always act as
 * whichever phone signed in last.
 */
package com.belvibex.eduol

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.community.CommunityFragment
import com.belvibex.communitylibrary.ui.home.HomeDetailActivity
import com.belvibex.eduol.ui.main.MainActivity
import com.belvibex.eduol.ui.search.SeachResultActivity
import com.belvibex.eduol.ui.search.SeachSchoolMajorFragment
import com.belvibex.eduol.ui.search.SearchActivity
import com.belvibex.eduol.ui.search.SearchCommunityFragment
import com.belvibex.eduol.ui.search.SearchConsultFragment
import com.belvibex.eduol.ui.search.SearchQuestionFragment
import com.belvibex.questionlibrary.ui.copyDoExercise.ExaminationActivity
import com.belvibex.questionlibrary.ui.copyDoExercise.TopicRsBean
import com.belvibex.questionlibrary.ui.course.SelectCourseFragment
import com.belvibex.questionlibrary.ui.question.QuestionFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.model.FollwersRow
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.ui.pictureselect.PictureOrVideoActivity
import com.belvibex.runtimelibrary.ui.pictureselect.PictureSelectFragment
import com.belvibex.runtimelibrary.ui.pictureselect.VideoSelectFragment
import com.belvibex.runtimelibrary.ui.selectPictureOrVideo.ShowPictureFragment
import com.belvibex.runtimelibrary.ui.web.WebViewActivity
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.ui.draftandsent.AllDraftFragment
import com.belvibex.userlibrary.ui.draftandsent.DraftActivity
import com.belvibex.userlibrary.ui.draftandsent.DraftActivityNew
import com.belvibex.userlibrary.ui.order.MineOrderActivity
import com.belvibex.userlibrary.ui.order.OrderFragment
import com.belvibex.userlibrary.ui.feedback.FeedbackActivity
import com.belvibex.userlibrary.ui.follower.FollowOrFollwersActivity
import com.belvibex.userlibrary.ui.setting.AboutActivity
import com.belvibex.userlibrary.ui.setting.BindOrChangephoneNumActivity
import com.belvibex.userlibrary.ui.setting.SettingActivity
import com.belvibex.userlibrary.ui.setting.WriteoffActivity
import com.belvibex.userlibrary.ui.task.CreditsSubsidiaryActivity
import com.belvibex.userlibrary.ui.task.CreditsSubsidiaryFragment
import com.belvibex.userlibrary.ui.task.TaskActivityNew
import com.belvibex.userlibrary.ui.task.TaskStateActivity
import com.belvibex.userlibrary.ui.userpage.UserFragment
import com.belvibex.userlibrary.ui.userpage.UserInfoActivity
import com.belvibex.userloginlibrary.ui.PhoneLoginActivity
import com.lxj.xpopup.core.BasePopupView
import md5.CommonEncryptionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The user centre (我的) and search against the replacement server: log out, cancel the account,
 * change the phone, follows and fans, my posts and drafts, search, sign-in and tasks, the credit
 * ledger, the profile, feedback, settings; then the rules they rest on. Each test that changes a
 * user signs in a phone of its own (13688080xxx).
 */
@RunWith(RobolectricTestRunner::class)
class UserCentreAndSearchTest : AppTest() {

    /** The 我的 tab of [main] once its header shows the signed-in user's profile. */
    private fun me(main: FragmentActivity): View {
        // Takes the first UserFragment the main screen holds. The wait compares the header's name
        // with the nickname the server currently reports, so the returned view has been filled
        // from the signed-in profile rather than left in its guest or loading state.
        val view = main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().first().requireView()
        val name = profile().nickName
        waitUntil { view.findViewById<TextView>(R.id.nameTextView).text == name }
        return view
    }

    /**
     * Blocks on the first reply of a newly created Api client and unwraps V. Tests that change
     * Zsb.token call this afterwards to see how the server answers that token.
     */
    private fun profile(): FollwersRow = ServiceCreator.create(Api::class.java).getUserMsgNoLogin().blockingFirst().V

    /** The intent of the screen the app asked to start (earlier requests are dropped). */
    private fun startedIntent(cls: Class<*>): Intent {
        var intent: Intent? = null
        // Each pass pulls one queued start request. A request for another class is consumed and
        // discarded, while a match already found is kept. The wait ends at the first match, so any
        // later requests stay queued for the next caller.
        waitUntil { intent = shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name } ?: intent; intent != null }
        return intent!!
    }

    /** The screen the app asked to start, built as the system would. */
    private fun settings(phone: String): SettingActivity {
        // Opens a fresh main screen signed in as [phone], clicks the settings entry in its header
        // and returns the SettingActivity that the click starts.
        me(openMain(phone)).findViewById<View>(R.id.settingTextView).performClick()
        return started(SettingActivity::class.java)
    }

    /**
     * True when any captured log message starts with [prefix]. Failures that raise no toast are
     * detected this way.
     */
    private fun logged(prefix: String) = ShadowLog.getLogs().any { it.msg.startsWith(prefix) }

    // ---- the account in 设置 ----

    @Test
    fun logOutEndsTheSessionReloadsTheTabsAsAGuestAndOpensPhoneLogin() {
        val main = openMain("13688080001")
        val me = me(main)
        // The token is kept so it can be put back after logging out, only to ask the server what
        // it now makes of it.
        val token = Zsb.token
        me.findViewById<View>(R.id.settingTextView).performClick()
        val settings = started(SettingActivity::class.java)
        settings.findViewById<View>(R.id.exitTextView).performClick()

        // Logging out closes settings, starts phone login, clears the local session and turns the
        // still-open header back to the guest label.
        waitUntil { settings.isFinishing }
        assertEquals(PhoneLoginActivity::class.java.name, lastStarted())
        assertFalse(Zsb.isLogin())
        waitUntil { me.findViewById<TextView>(R.id.nameTextView).text == "未登录" }
        // Restoring the old token does not sign the app back in. The server answers id -1 for it,
        // showing the session also ended on the server.
        Zsb.token = token
        assertEquals(-1, profile().id)
    }

    @Test
    fun cancellingTheAccountRemovesTheUserOnTheServerAndEndsTheSession() {
        val settings = settings("13688080002")
        // The id is kept so the final sign-in can prove the account was removed: the same phone
        // then registers as a user with a different id.
        val id = Zsb.uersId
        settings.findViewById<View>(R.id.writeoffLinearLayout).performClick()
        val writeoff = started(WriteoffActivity::class.java)

        // The text link opens the cancellation notice in the web screen; the check reads the URL
        // that WebView last loaded.
        writeoff.findViewById<View>(R.id.textView).performClick()
        val notice = started(WebViewActivity::class.java)
        assertEquals("https://www.learning-app.example/apphtml/account-cancel.html",
            shadowOf(notice.findViewById<android.webkit.WebView>(com.belvibex.runtimelibrary.R.id.webView)).lastLoadedUrl)

        // The agreement box is ticked first; only the confirm click then sends the cancellation.
        writeoff.findViewById<CheckBox>(R.id.selectCheckBox).isChecked = true
        writeoff.findViewById<View>(R.id.tvWriteOff).performClick()
        waitUntil { writeoff.isFinishing }
        assertFalse(Zsb.isLogin())
        // Both the cancellation screen and the settings screen beneath it close.
        assertEquals(true, settings.isFinishing)
        // the phone now registers a new user
        signIn("13688080002")
        assertNotEquals(id, Zsb.uersId)
    }

    @Test
    fun aRefusedCancellationStillEndsTheSessionAndClosesTheSettings() {
        val settings = settings("13688080022")
        settings.findViewById<View>(R.id.writeoffLinearLayout).performClick()
        val writeoff = started(WriteoffActivity::class.java)
        // An invalid token makes the server refuse the cancellation. The assertions show the app
        // still signs out locally and closes both screens.
        Zsb.token = "expired"
        writeoff.findViewById<CheckBox>(R.id.selectCheckBox).isChecked = true
        writeoff.findViewById<View>(R.id.tvWriteOff).performClick()
        waitUntil { writeoff.isFinishing }
        assertFalse(Zsb.isLogin())
        assertEquals(true, settings.isFinishing)
    }

    @Test
    fun changingThePhoneTakesTheServersCodeAndKeepsTheNewNumber() {
        val settings = settings("13688080003")
        settings.findViewById<View>(R.id.userSafeTextView).performClick()
        val bind = started(BindOrChangephoneNumActivity::class.java)
        bind.findViewById<EditText>(R.id.phoneNumEditText).setText("13688080013")
        // Asks for a code to the new number; the test reads the code the server recorded instead
        // of receiving an SMS.
        bind.findViewById<View>(R.id.countdowmCountDownTextView).performClick()
        waitUntil { TestServer.server.lastSmsCode("13688080013") != null }

        bind.findViewById<EditText>(R.id.psdEditText).setText(TestServer.server.lastSmsCode("13688080013"))
        bind.findViewById<View>(R.id.nextButtonTextView).performClick()
        // Success is checked three ways: the toast, the locally kept phone and the server's
        // profile.
        waitUntil { ShadowToast.getTextOfLatestToast() == "绑定成功" }
        assertEquals("13688080013", Zsb.phoneNum)
        assertEquals("13688080013", profile().phone)
    }

    @Test
    fun phoneChangeRefusesAShortNumberAndAWrongCode() {
        val settings = settings("13688080004")
        settings.findViewById<View>(R.id.userSafeTextView).performClick()
        val bind = started(BindOrChangephoneNumActivity::class.java)
        val phone = bind.findViewById<EditText>(R.id.phoneNumEditText)
        // Ten digits, one short. Both the code button and the next button are expected to raise
        // the format toast, and the server records no code for this number.
        phone.setText("1368808001")
        bind.findViewById<View>(R.id.countdowmCountDownTextView).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "手机号码格式不对" }
        // Clears recorded toasts so the second wait can only pass on a toast raised by the next
        // button.
        ShadowToast.reset()
        bind.findViewById<View>(R.id.nextButtonTextView).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "手机号码格式不对" }
        assertEquals(null, TestServer.server.lastSmsCode("1368808001"))

        phone.setText("13688080014")
        bind.findViewById<View>(R.id.countdowmCountDownTextView).performClick()
        waitUntil { TestServer.server.lastSmsCode("13688080014") != null }
        val code = TestServer.server.lastSmsCode("13688080014")!!
        // Picks a code that must differ from the real one: if the server sent 000000 the test
        // types 111111, otherwise 000000.
        bind.findViewById<EditText>(R.id.psdEditText).setText(if (code == "000000") "111111" else "000000")
        bind.findViewById<View>(R.id.nextButtonTextView).performClick()
        // The refusal is seen only in the log. Both the local phone and the server's copy keep the
        // original number.
        waitUntil { logged("updatePhone onError") }
        assertEquals("13688080004", Zsb.phoneNum)
        assertEquals("13688080004", profile().phone)
    }

    // ---- follows, fans, my posts and drafts ----

    private fun signed(vararg params: Pair<String, Any>) = CommonEncryptionUtils.getEncryptionMap(mapOf(*params)) as HashMap<String, String>

    /**
     * A getter, so every use builds a new UserApi client through ServiceCreator.
     */
    private val users get() = ServiceCreator.create(UserApi::class.java)

    /** Signs [phone] in (registering it the first time) and answers its user id. */
    private fun userId(phone: String): Int {
        // Signing in leaves this phone as the current user, so the last userId call decides who
        // the following direct API calls act as. A non-numeric id would throw in toInt.
        signIn(phone)
        return Zsb.uersId.toInt()
    }

    /**
     * The current user's followees (first page, up to 100) as ids; a row without an id throws.
     */
    private fun follows(): List<Int> = users.getFollowMsg(signed("page" to 1, "rows" to 100)).blockingFirst().V.rows.map { it.id!! }

    /** The row at [position], scrolled into view. */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    @Test
    fun followsAndFansListTheUsersAndTheirButtonsToggleFollowingOnTheServer() {
        // The test's own phone is registered last and stays signed in, so the first attentionUser
        // makes it follow the followee. The fan then signs in and follows the test's phone.
        val followee = userId("13688080025")
        val fan = userId("13688080015")
        val me = userId("13688080005")
        users.attentionUser(signed("mainUserId" to followee)).blockingFirst()
        signIn("13688080015")
        users.attentionUser(signed("mainUserId" to me)).blockingFirst()

        val header = me(openMain("13688080005"))
        // Exactly one followee, shown as the count and the label on two lines.
        assertEquals("1\n关注", header.findViewById<TextView>(R.id.followingTextView).text.toString())
        header.findViewById<View>(R.id.followingTextView).performClick()
        val following = started(FollowOrFollwersActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { following.count() == 1 }
        // The button in the following list unfollows; the server then lists no followees.
        following.row(0).findViewById<View>(R.id.followTextView).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "取消关注成功" }
        assertEquals(emptyList<Int>(), follows())

        header.findViewById<View>(R.id.followersTextView).performClick()
        val fans = started(FollowOrFollwersActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { fans.count() == 1 }
        // The fan is not followed back yet, so the row offers to follow. After the click the same
        // row flips to the unfollow label, and the server lists the fan as the only followee, the
        // earlier one having been dropped.
        val button = fans.row(0).findViewById<TextView>(R.id.followTextView)
        assertEquals("关注", button.text.toString())
        button.performClick()
        waitUntil { fans.row(0).findViewById<TextView>(R.id.followTextView).text == "取消关注" }
        assertEquals(listOf(fan), follows())
    }

    /**
     * Publishes a post as the current user and returns its id. The body is the title plus a fixed
     * suffix. When [media] is given, its path becomes a full URL on the test server under the key
     * it names.
     */
    private fun post(title: String, mediaType: Int, media: Pair<String, String>? = null, draft: Boolean = false): Int {
        val params = hashMapOf("articleTitle" to title, "articleContent" to "$title，正文内容", "isDrafts" to draft.toString(),
            "provinceId" to "12", "topicId" to "2", "mediaType" to mediaType.toString())
        if (media != null) params[media.first] = TestServer.server.origin() + "/" + media.second
        return ServiceCreator.create(HomeApi::class.java).toPost(params).blockingFirst().V.toInt()
    }

    /**
     * The current user's posts on the server, first ten, for the given state with mediaType 0. A
     * missing rows list throws.
     */
    private fun myPosts(state: Int) = users.getDraftData(signed("page" to 1, "rows" to 10, "state" to state, "mediaType" to 0)).blockingFirst().V.rows!!

    @Test
    fun myPostsListByKindAndTheirRowsLikeShareOpenAndDelete() {
        signIn("13688080006")
        post("我的纯文字帖子", 0)
        post("我的视频帖子一则", 2, "videoUrl" to "files/post-3.mp4")
        // Posted last; the test then expects it first, both on the server and in row 0 of the
        // list.
        val picture = post("我的图文帖子一则", 1, "imgUrl" to "files/post-1-a.png")
        val main = openMain("13688080006")
        me(main).findViewById<View>(R.id.issueTextView).performClick()
        val mine = started(DraftActivityNew::class.java)
        val pages = mine.supportFragmentManager.fragments.filterIsInstance<AllDraftFragment>()
        val lists = pages.map { it.requireView().findViewById<RecyclerView>(R.id.rvDraft) }
        // The first page holds all three posts, and each of the other two pages holds exactly one.
        waitUntil { lists.map { it.count() } == listOf(3, 1, 1) }

        val all = lists[0]
        assertEquals(picture, myPosts(1)[0].id)
        // Like, share and open are each checked on the server or by the screen they start.
        all.row(0).findViewById<View>(R.id.favorableTextView1).performClick()
        waitUntil { myPosts(1)[0].clickUp }
        all.row(0).findViewById<View>(R.id.shareTextView1).performClick()
        waitUntil { myPosts(1)[0].shareNum == 1 }
        all.row(0).findViewById<View>(R.id.itemFb).performClick()
        started(HomeDetailActivity::class.java)

        // Deleting asks for confirmation in a popup. After the tick the post is gone from the
        // server and the list shrinks from 3 to 2.
        all.row(0).findViewById<View>(R.id.ivDelete).performClick()
        mine.popupView<View>(com.belvibex.runtimelibrary.R.id.ivTrue)!!.performClick()
        waitUntil { myPosts(1).none { it.id == picture } }
        waitUntil { all.count() == 2 }
    }

    @Test
    fun aDraftIsRepublishedFromTheDraftList() {
        signIn("13688080007")
        // Saved with isDrafts true, so it is listed among the drafts rather than published.
        val draft = post("我的草稿一篇文章", 0, draft = true)
        val main = openMain("13688080007")
        me(main).findViewById<View>(R.id.draftTextView).performClick()
        val drafts = started(DraftActivity::class.java)
        val list = drafts.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.count() == 1 }
        pump(1_000)   // the list's end reached: the next page, empty, is asked for
        assertNotEquals(true, drafts.findViewById<View>(com.belvibex.runtimelibrary.R.id.noContentText)?.isShown)
        // Resending closes the draft screen with a toast. The draft's id is then the only post at
        // state 1, and state 5 holds none.
        list.row(0).findViewById<View>(R.id.sendTextView).performClick()
        waitUntil { drafts.isFinishing }
        assertEquals("重发成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(draft), myPosts(1).map { it.id })
        assertEquals(0, myPosts(5).size)
    }

    // ---- search ----

    private fun SearchActivity.query(text: String) {
        // Types into the query field and presses the search button, as a user would.
        findViewById<EditText>(com.belvibex.eduol.R.id.ll_post_details_write).setText(text)
        findViewById<View>(com.belvibex.eduol.R.id.commitTextView).performClick()
    }

    /**
     * Reads the text of every TextView in the history list, top to bottom.
     */
    private fun SearchActivity.history(): List<String> =
        textViews(findViewById(com.belvibex.eduol.R.id.recycleListView)).map { it.text.toString() }

    @Test
    fun searchFromTheCommunityTabOffersHotWordsKeepsTheHistoryAndOpensTheResults() {
        // The hot words fetched below use provinceId 12, matching the city set here.
        Zsb.cityId = 12
        val main = openMain("13688080008")
        main.supportFragmentManager.fragments.filterIsInstance<CommunityFragment>().first().requireView()
            .findViewById<View>(com.belvibex.communitylibrary.R.id.searchTextView).performClick()
        val search = started(SearchActivity::class.java)
        val hot = search.findViewById<RecyclerView>(com.belvibex.eduol.R.id.recyclerView)
        val words = ServiceCreator.create(HomeApi::class.java).selectHot(signed("provinceId" to 12, "type" to 1)).blockingFirst().V
        // The list is complete once it shows as many hot words as the server returns.
        waitUntil { hot.count() == words.size }

        // Tapping a hot word opens the results with exactly that word.
        hot.row(0).findViewById<View>(com.belvibex.eduol.R.id.titleTextView).performClick()
        assertEquals(words[0], startedIntent(SeachResultActivity::class.java).getStringExtra("searchContent"))
        // Pauses between searches; the history checked later expects them in newest-first order.
        Thread.sleep(2)
        search.query("会计")
        assertEquals("会计", startedIntent(SeachResultActivity::class.java).getStringExtra("searchContent"))
        Thread.sleep(2)
        // Spaces around the query are trimmed before it is handed on.
        search.query(" 会计 ")
        assertEquals("会计", startedIntent(SeachResultActivity::class.java).getStringExtra("searchContent"))

        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // A new search screen reads the stored history: 会计, searched twice, appears once and
        // first, ahead of the hot word.
        assertEquals(listOf("会计", words[0]), again.history())
        // Deleting clears both the shown history and the stored records.
        again.findViewById<View>(com.belvibex.eduol.R.id.deleteTextView).performClick()
        assertEquals(emptyList<String>(), again.history())
        assertEquals(0, DBManager.getInstance().getSearchRecord(10).size)
    }

    /**
     * The fragments of type [T] in the order the fragment manager holds them.
     */
    private inline fun <reified T : Fragment> FragmentActivity.page(): List<T> = supportFragmentManager.fragments.filterIsInstance<T>()

    private fun results(query: String): SeachResultActivity = resultsScreen(query).get()

    /**
     * Returns the controller, not the activity, so a test can drive the screen through pause, stop
     * and destroy.
     */
    private fun resultsScreen(query: String) =
        Robolectric.buildActivity(SeachResultActivity::class.java, Intent(app, SeachResultActivity::class.java).putExtra("searchContent", query)).setup()

    /** Picks the type named [name] in a college or major result page's type strip. */
    private fun SeachSchoolMajorFragment.filter(name: String) {
        // Waits for more than one entry in the type strip, then clicks the first entry whose label
        // equals [name]; a missing name throws.
        val strip = requireView().findViewById<RecyclerView>(com.belvibex.eduol.R.id.seachMenuRecyclerView)
        waitUntil { strip.count() > 1 }
        val index = (0 until strip.count()).first { strip.row(it).findViewById<TextView>(com.belvibex.runtimelibrary.R.id.tvName).text == name }
        strip.row(index).findViewById<View>(com.belvibex.runtimelibrary.R.id.tvName).performClick()
    }

    /**
     * Looks up [id] in the fragment's view, which must already exist.
     */
    private fun Fragment.list(id: Int): RecyclerView = requireView().findViewById(id)

    @Test
    fun collegeAndMajorResultsFollowTheQueryAndTheirTypeFilters() {
        Zsb.cityId = 12
        val screen = resultsScreen("浙江")
        val result = screen.get()
        // The two SeachSchoolMajorFragment pages are destructured in fragment-manager order:
        // colleges first, then majors.
        val (colleges, majors) = result.page<SeachSchoolMajorFragment>()
        val collegeList = colleges.list(com.belvibex.eduol.R.id.rvschoolMajor)
        // Four colleges match the first query; the 理工类 filter narrows them to one named row.
        waitUntil { collegeList.count() == 4 }
        colleges.filter("理工类")
        waitUntil { collegeList.count() == 1 }
        assertTrue(textViews(collegeList.row(0)).any { it.text == "浙江工业大学" })

        // a new query typed on the results screen goes to every tab; only the search key puts it in the history
        val field = result.findViewById<EditText>(com.belvibex.eduol.R.id.ll_post_details_write)
        // Typing alone, with no search key pressed, reruns the query in the tabs.
        field.setText("学")
        val majorList = majors.list(com.belvibex.eduol.R.id.rvschoolMajor)
        waitUntil { majorList.count() == 4 }
        majors.filter("护理学类")
        waitUntil { majorList.count() == 1 }
        assertTrue(textViews(majorList.row(0)).any { it.text == "护理学" })
        // 无 and then 无此 narrow the majors to none. The search key then stores only the field's
        // current text, so neither the opening query nor 学 or 无 is recorded.
        field.setText("无")
        field.setText("无此")
        waitUntil { majorList.count() == 0 }
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        assertEquals(listOf("无此"), DBManager.getInstance().getSearchRecord(10).map { it.content })

        // the results left while a new query is asked: the replies find no view to fill
        assertEquals(emptyList<Throwable>(), repliesThrownIn(SeachSchoolMajorFragment::class.java) {
            // A new query is started and the screen destroyed before its replies are pumped;
            // repliesThrownIn must collect no throwable from the fragment.
            field.setText("学")
            screen.pause().stop().destroy()
            pump(1_000)
        })
    }

    @Test
    fun newsCourseAndQuestionResultsListTheMatchesAndAQuestionOpensTheExercise() {
        Zsb.cityId = 12
        // Opened as a guest; search is reached from the question tab's right icon.
        val main = openMain(null)
        main.supportFragmentManager.fragments.filterIsInstance<QuestionFragment>().first().requireView()
            .findViewById<View>(com.belvibex.questionlibrary.R.id.rightImageView).performClick()
        started(SearchActivity::class.java).query("浙江")
        val result = started(SeachResultActivity::class.java)
        val news = result.page<SearchConsultFragment>().single().list(com.belvibex.eduol.R.id.recycleView)
        val courses = result.page<SelectCourseFragment>().single().list(com.belvibex.questionlibrary.R.id.recyclerView)
        // Expected sizes come from the same queries made directly. Requiring both to be above zero
        // keeps the wait from passing on two empty lists.
        val expectedNews = ServiceCreator.create(HomeApi::class.java).getNews("浙江", 1, 12, 100).blockingFirst().V.list.size
        val expectedCourses = ServiceCreator.create(Api::class.java).getCourseList(12, kcName = "浙江").blockingFirst().V.size
        waitUntil { news.count() == expectedNews && courses.count() == expectedCourses }
        assertTrue(expectedNews > 0 && expectedCourses > 0)

        // A question's text typed as the query leaves exactly one match in the question tab.
        result.findViewById<EditText>(com.belvibex.eduol.R.id.ll_post_details_write).setText("信息的最小单位")
        val questions = result.page<SearchQuestionFragment>().single().list(com.belvibex.eduol.R.id.recyclerView)
        waitUntil { questions.count() == 1 }
        questions.row(0).performClick()
        val exam = startedIntent(ExaminationActivity::class.java)
        // The exercise receives the matched question in its DATA extra. Building the exercise from
        // that intent must not finish it at once.
        assertEquals(201, (exam.getSerializableExtra("DATA") as TopicRsBean).v.single().id)
        assertFalse(Robolectric.buildActivity(ExaminationActivity::class.java, exam).setup().get().isFinishing)
    }

    @Test
    fun searchedPostsAreLikedSharedAndTheirAuthorsFollowed() {
        Zsb.cityId = 12
        // The author registers and posts first, so the viewer who signs in next searches someone
        // else's post.
        val author = userId("13688080019")
        val id = post("搜索独有词的一篇帖子", 0)
        signIn("13688080009")
        // The one post the server finds for the unique word, reread after each action.
        fun found() = ServiceCreator.create(HomeApi::class.java).selectArticle("搜索独有词", false, 12, 1, 100).blockingFirst().V.list.single()
        val posts = results("搜索独有词").page<SearchCommunityFragment>().single().list(com.belvibex.eduol.R.id.recycleView)
        waitUntil { posts.count() == 1 }
        assertEquals(id, found().id)

        // Like, share and follow on the result row are each confirmed on the server; the follow
        // leaves the author as the only followee.
        posts.row(0).findViewById<View>(com.belvibex.communitylibrary.R.id.favorableTextView).performClick()
        waitUntil { found().isClickUp }
        posts.row(0).findViewById<View>(com.belvibex.communitylibrary.R.id.shareTextView).performClick()
        waitUntil { found().shareNum == 1 }
        posts.row(0).findViewById<View>(com.belvibex.communitylibrary.R.id.communityListItemFollowerTextView).performClick()
        waitUntil { follows() == listOf(author) }
    }

    // ---- sign-in, tasks and the credit ledger ----

    /** The task row named [name] in [list]. */
    private fun RecyclerView.task(name: String): View {
        // Waits for the list to fill, then returns the first row whose title equals [name]; a
        // missing name throws.
        waitUntil { count() > 0 }
        return row((0 until count()).first { row(it).findViewById<TextView>(R.id.titleTextView).text == name })
    }

    @Test
    fun taskCentreSignsInForTodayShowsTheWeekTheTasksAndTheBalanceAndItsTasksJump() {
        val main = openMain("13688080010")
        val pager = main.findViewById<androidx.viewpager.widget.ViewPager>(com.belvibex.eduol.R.id.viewPager)
        // The balance is read before signing in, so later sums can be stated against it.
        val before = profile().credits
        me(main).findViewById<View>(R.id.singImageView).performClick()
        val tasks = started(TaskActivityNew::class.java)
        // Opening the task centre from the header signs in at once. Its popup shows +5, and the
        // page reports 5 credits taken today.
        waitUntil { tasks.popupView<TextView>(R.id.tvJiFen2)?.text == "+5" }
        assertEquals("今日已领取5学分", tasks.findViewById<TextView>(R.id.tvSignNum).text.toString())
        tasks.popupView<View>(R.id.tvOK)!!.performClick()
        val week = tasks.findViewById<RecyclerView>(R.id.recyclerViewSign)
        waitUntil { week.count() == 7 && tasks.findViewById<TextView>(R.id.tvDay).text == "已连续签到1天" }
        // The week's rewards in order: 5, 5, 10, 10, 15, 15, 20.
        assertEquals(listOf("5", "5", "10", "10", "15", "15", "20"), (0 until 7).map { textViews(week.row(it)).single().text.toString() })
        // The balance shown is the earlier one plus the 5 just earned.
        waitUntil { tasks.findViewById<TextView>(R.id.tvCredits).text == (before + 5).toString() }

        val once = tasks.findViewById<RecyclerView>(R.id.rvNewTask)
        // Binding WeChat is a one-off task: the server balance reaches before + 25, that is 5 for
        // signing in plus 20 for the task.
        once.task("绑定微信").findViewById<View>(R.id.buttonTextView).performClick()
        // the server grants the task's credits (the row's label may already be reloaded from it)
        waitUntil { profile().credits == before + 25 }

        // A daily task's button closes the task centre and turns the main screen's pager to page
        // 2.
        tasks.findViewById<RecyclerView>(R.id.rvDayTask).task("浏览社区帖子").findViewById<View>(R.id.buttonTextView).performClick()
        assertTrue(tasks.isFinishing)
        waitUntil { pager.currentItem == 2 }
        // The first task centre has finished, so a new one is built. The course task turns the
        // pager to page 1 and starts MainActivity.
        val again = Robolectric.buildActivity(TaskActivityNew::class.java).setup().get()
        again.findViewById<RecyclerView>(R.id.rvDayTask).task("观看一节课程").findViewById<View>(R.id.buttonTextView).performClick()
        waitUntil { pager.currentItem == 1 }
        assertEquals(MainActivity::class.java.name, lastStarted())

        // The sign-in rules page shows only the first card; the third stays hidden.
        again.findViewById<View>(R.id.tvSignOne).performClick()
        val rules = started(TaskStateActivity::class.java)
        assertEquals(View.VISIBLE, rules.findViewById<View>(R.id.cvStateOne).visibility)
        assertEquals(View.GONE, rules.findViewById<View>(R.id.cvStateThree).visibility)
    }

    @Test
    fun creditLedgerListsWhatSignInAndTasksEarnedAndWhatExchangesSpentWithTheirTotals() {
        signIn("13688080011")
        // Earning and spending are set up directly: the WeChat binding task and a 20-credit
        // exchange.
        users.bindingWx().blockingFirst()
        ServiceCreator.create(HomeApi::class.java).exchangeLive(signed("id" to 105, "xkwMoney" to 20)).blockingFirst()
        consentGiven()
        val tasks = Robolectric.buildActivity(TaskActivityNew::class.java).setup().get()
        waitUntil { tasks.popupView<View>(R.id.tvJiFen2) != null }
        // The ledger opens from the task centre's toolbar button.
        tasks.findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).tvRight.performClick()
        val ledger = started(CreditsSubsidiaryActivity::class.java)
        val (earned, spent) = ledger.page<CreditsSubsidiaryFragment>().map { it.list(R.id.rvCredits) }
        val earnedOnServer = users.selectUserCredits(signed("type" to 1)).blockingFirst().V

        // The earned page matches the server's list length and its total.
        waitUntil { earned.count() == earnedOnServer.userCreditList.size && ledger.findViewById<TextView>(R.id.tvCredits).text == earnedOnServer.sumCredits.toString() }
        assertEquals("总收入", ledger.findViewById<TextView>(R.id.tvCreditsText).text.toString())
        // The top earned row is the 5 credits from the daily sign-in.
        assertEquals("+ 5 学分", earned.row(0).findViewById<TextView>(R.id.tvCreditsJF).text.toString())
        assertTrue(earned.row(0).findViewById<TextView>(R.id.tvCourse).text.startsWith("每日签到"))
        // Switching to the second page turns the header to total spending: one row of 20.
        ledger.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem = 1
        waitUntil { spent.count() == 1 && ledger.findViewById<TextView>(R.id.tvCredits).text == "20" }
        assertEquals("总支出", ledger.findViewById<TextView>(R.id.tvCreditsText).text.toString())
        assertEquals("-20 学分", spent.row(0).findViewById<TextView>(R.id.tvCreditsJF1).text.toString())
        // The server balance equals everything earned minus the 20 spent.
        assertEquals(earnedOnServer.sumCredits - 20, profile().credits)
    }

    @Test
    fun tabbedScreensKeepTheirPagesWhenTheSystemRecreatesThem() {
        signIn("13688080023")
        consentGiven()
        grantAppPermissions()
        // setup then recreate makes the system rebuild the screen; the feed still loading
        // afterwards shows the pages were restored.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        val pager = main.fragment<CommunityFragment>().requireView().findViewById<androidx.viewpager.widget.ViewPager>(com.belvibex.communitylibrary.R.id.viewPager)
        val feed = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(0).list(com.belvibex.communitylibrary.R.id.recycleView)
        waitUntil { feed.count() > 0 }

        fun <T : FragmentActivity> recreated(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().recreate().get()
        // Each rebuilt tabbed screen still holds one page for each of its type values.
        assertEquals(setOf(-1, 0, 1), recreated(MineOrderActivity::class.java).page<OrderFragment>().map { it.typeState }.toSet())
        assertEquals(setOf(0, 1, 2), recreated(DraftActivityNew::class.java).page<AllDraftFragment>().map { it.type }.toSet())
        assertEquals(setOf(0, 1), recreated(CreditsSubsidiaryActivity::class.java).page<CreditsSubsidiaryFragment>().map { it.types }.toSet())
    }

    // ---- profile, feedback, settings ----

    /**
     * The device's media store as the picture picker reads it, holding [count] pictures of 20 KB (the
     * picker skips pictures under 10 KB); answers the first picture's path.
     */
    private fun aPictureOnTheDevice(count: Int = 1): String {
        // Each file is 20 × 1024 bytes filled with a repeating byte pattern.
        val pictures = (1..count).map { java.io.File(app.filesDir, "picked$it.png").apply { writeBytes(ByteArray(20 * 1024) { it.toByte() }) } }
        val store = object : ContentProvider() {
            override fun onCreate() = true
            // Answers every query, whatever the URI or selection, with one row per file: ids
            // counting from 1, the file path and name, PNG type, 72 × 72 pixels, and the real
            // length.
            override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
                MatrixCursor(arrayOf("_id", "_data", "_display_name", "date_modified", "mime_type", "width", "height", "_size"))
                    .apply { pictures.forEachIndexed { i, picture -> addRow(arrayOf<Any>(i + 1, picture.path, picture.name, 0, "image/png", 72, 72, picture.length())) } }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        }
        // Registered under the media authority, so the picker's queries reach this provider;
        // writes return null or 0.
        store.attachInfo(app, ProviderInfo().apply { authority = "media" })
        ShadowContentResolver.registerProviderInternal("media", store)
        return pictures[0].path
    }

    /** The picture page of the picker the app opened, once its grid shows the device's [count] pictures. */
    private fun pictureGrid(count: Int = 1): PictureSelectFragment {
        // Waits for the picker's picture page, then for its grid to hold exactly [count] pictures.
        val picker = started(PictureOrVideoActivity::class.java)
        waitUntil { picker.page<PictureSelectFragment>().isNotEmpty() }
        val fragment = picker.page<PictureSelectFragment>().single()
        val grid = fragment.list(com.belvibex.runtimelibrary.R.id.rv_image_select_list)
        // the scan's answer is posted for a fixed uptime, which the paused clock has to reach
        waitUntil { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); grid.count() == count }
        return fragment
    }

    /** Ticks the picture in the picker the app opened and confirms it. */
    private fun pickThePicture() {
        // Ticks the first picture and confirms; the picker must close, handing the picture back to
        // the screen that opened it.
        val fragment = pictureGrid()
        fragment.list(com.belvibex.runtimelibrary.R.id.rv_image_select_list).row(0)
            .findViewById<View>(com.belvibex.runtimelibrary.R.id.iv_image_select_check).performClick()
        fragment.requireView().findViewById<CustomToolBar>(com.belvibex.runtimelibrary.R.id.toolbarCustomToolBar).tvRight.performClick()
        assertTrue(fragment.requireActivity().isFinishing)
    }

    /**
     * Clicks the first TextView in the dialog's window whose text equals [text]; no match throws.
     */
    private fun Dialog.tap(text: String) = textViews(window!!.decorView).first { it.text == text }.performClick()

    @Test
    fun profileEditsNicknameSexBirthdayProvinceAndAvatarAndTheHeaderShowsThem() {
        aPictureOnTheDevice()
        val main = openMain("13688080012")
        // The old avatar URL is kept so the upload can be shown to change it.
        val oldPhoto = profile().photoUrl
        me(main).findViewById<View>(R.id.userLinearLayout).performClick()
        val edit = started(UserInfoActivity::class.java)

        edit.findViewById<EditText>(R.id.nameEditText).setText("新昵称小明")
        edit.findViewById<View>(R.id.sexEditText).performClick()
        // Choosing 女 is later saved on the server as sex 2.
        ShadowDialog.getLatestDialog().tap("女")
        edit.findViewById<View>(R.id.birthDayTextView).performClick()
        val date = ShadowDialog.getLatestDialog()
        // Collects every DatePicker under a view by walking its children depth first.
        fun pickers(v: View): List<DatePicker> = if (v is DatePicker) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { pickers(v.getChildAt(it)) } else emptyList()
        // DatePicker months count from zero, so month 4 is May and the field reads 2001-5-9.
        pickers(date.window!!.decorView).single().updateDate(2001, 4, 9)
        date.tap("确定")
        assertEquals("2001-5-9", edit.findViewById<TextView>(R.id.birthDayTextView).text.toString())
        edit.findViewById<View>(R.id.cityTextView).performClick()
        // Waits for the province popup to fill, then clicks the row showing 江苏省.
        waitUntil { (edit.popupView<RecyclerView>(R.id.mProvinceRecyclerView)?.count() ?: 0) > 0 }
        val provinces = edit.popupView<RecyclerView>(R.id.mProvinceRecyclerView)!!
        provinces.row((0 until provinces.count()).first { textViews(provinces.row(it)).any { t -> t.text == "江苏省" } })
            .findViewById<View>(R.id.tv_address_name).performClick()
        assertEquals("江苏省", edit.findViewById<TextView>(R.id.cityTextView).text.toString())
        edit.findViewById<View>(R.id.userAvatar).performClick()
        pickThePicture()

        // Saving closes the editor with a toast. The server then holds all four values and a new
        // avatar URL.
        edit.findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).tvRight.performClick()
        waitUntil { edit.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        val saved = profile()
        assertEquals(listOf("新昵称小明", "2", "2001-5-9", "江苏省"), listOf(saved.nickName, saved.sex.toString(), saved.birth, saved.province))
        assertNotEquals(oldPhoto, saved.photoUrl)
        // The header must refresh to the new nickname.
        me(main)
    }

    @Test
    fun anAvatarUploadedForARefusedSaveIsKeptForTheNextSave() {
        aPictureOnTheDevice()
        val main = openMain("13688080021")
        val oldPhoto = profile().photoUrl
        me(main).findViewById<View>(R.id.userLinearLayout).performClick()
        val edit = started(UserInfoActivity::class.java)
        edit.findViewById<View>(R.id.userAvatar).performClick()
        pickThePicture()
        // An empty nickname makes the save be refused after the avatar has been uploaded.
        edit.findViewById<EditText>(R.id.nameEditText).setText("")
        val save = edit.findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).tvRight
        save.performClick()
        // Gives the refused save time to settle; the editor must still be open.
        pump(1_500)
        assertFalse(edit.isFinishing)
        edit.findViewById<EditText>(R.id.nameEditText).setText("小红")
        save.performClick()
        waitUntil { edit.isFinishing }
        // The second save, with a valid name, still carries the avatar from the first attempt.
        assertNotEquals(oldPhoto, profile().photoUrl)
    }

    @Test
    fun theAvatarPickerKeepsOnlyTheLastTickedPicture() {
        aPictureOnTheDevice(2)
        me(openMain("13688080024")).findViewById<View>(R.id.userLinearLayout).performClick()
        started(UserInfoActivity::class.java).findViewById<View>(R.id.userAvatar).performClick()
        val grid = pictureGrid(2).list(com.belvibex.runtimelibrary.R.id.rv_image_select_list)
        fun tick(row: Int) = grid.row(row).findViewById<CheckBox>(com.belvibex.runtimelibrary.R.id.iv_image_select_check)
        tick(0).performClick()
        tick(1).performClick()
        // Ticking the second picture unticks the first.
        assertEquals(listOf(false, true), listOf(tick(0).isChecked, tick(1).isChecked))
    }

    @Test
    fun theVideoPickerConfirmedWithNothingTickedStaysOpen() {
        grantAppPermissions()
        // The type extra 2 opens the video page of the picker.
        val picker = Robolectric.buildActivity(PictureOrVideoActivity::class.java, Intent(app, PictureOrVideoActivity::class.java).putExtra("type", 2)).setup().get()
        waitUntil { picker.page<VideoSelectFragment>().isNotEmpty() }
        picker.page<VideoSelectFragment>().single().requireView()
            .findViewById<CustomToolBar>(com.belvibex.runtimelibrary.R.id.toolbarCustomToolBar).tvRight.performClick()
        assertFalse(picker.isFinishing)
    }

    @Test
    fun feedbackUploadsThePictureThenPostsTheFormToTheFeedbackAddress() {
        aPictureOnTheDevice()
        me(openMain("13688080018")).findViewById<View>(R.id.feedbackTextView).performClick()
        val feedback = started(FeedbackActivity::class.java)
        val grid = feedback.supportFragmentManager.fragments.filterIsInstance<ShowPictureFragment>().single()
            .list(com.belvibex.runtimelibrary.R.id.pictureRecycleView)
        // The grid holds one cell before a pick and two after.
        waitUntil { grid.count() == 1 }
        grid.row(0).findViewById<View>(com.belvibex.runtimelibrary.R.id.imageView).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().tap("选择图片")
        pickThePicture()
        waitUntil { grid.count() == 2 }

        val submit = feedback.findViewById<View>(R.id.submitTextView)
        submit.performClick()
        // Submitting with an empty description only raises a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "意见描述不能为空" }
        feedback.findViewById<EditText>(R.id.feedbackEditText).setText("视频页面偶尔卡顿")
        feedback.findViewById<RadioButton>(R.id.rbTwo).isChecked = true
        // Forms already recorded are counted so the new one can be singled out.
        val before = TestServer.server.feedbackForms().size
        submit.performClick()
        waitUntil { feedback.isFinishing }
        assertEquals("谢谢提交，您的反馈我们会尽快修改！", ShadowToast.getTextOfLatestToast())
        val form = TestServer.server.feedbackForms().drop(before).single()
        // The form carries the text, the chosen option as 2, and the user's id and phone.
        assertEquals(listOf("视频页面偶尔卡顿", "2", Zsb.uersId, "13688080018"), listOf(form["errorContent"], form["state"], form["userId"], form["Phone"]))
        // The attached picture was uploaded to the test server before the form was posted.
        assertTrue(form["errorIconUrl"]!!.startsWith(TestServer.server.origin() + "/files/"))
    }

    private fun webPage(click: () -> Unit): String? {
        // Runs the click, then returns the URL the started web screen last loaded.
        click()
        val page = started(WebViewActivity::class.java)
        return shadowOf(page.findViewById<android.webkit.WebView>(com.belvibex.runtimelibrary.R.id.webView)).lastLoadedUrl
    }

    @Test
    fun settingsKeepTheWifiChoiceClearTheCacheAndOpenAboutAndTheAgreementPages() {
        // A 4 KB cache file ensures the cache size shown is not zero.
        java.io.File(app.cacheDir, "cached.bin").writeBytes(ByteArray(4096))
        val settings = settings("13688080017")
        val wifi = settings.findViewById<CompoundButton>(R.id.sv_wifi)
        assertFalse(wifi.isChecked)
        wifi.performClick()
        assertTrue(Zsb.wifi)
        // The Wi-Fi choice is stored in Zsb and shown by a newly built settings screen.
        assertTrue(Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<CompoundButton>(R.id.sv_wifi).isChecked)

        val cache = settings.findViewById<TextView>(R.id.cacheTextView)
        assertNotEquals("0K", cache.text.toString())
        settings.findViewById<View>(R.id.clearCacheLinearLayout).performClick()
        ShadowDialog.getLatestDialog().tap("确定")
        // Confirming the clear empties the cache directory, and the size then reads 0K.
        waitUntil { cache.text == "0K" }
        assertFalse(java.io.File(app.cacheDir, "cached.bin").exists())

        settings.findViewById<View>(R.id.aboutLinearLayout).performClick()
        val about = started(AboutActivity::class.java)
        assertTrue(about.findViewById<TextView>(R.id.otherInfoTextView).text.contains("当前版本：v"))
        // About and settings open the same agreement page; privacy and SDK pages each load their
        // own asset.
        assertEquals("file:///android_asset/html/agreement.html", webPage { about.findViewById<View>(R.id.buttonTextView).performClick() })
        assertEquals("file:///android_asset/html/agreement.html", webPage { settings.findViewById<View>(R.id.userMessagenegotiate).performClick() })
        assertEquals("file:///android_asset/html/privacy.html", webPage { settings.findViewById<View>(R.id.userMessagePrivacy).performClick() })
        assertEquals("file:///android_asset/html/sdk.html", webPage { settings.findViewById<View>(R.id.userSDK).performClick() })
    }

    // ---- the rules: sign-in once a day, guest and signed-in branches, the search history ----

    @Test
    fun signingInIsOnceADayAndTheHeaderHandsTodaysCreditsToTheTaskCentre() {
        val main = openMain("13688080020")
        val header = me(main)
        header.findViewById<View>(R.id.singImageView).performClick()
        // Built from the intent the header started, so the task centre gets whatever extras the
        // header put in it.
        val first = Robolectric.buildActivity(TaskActivityNew::class.java, startedIntent(TaskActivityNew::class.java)).setup()
        waitUntil { first.get().popupView<View>(R.id.tvJiFen2) != null }
        val credits = profile().credits
        first.destroy()
        // After the task centre closes, the header shows the new balance once the server reports
        // today as signed in.
        waitUntil { profile().isSignIn && header.findViewById<TextView>(R.id.gradeTextView).text == "学分：$credits" }

        header.findViewById<View>(R.id.singImageView).performClick()
        val second = started(TaskActivityNew::class.java)
        // A second sign-in the same day is refused, seen only in the log. No reward popup appears,
        // the page shows today's credits from the server, and the balance does not change.
        waitUntil { logged("userSignIn onError") }
        assertEquals(null, second.popupView<View>(R.id.tvJiFen2))
        assertEquals("今日已领取${profile().todayCredit}学分", second.findViewById<TextView>(R.id.tvSignNum).text.toString())
        assertEquals(credits, profile().credits)
    }

    @Test
    fun guestsGetTheLoginPromptFromTheUserCentreAndTheTaskList() {
        val main = openMain(null)
        val me = main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().first().requireView()
        waitUntil { me.findViewById<TextView>(R.id.nameTextView).text == "未登录" }
        // Each of these eight header controls must raise the login popup instead of starting a
        // screen.
        for (id in listOf(R.id.settingTextView, R.id.issueTextView, R.id.followingTextView, R.id.followersTextView,
                R.id.singImageView, R.id.feedbackTextView, R.id.draftTextView, R.id.userLinearLayout)) {
            me.findViewById<View>(id).performClick()
            waitUntil { main.popupView<View>(com.belvibex.runtimelibrary.R.id.buttonTextView) != null }
            assertEquals(null, shadowOf(app).nextStartedActivity)
            val tip = main.popupView<View>(com.belvibex.runtimelibrary.R.id.buttonTextView)!!
            // The popup is found by walking up from its button to the nearest BasePopupView and
            // dismissed; the wait ensures it is gone before the next control is tried.
            generateSequence(tip.parent as View) { it.parent as? View }.filterIsInstance<BasePopupView>().first().dismiss()
            waitUntil { main.popupView<View>(com.belvibex.runtimelibrary.R.id.buttonTextView) == null }
        }

        val tasks = Robolectric.buildActivity(TaskActivityNew::class.java).setup().get()
        // For a guest, a daily task's button raises the login popup and leaves the task centre
        // open.
        tasks.findViewById<RecyclerView>(R.id.rvDayTask).task("浏览社区帖子").findViewById<View>(R.id.buttonTextView).performClick()
        waitUntil { tasks.popupView<View>(com.belvibex.runtimelibrary.R.id.buttonTextView) != null }
        assertFalse(tasks.isFinishing)
    }

    @Test
    fun searchHistoryShowsTheNewestTenRecordsOnceEachAndABlankQueryIsNotKept() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Twelve searches: 词1 to 词11, then 词5 again.
        for (word in (1..11).map { "词$it" } + "词5") {
            search.query(word)
            Thread.sleep(2)
        }
        search.query("   ")
        // A blank query is sent as an empty string and, as checked below, is not stored.
        assertEquals("", startedIntent(SeachResultActivity::class.java).getStringExtra("searchContent"))

        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // The ten newest records are 词5, 词11, 词10, 词9, 词8, 词7, 词6, the earlier 词5, 词4 and 词3.
        // Shown once each, that leaves nine entries, with 词1 and 词2 dropped.
        assertEquals(listOf("词5", "词11", "词10", "词9", "词8", "词7", "词6", "词4", "词3"), again.history())
    }
}
