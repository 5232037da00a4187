/*
 * Walks through the program by hand: it starts at LaunchActivity, builds each activity the program
 * asks to start and saves every screen as a numbered PNG. Control passes through follow(), which
 * empties Robolectric's queue of started intents and builds the last one, and through
 * shot/shotView, which lay the window out at 720x1280 and write the file under a running counter.
 * Login uses the SMS code the test server recorded. The later sections fetch data with
 * blockingFirst from services made by ServiceCreator and pass it as extras on ARouter routes. The
 * steps must run in order, because each follow() needs the step before it to have started an
 * activity.
 */
package com.belvibex.eduol

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.eduol.ui.LaunchActivity
import com.belvibex.runtimelibrary.pop.Premission_Popup
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.userloginlibrary.R
import com.lxj.xpopup.XPopup
import md5.CommonEncryptionUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Not part of the test run (see the pom): the README's start command. Starts the program from its
 * launcher against the replacement server, follows it through the screens a user reaches and
 * leaves a PNG of each under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramTour : AppTest() {

    /**
     * Resolved against the working directory and created when the class is built. Files with the
     * same name are overwritten.
     */
    private val dir = File("target/screens").apply { mkdirs() }
    /**
     * Incremented before each write, so names start at 01. The total is printed at the end.
     */
    private var count = 0

    @Test
    fun tour() {
        grantAppPermissions()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shot(launch, "launch")
        // Each follow() builds the screen that the one before it started.
        val phoneLogin = follow()
        shot(phoneLogin, "phone_login")
        val login = follow()
        shot(login, "login")

        // Shows the consent popup by hand with an empty listener so it can be shot, then taps OK
        // to close it.
        XPopup.Builder(login).asCustom(Premission_Popup(login, object : Premission_Popup.OnClickListener {
            override fun premissionOk() {}
        })).show()
        waitUntil { login.window.decorView.findViewById<View>(com.belvibex.runtimelibrary.R.id.popup_tv_ok) != null }
        shot(login, "privacy_consent")
        login.window.decorView.findViewById<View>(com.belvibex.runtimelibrary.R.id.popup_tv_ok).performClick()

        for (type in listOf(3, 2, 4)) {
            ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", type).navigation()
            val web = follow()
            shot(web, "web_type_$type")
            // After type 4 is shown, the login tip is drawn over that web screen and shot as well.
            if (type == 4) {
                // the login gate, over whatever screen is current
                LoginUtil.showLoginTip()
                waitUntil { web.window.decorView.findViewById<View>(com.belvibex.runtimelibrary.R.id.buttonTextView) != null }
                shot(web, "login_tip")
            }
        }

        ARouter.getInstance().build("/runtimelibrary/selectcityactivity").navigation()
        val city = follow()
        // The list comes from the server, so the shot waits until it has more than two rows.
        waitUntil { (city.findViewById<androidx.recyclerview.widget.RecyclerView>(com.belvibex.runtimelibrary.R.id.recyclerView).adapter?.itemCount ?: 0) > 2 }
        shot(city, "select_province")
        textViews(city.window.decorView).first { it.text == "浙江省" }.performClick()

        val phone = "13800000001"
        login.findViewById<EditText>(R.id.phoneNumEditText).setText(phone)
        // Asks for an SMS code, then reads the code the test server issued for this number into
        // the password field.
        login.findViewById<TextView>(R.id.countdowmCountDownTextView).performClick()
        waitUntil { TestServer.server.lastSmsCode(phone) != null }
        login.findViewById<EditText>(R.id.psdEditText).setText(TestServer.server.lastSmsCode(phone))
        login.findViewById<CheckBox>(R.id.selectCheckBox).isChecked = true
        shot(login, "login_filled")
        login.findViewById<TextView>(R.id.loginTextView).performClick()
        // A finished login screen means the login went through and started the next activity.
        waitUntil { login.isFinishing }

        // the main screen the login opens, with its five tabs
        val main = follow()
        val tabs = listOf("home" to com.belvibex.eduol.R.id.homeTextView, "course" to com.belvibex.eduol.R.id.courseTextView,
            "community" to com.belvibex.eduol.R.id.communityView, "question_bank" to com.belvibex.eduol.R.id.questionTextView,
            "me" to com.belvibex.eduol.R.id.userTextView)
        // Each tab is tapped and then shot, giving main_home through main_me.
        for ((name, tab) in tabs) {
            main.findViewById<View>(tab).performClick()
            shot(main, "main_$name")
        }

        homeAndCommunity()
        coursesAndQuestionBank()
        userCentreAndSearch()

        ARouter.getInstance().build("/runtimelibrary/selectcourseactivity").navigation()
        val course = follow()
        waitUntil { (course.findViewById<androidx.recyclerview.widget.RecyclerView>(com.belvibex.runtimelibrary.R.id.recyclerView).adapter?.itemCount ?: 0) > 0 }
        shot(course, "select_subject")
        println("screens: ${dir.absolutePath} ($count PNG files)")
    }

    /**
     * A getter, so each use creates a new HomeApi.
     */
    private val home get() = ServiceCreator.create(HomeApi::class.java)

    /**
     * Puts the pairs into a map and passes it through getEncryptionMap; the result is used as the
     * parameter map for the API calls below.
     */
    private fun signed(vararg pairs: Pair<String, Any>) = CommonEncryptionUtils.getEncryptionMap(mapOf(*pairs))

    /** Opens a route as the screens do and leaves a PNG of the screen it starts. */
    private fun open(name: String, path: String, extras: Postcard.() -> Unit = {}): Activity {
        // extras runs on the Postcard before navigation, so calls such as withInt become intent
        // extras of the activity that follow() builds.
        ARouter.getInstance().build(path).apply(extras).navigation()
        return follow().also { shot(it, name) }
    }

    /** Taps the view and leaves a PNG of the popup or dialog it brings up over the screen. */
    private fun tapAndShoot(screen: Activity, view: View, name: String) {
        view.performClick()
        // Gives the popup time to appear before the check.
        pump(500)
        val dialog = ShadowDialog.getLatestDialog()
        // A showing dialog has its own window, so its decor view is drawn alone and then dismissed
        // so it does not cover later shots. Otherwise the activity window is shot, which includes
        // anything drawn inside it.
        if (dialog != null && dialog.isShowing) {
            dialog.window!!.decorView.let { shotView(it, name) }
            dialog.dismiss()
        } else {
            shot(screen, name)
        }
    }

    private fun homeAndCommunity() {
        // Takes the first article that has comments, so the comment list below gets rows.
        val news = home.getNews(signed("page" to 1, "provinceId" to 12, "rows" to 100)).blockingFirst().V.list.first { it.commentNum > 0 }
        val article = open("news_article", "/communitylibrary/homewebdetailactivity") {
            withInt("type", 1).withSerializable("consultData", news)
        }
        tapAndShoot(article, article.findViewById(com.belvibex.communitylibrary.R.id.shareTextView), "share_menu")
        val comments = article.findViewById<RecyclerView>(com.belvibex.communitylibrary.R.id.commentRecycleView)
        waitUntil { (comments.adapter?.itemCount ?: 0) > 0 }
        // Opens the reply thread of the first comment before the shot.
        comments.row(0).findViewById<View>(com.belvibex.communitylibrary.R.id.replyTextView).performClick()
        shot(article, "comment_thread")
        // Items fetched from the server are passed as serializable extras under the keys each
        // route is given here.
        val question = home.getProblems(signed("page" to 1, "provinceId" to 12, "rows" to 3)).blockingFirst().V.list[0]
        open("question_detail", "/communitylibrary/homedetailactivity") { withInt("type", 2).withSerializable("questionData", question) }
        val post = home.selectArticle(true, 12, 1, 10).blockingFirst().V.list[0]
        open("post_detail", "/communitylibrary/homedetailactivity") { withInt("type", 3).withSerializable("communityListItemDataBean", post) }
        val major = home.getSubclassList().blockingFirst().V[0]
        open("major_list", "/communitylibrary/majorlistactivity") { withInt("type", 2).withInt("home", 1).withSerializable("hotmajorInfo", major) }
        val majorInfo = home.getMajorList(12).blockingFirst().V.list[0]
        open("major_detail", "/communitylibrary/majordetailactivity") { withInt("type", 2).withSerializable("majorInfo", majorInfo) }
        open("college_list", "/communitylibrary/schoollistactivity") { withInt("type", 1) }
        val college = home.getCollegeList(12, 1, 4).blockingFirst().V.list[0]
        open("college_detail", "/communitylibrary/schoolormajordetailactivity") { withInt("type", 1).withSerializable("collegeInfo", college) }
        open("live_replays", "/communitylibrary/homelivemoreactivity")
        open("post_editor", "/communitylibrary/issueactivity")
        open("topics", "/communitylibrary/topicactivity")
        open("report", "/communitylibrary/tipoffactivity") { withInt("articleId", post.id).withInt("commentarticleType", 1) }
    }

    private fun coursesAndQuestionBank() {
        // course is reused for the pay screen and for the catalog request below.
        val course = ServiceCreator.create(Api::class.java).getCourseList(12).blockingFirst().V[0]
        open("course_detail", "/questionlibrary/coursedetailactivitynew") { withSerializable("selectCourseCourse", course) }
        open("pay", "/questionlibrary/payactivity") { withSerializable("selectCourseNew", course) }
        open("orders", "/userlibrary/mineorderactivity")
        open("exchange_centre", "/userlibrary/exchangecenteractivity") { withInt("totleCredit", 0) }
        open("pay_result", "/questionlibrary/paydetailactivity") { withInt("type", 2) }
        val questions = ServiceCreator.create(QuestionApi::class.java)
        val mine = questions.getUserCourse_course().blockingFirst().V[0]
        open("my_course_video", "/questionlibrary/coursevideodetailactivity") { withSerializable("myCourseDataBean", mine) }
        // The first catalog lesson supplies the video URL and title for both players.
        val lesson = questions.getCatalogVideo(signed("itemId" to course.id)).blockingFirst().V[0]
        open("lesson_player", "/questionlibrary/selecoursevideoplay") { withSerializable("courseData", lesson).withString("url", lesson.videoUrl) }
        open("replay_player", "/runtimelibrary/simpleplayeractivity") { withString("url", lesson.videoUrl).withString("title", lesson.videoTitle) }
        open("video_cache", "/runtimelibrary/videocacheactivity")
        downloadServiceBound()
        open("video_downloads", "/runtimelibrary/videocacheprogressactivity")

        // a past paper: its page, the timed exam, the answer sheet, handed in, the result
        val papers = open("past_papers", "/questionlibrary/questionlistsactivity") { withInt("type", 4) }
        val list = papers.findViewById<RecyclerView>(com.belvibex.questionlibrary.R.id.questionAboutRecyclerView)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Starts the first paper. The exam-type screen is waited on until its time text is filled.
        list.row(0).findViewById<View>(com.belvibex.questionlibrary.R.id.startTextView).performClick()
        val examType = follow()
        waitUntil { examType.findViewById<TextView>(com.belvibex.questionlibrary.R.id.examTimeTextView).text.isNotEmpty() }
        shot(examType, "exam_type")
        examType.findViewById<View>(com.belvibex.questionlibrary.R.id.simulateExamTextView).performClick()
        // The exam activity is started later, so the code waits until an intent is queued before
        // following it.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val exam = follow()
        shot(exam, "exam")
        // the first question answered
        val pager = exam.findViewById<androidx.viewpager.widget.ViewPager>(com.belvibex.questionlibrary.R.id.viewPager)
        (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(0).requireView()
            .findViewById<RecyclerView>(com.belvibex.questionlibrary.R.id.rv_single_choice).row(2).performClick()
        exam.findViewById<View>(com.belvibex.questionlibrary.R.id.datikaTextView).performClick()
        shot(exam, "answer_sheet")
        // The answer-sheet popup lives in the decor view. Handing in brings up the exit
        // confirmation, and confirming that starts the result screen.
        exam.window.decorView.findViewById<View>(com.belvibex.questionlibrary.R.id.tv_pop_answer_sheet_post).performClick()
        shot(exam, "hand_in")
        exam.window.decorView.findViewById<View>(com.belvibex.questionlibrary.R.id.rtv_pop_exit_examination_exit).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        shot(follow(), "exam_result")

        // The same list route is opened with types 1, 3 and 2, each saved under its own name.
        for ((type, name) in listOf(1 to "collected_questions", 3 to "wrong_book", 2 to "answer_records")) {
            open(name, "/questionlibrary/questionlistsactivity") { withInt("type", type) }
        }
    }

    private fun userCentreAndSearch() {
        open("settings", "/userlibrary/settingactivity")
        open("about", "/userlibrary/aboutactivity")
        open("account_cancel", "/userlibrary/writeoffactivity")
        open("change_phone", "/userlibrary/accountsafeactivity") { withInt("type", 2) }
        open("follows", "/userlibrary/followorfollwersactivity") { withInt("type", 1) }
        open("fans", "/userlibrary/followorfollwersactivity") { withInt("type", 2) }
        open("my_posts", "/userlibrary/draftactivitynew")
        open("drafts", "/userlibrary/draftactivity") { withInt("type", 5) }
        open("tasks", "/userlibrary/taskactivitynew")
        open("task_rules", "/userlibrary/taskstateactivity") { withInt("type", 1) }
        open("credit_ledger", "/userlibrary/creditssubsidiaryactivity")
        open("profile", "/userlibrary/userinfoactivity")
        open("feedback", "/userlibrary/feedbackactivity")
        open("picture_picker", "/runtimelibrary/pictureorvideoactivity") { withInt("type", 1).withInt("maxSelect", 9) }
        open("search", "/applibrary/searchactivity")
        open("search_results", "/applibrary/seachresultactivity") { withString("searchContent", "高数") }
    }

    /** Starts the activity the program asked for last, as the system would. */
    private fun follow(): Activity {
        // The first intent is assigned to a non-null Intent, so this fails if nothing was started.
        // The loop then keeps only the last intent and discards the earlier ones.
        var intent: Intent = shadowOf(app).nextStartedActivity
        while (true) intent = shadowOf(app).nextStartedActivity ?: break
        // Builds the activity named by the intent's component, using the same intent so it
        // receives the extras.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun shot(activity: Activity, name: String) = shotView(activity.window.decorView, name)

    private fun shotView(root: View, name: String) {
        // Lets pending work settle first. The view is then measured and laid out at exactly
        // 720x1280, so every PNG has the same size whatever the test window is.
        pump(800)
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // For example, the seventh shot named login becomes 07_login.png. The quality value 100
        // has no effect for lossless PNG.
        File(dir, "%02d_%s.png".format(++count, name)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
