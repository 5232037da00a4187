package com.belvibex.eduol

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.eduol.ui.LaunchActivity
import com.belvibex.runtimelibrary.pop.Premission_Popup
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.userloginlibrary.R
import com.lxj.xpopup.XPopup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not part of the test run (see the pom): the README's start command. Starts the program from its
 * launcher against the replacement server, follows it through the screens a user reaches and
 * leaves a PNG of each under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramTour : AppTest() {

    private val dir = File("target/screens").apply { mkdirs() }
    private var count = 0

    @Test
    fun tour() {
        grantAppPermissions()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shot(launch, "launch")
        val phoneLogin = follow()
        shot(phoneLogin, "phone_login")
        val login = follow()
        shot(login, "login")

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
            if (type == 4) {
                // the login gate, over whatever screen is current
                LoginUtil.showLoginTip()
                waitUntil { web.window.decorView.findViewById<View>(com.belvibex.runtimelibrary.R.id.buttonTextView) != null }
                shot(web, "login_tip")
            }
        }

        ARouter.getInstance().build("/runtimelibrary/selectcityactivity").navigation()
        val city = follow()
        waitUntil { (city.findViewById<androidx.recyclerview.widget.RecyclerView>(com.belvibex.runtimelibrary.R.id.recyclerView).adapter?.itemCount ?: 0) > 2 }
        shot(city, "select_province")
        textViews(city.window.decorView).first { it.text == "浙江省" }.performClick()

        val phone = "13800000001"
        login.findViewById<EditText>(R.id.phoneNumEditText).setText(phone)
        login.findViewById<TextView>(R.id.countdowmCountDownTextView).performClick()
        waitUntil { TestServer.server.lastSmsCode(phone) != null }
        login.findViewById<EditText>(R.id.psdEditText).setText(TestServer.server.lastSmsCode(phone))
        login.findViewById<CheckBox>(R.id.selectCheckBox).isChecked = true
        shot(login, "login_filled")
        login.findViewById<TextView>(R.id.loginTextView).performClick()
        waitUntil { login.isFinishing }

        // the main screen the login opens, with its five tabs
        val main = follow()
        val tabs = listOf("home" to com.belvibex.eduol.R.id.homeTextView, "course" to com.belvibex.eduol.R.id.courseTextView,
            "community" to com.belvibex.eduol.R.id.communityView, "question_bank" to com.belvibex.eduol.R.id.questionTextView,
            "me" to com.belvibex.eduol.R.id.userTextView)
        for ((name, tab) in tabs) {
            main.findViewById<View>(tab).performClick()
            shot(main, "main_$name")
        }

        ARouter.getInstance().build("/runtimelibrary/selectcourseactivity").navigation()
        val course = follow()
        waitUntil { (course.findViewById<androidx.recyclerview.widget.RecyclerView>(com.belvibex.runtimelibrary.R.id.recyclerView).adapter?.itemCount ?: 0) > 0 }
        shot(course, "select_subject")
        println("screens: ${dir.absolutePath} ($count PNG files)")
    }

    /** Starts the activity the program asked for last, as the system would. */
    private fun follow(): Activity {
        var intent: Intent = shadowOf(app).nextStartedActivity
        while (true) intent = shadowOf(app).nextStartedActivity ?: break
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun shot(activity: Activity, name: String) {
        pump(800)
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(dir, "%02d_%s.png".format(++count, name)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
