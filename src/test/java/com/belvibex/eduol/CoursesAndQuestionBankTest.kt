/*
 * Robolectric tests that drive the app's screens by clicks, then check both the views and the
 * server's records. The records are fetched directly through ServiceCreator with maps signed by
 * CommonEncryptionUtils. Screen helpers chain: courseDetail opens the shop tab and a course,
 * exchangeCentre feeds creditDetail, questionBank feeds startPaper, and the ExaminationActivity
 * extensions read and tap the current question page. Loading is asynchronous, so checks poll with
 * waitUntil and let time pass with pump. openedPlayer and startPaper take launched screens from
 * Robolectric's record of started intents, where peekNextStartedActivity only looks and
 * nextStartedActivity removes the entry.
 */
package com.belvibex.eduol

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.alipay.sdk.app.PayTask
import com.belvibex.eduol.ui.main.MainActivity
import com.belvibex.questionlibrary.R as Q
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.ui.copyDoExercise.ExaminationActivity
import com.belvibex.questionlibrary.ui.course.CourseFragment
import com.belvibex.questionlibrary.ui.course.MyCourseFragment
import com.belvibex.questionlibrary.ui.course.SelectCourseFragment
import com.belvibex.questionlibrary.ui.course.adapter.MyCourseRecyclerViewAdapter
import com.belvibex.questionlibrary.ui.course.adapter.SelectCourseRecyclerViewAdapter
import com.belvibex.questionlibrary.ui.course.model.MyCourseDataBean
import com.belvibex.questionlibrary.ui.courseinfo.CourseDetailActivityNew
import com.belvibex.questionlibrary.ui.courseinfo.CourseDetailCatalogueFragment
import com.belvibex.questionlibrary.ui.courseinfo.CourseDetailClassFragment
import com.belvibex.questionlibrary.ui.courseinfo.PayActivity
import com.belvibex.questionlibrary.ui.courseinfo.PayDetailActivity
import com.belvibex.questionlibrary.ui.courseinfo.adapter.CourseCatalogueAdapter
import com.belvibex.questionlibrary.ui.question.ExamResultActivity
import com.belvibex.questionlibrary.ui.question.ExamTypeActivity
import com.belvibex.questionlibrary.ui.question.QuestionFragment
import com.belvibex.questionlibrary.ui.question.QuestionListsActivity
import com.belvibex.runtimelibrary.R as RT
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.runtimelibrary.model.VideoTimeInfo
import com.belvibex.runtimelibrary.player.PlayerFragment
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.download.DBManager
import com.belvibex.runtimelibrary.ui.download.VideoCacheActivity
import com.belvibex.userlibrary.R as U
import com.belvibex.userlibrary.ui.order.MineOrderActivity
import com.belvibex.userlibrary.ui.order.OrderFragment
import com.belvibex.userlibrary.ui.task.ExChangeCenterActivity
import com.belvibex.userlibrary.ui.task.adapter.ExChangeCenterAdapter
import com.belvibex.userlibrary.ui.userpage.UserFragment
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import java.io.File
import md5.CommonEncryptionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** The course, payment, player, download and question-bank jobs against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class CoursesAndQuestionBankTest : AppTest() {

    /** The screen the app asked to start last, built with the app's intent. */
    /**
     * The player screen the app asked to start last, built with the app's intent (named by its class name: the Kotlin
     * test compile cannot name the player screens, whose supertypes are nested interfaces of a Java class).
     */
    private fun openedPlayer(name: String): ActivityController<FragmentActivity> {
        // Takes the queued start out of Robolectric's record, so later peeks no longer see it.
        val intent = shadowOf(app).nextStartedActivity
        // For "courseinfo.CourseVideoDetailActivity" the expected class is
        // com.belvibex.questionlibrary.ui.courseinfo.CourseVideoDetailActivity.
        assertEquals("com.belvibex.questionlibrary.ui.$name", intent.component!!.className)
        // The class is loaded by name and built with the same intent. setup() takes it through
        // create, start and resume to visible.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup()
    }

    /** The row at [position], scrolled into view. */
    private fun RecyclerView.filled(): RecyclerView = apply { waitUntil { (adapter?.itemCount ?: 0) > 0 } }

    /** The course detail of [courseId] as the shop tab opens it. */
    private fun courseDetail(main: MainActivity, courseId: Int): CourseDetailActivityNew {
        // The course tab's bottom button shows CourseFragment, and its shop page is found among
        // that fragment's children.
        main.findViewById<View>(R.id.courseTextView).performClick()
        val shop = main.fragment<CourseFragment>().childFragmentManager.fragments.filterIsInstance<SelectCourseFragment>().first()
        val list = shop.requireView().findViewById<RecyclerView>(Q.id.recyclerView).filled()
        @Suppress("UNCHECKED_CAST")
        val courses = (list.adapter as SelectCourseRecyclerViewAdapter<*>).data as List<SelectCourseNew>
        // The row is found by course id, so the shop's ordering does not matter.
        list.row(courses.indexOfFirst { it.id == courseId }).performClick()
        return started(CourseDetailActivityNew::class.java)
    }

    @Test
    fun courseDetailShowsDescriptionAndCatalogueAndLockedLessonsOfferPayment() {
        val detail = courseDetail(openMain("17700000021"), 301)
        assertEquals("浙江专升本高等数学全程班", detail.findViewById<TextView>(Q.id.tvCourseTitle).text.toString())
        val description = detail.fragment<CourseDetailClassFragment>().requireView().findViewById<TextView>(Q.id.tvTitle)
        // The description arrives after a request, so the check polls instead of reading once.
        waitUntil { description.text.toString().contains("覆盖高数全部考点") }

        val catalogue = detail.fragment<CourseDetailCatalogueFragment>().requireView()
        val subjects = catalogue.findViewById<RecyclerView>(Q.id.typeRecyclerView).filled()
        val lessons = catalogue.findViewById<RecyclerView>(Q.id.rvCatalogue).filled()
        // Course 301's catalogue as the server holds it: two subjects in the upper list and three
        // lessons below.
        assertEquals(2, subjects.adapter!!.itemCount)
        assertEquals(3, lessons.adapter!!.itemCount)
        // Tapping lesson 3002 opens a popup whose tvBuy leads to PayActivity.
        val locked = (lessons.adapter as CourseCatalogueAdapter).data.indexOfFirst { it.id == 3002 }
        lessons.row(locked).performClick()
        detail.popupView<View>(RT.id.tvBuy)!!.performClick()
        assertEquals("com.belvibex.questionlibrary.ui.courseinfo.PayActivity", lastStarted())

        // The bottom bar's three buttons: tvIntragel goes to the task centre, tvBuy to payment,
        // and tvKeFu to the web view.
        detail.findViewById<View>(Q.id.tvIntragel).performClick()
        assertEquals("com.belvibex.userlibrary.ui.task.TaskActivityNew", lastStarted())
        detail.findViewById<View>(Q.id.tvBuy).performClick()
        assertEquals("com.belvibex.questionlibrary.ui.courseinfo.PayActivity", lastStarted())
        detail.findViewById<View>(Q.id.tvKeFu).performClick()
        assertEquals("com.belvibex.runtimelibrary.ui.web.WebViewActivity", lastStarted())
    }

    /** The order screen from 我的 → 订单. */
    private fun orders(main: MainActivity): MineOrderActivity {
        main.findViewById<View>(R.id.userTextView).performClick()
        val me = main.fragment<UserFragment>().requireView()
        // Waits for the profile to load, since the name reads 未登录 until then.
        waitUntil { me.findViewById<TextView>(U.id.nameTextView).text != "未登录" }
        me.findViewById<View>(U.id.tvOrderList).performClick()
        return started(MineOrderActivity::class.java)
    }

    /** The order screen's page of orders in [state] (-1 all, 0 unpaid, 1 paid). */
    private fun MineOrderActivity.page(state: Int): RecyclerView =
        supportFragmentManager.fragments.filterIsInstance<OrderFragment>().first { it.typeState == state }
            .requireView().findViewById(U.id.recyclerView)

    @Test
    fun buyingACourseMakesAnOrderThatStaysUnpaidAndIsListedToPayLater() {
        val main = openMain("17700000022")
        courseDetail(main, 301).findViewById<View>(Q.id.tvBuy).performClick()
        val pay = started(PayActivity::class.java)
        waitUntil { pay.findViewById<TextView>(Q.id.tvName).text == "浙江专升本高等数学全程班" }
        // WeChat (the default) on a device without WeChat: nothing comes back, the screen stays
        pay.findViewById<View>(Q.id.llToPay).performClick()
        // A second passes with no screen started, which the next line checks without removing
        // anything from the record.
        pump(1_000)
        assertNull(shadowOf(app).peekNextStartedActivity())
        // After switching to Alipay, the app does start a result page. Without a canned PayTask
        // result, that page reports 支付失败.
        pay.findViewById<RadioButton>(Q.id.cbAliy).performClick()
        pay.findViewById<View>(Q.id.llToPay).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val result = started(PayDetailActivity::class.java)
        assertEquals("支付失败", result.findViewById<TextView>(Q.id.tvName).text.toString())

        val orders = orders(main)
        // The order shows on both the all (-1) page and the unpaid (0) page, with one row each.
        for (state in listOf(-1, 0)) {
            val page = orders.page(state).filled()
            assertEquals(1, page.adapter!!.itemCount)
            assertEquals("浙江专升本高等数学全程班", page.row(0).findViewById<TextView>(U.id.tv_name).text.toString())
        }
        // The state button on an unpaid row reopens payment for the same course.
        orders.page(0).row(0).findViewById<View>(U.id.tv_state).performClick()
        val again = started(PayActivity::class.java)
        assertEquals("浙江专升本高等数学全程班", again.findViewById<TextView>(Q.id.tvName).text.toString())
    }

    @Test
    fun aPaidOrderOpensTheSuccessPageAndTheCourseShowsInMyCourses() {
        val main = openMain("17700000122")
        courseDetail(main, 301).findViewById<View>(Q.id.tvBuy).performClick()
        val pay = started(PayActivity::class.java)
        // myOrder is set once the app has created the order. Its orderNo is needed after payment.
        waitUntil { pay.myOrder != null }
        pay.findViewById<RadioButton>(Q.id.cbAliy).performClick()
        // Canned result for the next PayTask call, set before the tap so the app receives it.
        PayTask.setNextResultForTests("resultStatus={9000};memo={};result={}")
        pay.findViewById<View>(Q.id.llToPay).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // the provider's notice of the payment reaches the server
        assertTrue(TestServer.server.payOrder(pay.myOrder!!.orderNo))
        val result = started(PayDetailActivity::class.java)
        assertEquals("支付成功", result.findViewById<TextView>(Q.id.tvName).text.toString())

        // tvCourse returns to the main screen's course tab. There My courses must list 301 with
        // state 1, and the main pager must sit on page 1.
        result.findViewById<View>(Q.id.tvCourse).performClick()
        val mine = main.fragment<CourseFragment>().childFragmentManager.fragments.filterIsInstance<MyCourseFragment>().first()
        val list = mine.requireView().findViewById<RecyclerView>(Q.id.recyclerView)
        @Suppress("UNCHECKED_CAST")
        waitUntil { ((list.adapter as MyCourseRecyclerViewAdapter<*>).data as List<MyCourseDataBean>).any { it.id == 301 && it.state == 1 } }
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    /**
     * Reads the balance from the server, bypassing the screens.
     */
    private fun credits(): Int = ServiceCreator.create(Api::class.java).getUserMsgNoLogin().blockingFirst().V.credits

    /** The exchange centre as the task centre's 去兑换 opens it, showing the courses of [category]. */
    private fun exchangeCentre(category: String): ExChangeCenterActivity {
        // Opens the exchange centre by route, with the current balance as totleCredit. The centre
        // must then show that same figure.
        ARouter.getInstance().build("/userlibrary/exchangecenteractivity").withInt("totleCredit", credits()).navigation()
        val centre = started(ExChangeCenterActivity::class.java)
        assertEquals(credits().toString(), centre.findViewById<TextView>(U.id.tvMyCerdits).text.toString())
        val categories = centre.findViewById<RecyclerView>(U.id.typeRecyclerView).filled()
        val names = (0 until categories.adapter!!.itemCount).map { categories.row(it).findViewById<TextView>(RT.id.tvName) }
        // The category is picked by its shown name.
        names.first { it.text == category }.performClick()
        return centre
    }

    /** The course detail in credit mode for the exchange centre's course [name]. */
    private fun creditDetail(centre: ExChangeCenterActivity, name: String): CourseDetailActivityNew {
        val list = centre.findViewById<RecyclerView>(U.id.rvExchange)
        // The list loads after the category tap. The row is then tapped by its index in the
        // adapter's data.
        waitUntil { (list.adapter as ExChangeCenterAdapter).data.any { it.kcName == name } }
        list.row((list.adapter as ExChangeCenterAdapter).data.indexOfFirst { it.kcName == name }).performClick()
        return started(CourseDetailActivityNew::class.java)
    }

    @Test
    fun exchangingCreditsForACourseDeductsThemAndUnlocksItsLessons() {
        // the seed's one user with enough credits; their access to this course has ended
        openMain("13800000001")
        // Balance before the exchange. The course costs 60, as its price label asserts.
        val before = credits()
        val detail = creditDetail(exchangeCentre("英语能力"), "大学英语词汇速记（学分兑换）")
        assertEquals("60学分", detail.findViewById<TextView>(Q.id.tvCourseMoney).text.toString())
        detail.findViewById<View>(Q.id.tvExchangCredits).performClick()
        // Confirms the exchange in the popup.
        detail.popupView<View>(RT.id.ivTrue)!!.performClick()

        // The app's cached Zsb.credits drops first, and the server balance must then match it.
        waitUntil { Zsb.credits == before - 60 }
        assertEquals(before - 60, credits())
        val lessons = detail.fragment<CourseDetailCatalogueFragment>().requireView().findViewById<RecyclerView>(Q.id.rvCatalogue)
        // Every lesson must reach state 4, and an empty list does not count as done.
        waitUntil { (lessons.adapter as CourseCatalogueAdapter).data.let { it.isNotEmpty() && it.all { lesson -> lesson.state == 4 } } }
    }

    @Test
    fun anExchangeWithTooFewCreditsIsRefusedWithTheBalance() {
        openMain("17700000023")
        val before = credits()
        val detail = creditDetail(exchangeCentre("英语能力"), "大学英语词汇速记（学分兑换）")
        detail.findViewById<View>(Q.id.tvExchangCredits).performClick()
        detail.popupView<View>(RT.id.ivTrue)!!.performClick()
        // The shortfall popup appears only after the server answers, so the check waits for its
        // tvGoJiFen view.
        waitUntil { detail.popupView<View>(RT.id.tvGoJiFen) != null }
        // The balance text sits in the same container as tvGoJiFen, so it is found through that
        // view's parent.
        val shortfall = (detail.popupView<View>(RT.id.tvGoJiFen)!!.parent as View).findViewById<TextView>(RT.id.tvIntragel)
        assertTrue(shortfall.text.startsWith("学分余额$before，"))
        // A refused exchange leaves the server balance untouched.
        assertEquals(before, credits())
    }

    /** 课程 → 我的课程, with its list of the user's courses loaded. */
    private fun myCourses(main: MainActivity): RecyclerView {
        main.findViewById<View>(R.id.courseTextView).performClick()
        val course = main.fragment<CourseFragment>()
        // Page 1 of the course tab's pager holds My courses.
        course.requireView().findViewById<ViewPager>(Q.id.viewPager).currentItem = 1
        val mine = course.childFragmentManager.fragments.filterIsInstance<MyCourseFragment>().first()
        return mine.requireView().findViewById<RecyclerView>(Q.id.recyclerView).filled()
    }

    /**
     * Rows of My courses, read from the adapter's data.
     */
    @Suppress("UNCHECKED_CAST")
    private val RecyclerView.myCourseRows get() = (adapter as MyCourseRecyclerViewAdapter<*>).data as List<MyCourseDataBean>

    /**
     * Lessons of a course straight from the server, requested with a signed map as the app would
     * send it.
     */
    private fun lessons(courseId: Int) =
        ServiceCreator.create(QuestionApi::class.java).getCatalogVideo(CommonEncryptionUtils.getEncryptionMap(mapOf("itemId" to courseId))).blockingFirst().V

    /** The device goes on Wi-Fi (Robolectric's default network is mobile data, where the player waits for the user). */
    private fun onWifi() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // A connected Wi-Fi network becomes the active one. The sticky broadcast then lets a
        // registered NetWorkStateReceiver post a NetworkChangeEvent with 1.
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun myCourseOpensItsLessonsAndResumesTheLastOneWhereItWasLeft() {
        val main = openMain("13800000001")
        // The lesson with isFinal == 1 is the one to resume. Its watchTime is multiplied by 1000,
        // so 90 must appear as seekOnStart 90000.
        val last = lessons(301).first { it.isFinal == 1 }
        val list = myCourses(main)
        list.row(list.myCourseRows.indexOfFirst { it.id == 301 }).performClick()
        val watching = openedPlayer("courseinfo.CourseVideoDetailActivity")
        val player = watching.get().supportFragmentManager.fragments.filterIsInstance<PlayerFragment>().first()
        onWifi()
        val lessonList = watching.get().findViewById<RecyclerView>(Q.id.rvCourse).filled()
        waitUntil { player.mvpPlayer.seekOnStart == last.watchTime * 1000L }
        assertEquals(3, lessonList.adapter!!.itemCount)

        // After 2.5 seconds of play, pausing the screen must send the watch time, which changes
        // lastTime on the server.
        pump(2_500)
        watching.pause()
        waitUntil { lessons(301).first { it.id == last.id }.lastTime != last.lastTime }
    }

    @Test
    fun aWatchRecordTheServerDidNotTakeIsKeptAndSentOnTheNextVisitToMyCourses() {
        val main = openMain("17700000024")
        // This time the course is entered through the shop, and lesson 3001 opens the other player
        // screen.
        val catalogue = courseDetail(main, 301).fragment<CourseDetailCatalogueFragment>().requireView()
        val lessonList = catalogue.findViewById<RecyclerView>(Q.id.rvCatalogue).filled()
        lessonList.row((lessonList.adapter as CourseCatalogueAdapter).data.indexOfFirst { it.id == 3001 }).performClick()
        val watching = openedPlayer("player.SeleCourseVideoPlay")
        onWifi()
        // the heartbeat makes the free lesson the user's last one
        waitUntil { lessons(301).first { it.id == 3001 }.isFinal == 1 }
        pump(2_500)

        // With a token the server does not know, the record sent on pause is refused and must stay
        // in LitePal for this user.
        val token = Zsb.token
        Zsb.token = "a-session-the-server-no-longer-knows"
        watching.pause()
        waitUntil { LitePal.where("userId = ?", Zsb.uersId).find(VideoTimeInfo::class.java).isNotEmpty() }
        // The real token is restored before the server is read, and there lastTime is still 0.
        Zsb.token = token
        assertEquals(0, lessons(301).first { it.id == 3001 }.lastTime)

        // Closing the player and opening the main screen again must send the kept record. The
        // local rows then go, and the server's lastTime becomes 1.
        watching.stop().destroy()
        openMain(null)
        waitUntil { LitePal.where("userId = ?", Zsb.uersId).find(VideoTimeInfo::class.java).isEmpty() }
        assertEquals(1, lessons(301).first { it.id == 3001 }.lastTime)
    }

    /** The address the player was set up with. */
    private val PlayerFragment.playing: String?
        get() = GSYBaseVideoPlayer::class.java.getDeclaredField("mUrl").apply { isAccessible = true }.get(mvpPlayer) as String?

    @Test
    fun aDownloadedLessonIsListedInTheCacheAndPlaysFromItsFile() {
        downloadServiceBound()
        val main = openMain("13900000002")
        val list = myCourses(main)
        // The row for course 302 with state 1 is the one opened.
        list.row(list.myCourseRows.indexOfFirst { it.id == 302 && it.state == 1 }).performClick()
        val watching = openedPlayer("courseinfo.CourseVideoDetailActivity").get()
        watching.findViewById<RecyclerView>(Q.id.rvCourse).filled()
        // tvDown opens the download popup, and the icon in its first row starts that lesson's
        // download.
        watching.findViewById<View>(Q.id.tvDown).performClick()
        val downloads = watching.popupView<RecyclerView>(Q.id.recyclerView)!!.filled()
        downloads.row(0).findViewById<View>(Q.id.downloadImageView).performClick()
        // FileDownloader batches its callbacks on the main thread with a short delay: let the clock run
        waitUntil { pump(50); DBManager.getInstance().searchAllVideo(Zsb.phoneNum).isNotEmpty() }
        // Exactly one video must be saved, and its file must hold data.
        val saved = DBManager.getInstance().searchAllVideo(Zsb.phoneNum).single()
        assertTrue(File(saved.videoLocatePath).length() > 0)

        // The popup's downloadTextView leads to the cache screen, which counts the one course.
        watching.popupView<View>(Q.id.downloadTextView)!!.performClick()
        val cache = started(VideoCacheActivity::class.java)
        assertEquals("已缓存（1)", cache.findViewById<TextView>(RT.id.cacheNumTextView).text.toString())
        val courses = cache.findViewById<RecyclerView>(RT.id.recyclerView).filled()
        courses.row(0).performClick()
        val offline = openedPlayer("courseinfo.CourseVideoDetailActivity")
        val player = offline.get().supportFragmentManager.fragments.filterIsInstance<PlayerFragment>().first()
        onWifi()
        // The player must point at the local file, and must still do so after the first lesson in
        // its list is tapped.
        waitUntil { player.playing == saved.videoLocatePath }
        offline.get().findViewById<RecyclerView>(Q.id.rvCourse).filled().row(0).performClick()
        pump(500)
        assertEquals(saved.videoLocatePath, player.playing)
    }

    /** 题库 with the subject 高等数学 (the seed's papers 1-3). */
    private fun questionBank(phone: String): Pair<MainActivity, View> {
        // Set before openMain, so the question tab opens on subject 1201.
        Zsb.courseId = "1201"
        Zsb.courseName = "高等数学"
        val main = openMain(phone)
        main.findViewById<View>(R.id.questionTextView).performClick()
        return main to main.fragment<QuestionFragment>().requireView()
    }

    /** The paper [index] of the 历年真题 list, started as a timed exam or as practice. */
    private fun startPaper(bank: View, index: Int, timed: Boolean): ActivityController<ExaminationActivity> {
        // Opens the paper list and taps the start button in row index.
        bank.findViewById<View>(Q.id.constraintLayout4).performClick()
        val papers = started(QuestionListsActivity::class.java).findViewById<RecyclerView>(Q.id.questionAboutRecyclerView).filled()
        papers.row(index).findViewById<View>(Q.id.startTextView).performClick()
        val type = started(ExamTypeActivity::class.java)
        // The mode buttons are tapped only after the exam time has loaded.
        waitUntil { type.findViewById<TextView>(Q.id.examTimeTextView).text.isNotEmpty() }
        type.findViewById<View>(if (timed) Q.id.simulateExamTextView else Q.id.practiceExamTextView).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // Built from the removed intent and returned as a controller, so a test can pause and
        // resume the exam.
        return Robolectric.buildActivity(ExaminationActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    private val ExaminationActivity.pager get() = findViewById<ViewPager>(Q.id.viewPager)

    /** The page of the question shown now. */
    private val ExaminationActivity.question: View
        get() = (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem).requireView()

    /** Taps the options at [positions] in the option list [list] of the question shown now. */
    private fun ExaminationActivity.tap(list: Int, vararg positions: Int) {
        // Taps follow the given order, on the option list with that id inside the current page.
        val options = question.findViewById<RecyclerView>(list)
        positions.forEach { options.row(it).performClick() }
    }

    /** Waits for the exam to move on to question [index] by itself. */
    private fun ExaminationActivity.movesTo(index: Int) = waitUntil { pager.currentItem == index }

    @Test
    fun aTimedPastPaperIsSubmittedGradedByTheServerAndCanBeTakenAgain() {
        val (_, bank) = questionBank("17700000027")
        val controller = startPaper(bank, 0, timed = true)
        val exam = controller.get()
        // Single-choice and judge answers move the pager on by themselves. The multiple-choice
        // answer waits for its post button.
        exam.tap(Q.id.rv_single_choice, 2)              // right
        exam.movesTo(1)
        exam.tap(Q.id.rv_single_choice, 0)              // wrong
        exam.movesTo(2)
        // leaving the exam for a while and coming back offers to go on with it
        controller.pause().resume()
        assertTrue(exam.popupView<TextView>(Q.id.tv_pop_examination_continue_content)!!.text.startsWith("已答 2/5 题"))
        exam.popupView<View>(Q.id.rtv_pop_examination_continue)!!.performClick()
        exam.tap(Q.id.rv_multiple_choice, 0, 1, 3)      // right
        exam.question.findViewById<View>(Q.id.rtv_multiple_choice_post).performClick()
        exam.movesTo(3)
        exam.tap(Q.id.rv_judge_choice, 0)               // right
        exam.movesTo(4)                                 // a short answer: counted as answered

        // Opens the answer sheet, submits, then confirms in the exit popup.
        exam.findViewById<View>(Q.id.datikaTextView).performClick()
        exam.popupView<View>(Q.id.tv_pop_answer_sheet_post)!!.performClick()
        exam.popupView<View>(Q.id.rtv_pop_exit_examination_continue)!!.performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val result = started(ExamResultActivity::class.java)
        // Three right and one wrong among the four choice questions give 3 / 4 = 75.0. The short
        // answer still counts toward the five done.
        assertEquals("75.0", result.findViewById<TextView>(Q.id.tv_report_accuracy).text.toString())
        assertEquals("做错1题，已做5题", result.findViewById<TextView>(Q.id.tv_report_wrong_and_undo).text.toString())
        // the 题库 stats follow the submission
        waitUntil { bank.findViewById<TextView>(Q.id.questionNumTextView).text == "5" }
        assertEquals("1", bank.findViewById<TextView>(Q.id.wrongNumTextView).text.toString())

        result.findViewById<View>(Q.id.rl_report_examination_again).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val again = started(ExaminationActivity::class.java)
        // Taking the paper again rebuilds all five questions and passes the same questionsId,
        // which must not be null.
        assertEquals(5, again.pager.adapter!!.count)
        // the paper's questions go on with it, for the next result page to offer it again
        assertEquals(exam.intent.getStringExtra("questionsId"), again.intent.getStringExtra("questionsId"))
        assertNotNull(again.intent.getStringExtra("questionsId"))
    }

    @Test
    fun aPaperThatNeedsACourseIsLockedAndLeadsToTheCourses() {
        val (main, bank) = questionBank("17700000127")
        bank.findViewById<View>(Q.id.constraintLayout4).performClick()
        val papers = started(QuestionListsActivity::class.java).findViewById<RecyclerView>(Q.id.questionAboutRecyclerView).filled()
        // Row 1 has no start button. Its lock opens a prompt whose tvLock must bring the main
        // pager to page 1.
        val locked = papers.row(1)
        assertEquals(View.GONE, locked.findViewById<View>(Q.id.startTextView).visibility)
        locked.findViewById<View>(Q.id.ivLock).performClick()
        // tvLock is searched from the root view of the list screen.
        papers.rootView.findViewById<View>(Q.id.tvLock).performClick()
        waitUntil { main.findViewById<ViewPager>(R.id.viewPager).currentItem == 1 }
    }

    @Test
    fun practiceGradesEachQuestionTypeOnTheDevice() {
        val (_, bank) = questionBank("17700000227")
        val exam = startPaper(bank, 0, timed = false).get()
        // True while the current page shows its analysis block.
        fun analysisShown() = exam.question.findViewById<View>(Q.id.ll_examination_analysis).visibility == View.VISIBLE

        // a wrong option opens the analysis and stays; a right one moves on
        exam.tap(Q.id.rv_single_choice, 1)
        assertTrue(analysisShown())
        // A second later the pager is still on 0, so the test sets page 1 by hand.
        pump(1_000)
        assertEquals(0, exam.pager.currentItem)
        exam.pager.currentItem = 1
        exam.tap(Q.id.rv_single_choice, 1)
        exam.movesTo(2)
        // multiple choice: the right options in any order
        exam.tap(Q.id.rv_multiple_choice, 3, 0, 1)
        exam.question.findViewById<View>(Q.id.rtv_multiple_choice_post).performClick()
        exam.movesTo(3)
        // judge: the answer 对 is the first option
        exam.tap(Q.id.rv_judge_choice, 1)
        assertTrue(analysisShown())
        // Option 1 is the second option, so the analysis opens with A as its reference.
        assertEquals("A", exam.question.findViewById<TextView>(Q.id.tv_examination_analysis_reference).text.toString())
    }

    /**
     * Each read calls ServiceCreator.create again.
     */
    private val questionApi get() = ServiceCreator.create(QuestionApi::class.java)

    /**
     * The wrong book and collections of subject 1201, read from the server with signed maps.
     */
    private fun wrongBook() = questionApi.getWrongDataNotLogin(CommonEncryptionUtils.getEncryptionMap(mapOf("subcourseId" to "1201"))).blockingFirst().V

    private fun collections() = questionApi.getQuestionCollectionListNotLogin(CommonEncryptionUtils.getEncryptionMap(mapOf("subcourseId" to "1201"))).blockingFirst().V

    /** The list screen a 题库 entry ([entry]) opens, with its first row's button tapped. */
    private fun openFirstOf(bank: View, entry: Int) {
        // Opens a question-tab entry and taps the start button in its first row.
        bank.findViewById<View>(entry).performClick()
        started(QuestionListsActivity::class.java).findViewById<RecyclerView>(Q.id.questionAboutRecyclerView).filled()
            .row(0).findViewById<View>(Q.id.startTextView).performClick()
    }

    @Test
    fun answerRecordsWrongBookAndCollectionsOpenTheirQuestionsAndRemoveThem() {
        // a submitted paper 1 with two wrong answers and one right, and a collected question
        signIn("17700000028")
        questionApi.saveSubmitFroAppPaperNoLogin(mapOf("paperId" to "1", "questionIds" to "101,102,103,104,105",
            "obQuestionRecord" to "101:A,102:A,104:A", "subCoruseId" to "1201")).blockingFirst()
        questionApi.saveQuestionCollectionNotLogin(CommonEncryptionUtils.getEncryptionMap(mapOf("paperId" to "1", "questionId" to "103:2", "subCourseId" to "1201"))).blockingFirst()
        val (_, bank) = questionBank("17700000028")
        // The totals follow the submission: 3 done, 2 wrong, and 1 / 3 = 33.3 accuracy.
        waitUntil { bank.findViewById<TextView>(Q.id.wrongNumTextView).text == "2" }
        assertEquals("3", bank.findViewById<TextView>(Q.id.questionNumTextView).text.toString())
        assertEquals("33.3", bank.findViewById<TextView>(Q.id.accuracyTextView).text.toString())

        openFirstOf(bank, Q.id.answerRecordTextView)
        val examType = started(ExamTypeActivity::class.java)
        // The answer record's row opens the type screen, titled with the paper's name.
        waitUntil { examType.findViewById<TextView>(Q.id.examTitleTextView).text == "2023年浙江专升本高等数学真题" }

        openFirstOf(bank, Q.id.wrongTextView)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val wrong = started(ExaminationActivity::class.java)
        // The wrong book holds the two wrong questions. Deleting the shown one leaves one id in
        // the server's list.
        assertEquals(2, wrong.pager.adapter!!.count)
        wrong.findViewById<View>(Q.id.shanchuTextView).performClick()
        waitUntil { wrongBook().single().questionWrongIds.split(",").size == 1 }

        openFirstOf(bank, Q.id.myCollectionTextView)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val collected = started(ExaminationActivity::class.java)
        // This is the one collected question, and deleting it empties the server's collections.
        assertEquals(1, collected.pager.adapter!!.count)
        collected.findViewById<View>(Q.id.shanchuTextView).performClick()
        waitUntil { collections().isEmpty() }
    }

    @Test
    fun aFailedCollectLeavesTheButtonForAnotherTry() {
        val (_, bank) = questionBank("17700000129")
        val exam = startPaper(bank, 0, timed = false).get()
        val collect = exam.findViewById<TextView>(Q.id.shouchangTextView)
        waitUntil { collect.text == "收藏" }
        val token = Zsb.token
        // With a token the server refuses, collecting must fail with a toast and leave the button
        // enabled.
        Zsb.token = "expired"
        collect.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "收藏失败" }
        assertTrue(collect.isEnabled)
        // Once the real token is back, the same button succeeds.
        Zsb.token = token
        collect.performClick()
        waitUntil { collect.text == "取消收藏" }
    }

    @Test
    fun aQuestionIsCollectedAndUncollectedInAnExamAndAnErrorCanBeReported() {
        val (_, bank) = questionBank("17700000128")
        val exam = startPaper(bank, 0, timed = false).get()
        val collect = exam.findViewById<TextView>(Q.id.shouchangTextView)
        waitUntil { collect.text == "收藏" }
        collect.performClick()
        waitUntil { collect.text == "取消收藏" }
        // The collected entry starts with question 101, the paper's first. Only the part before
        // the colon is checked.
        assertEquals("101", collections().single().questionWrongIds.substringBefore(":"))
        pump(1_000)
        collect.performClick()
        waitUntil { collect.text == "收藏" }
        assertTrue(collections().isEmpty())

        // The jiucuoTextView popup takes free text, and a toast confirms the submission.
        exam.findViewById<View>(Q.id.jiucuoTextView).performClick()
        exam.popupView<EditText>(Q.id.et_pop_error_and_suggestion_content)!!.setText("选项 C 的写法有误")
        exam.popupView<View>(Q.id.rtv_pop_error_and_suggestion_post)!!.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "提交成功，感谢您的反馈" }
    }
}
