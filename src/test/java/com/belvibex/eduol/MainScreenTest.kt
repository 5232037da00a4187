/*
 * Robolectric tests start the main screen from the launcher or the login screen, check its consent
 * popup and the update dialog served by TestServer, and move its pager with EventBus tab events.
 * Each test sets sign-in, consent and permission state through AppTest helpers first, then builds
 * activities and advances time with pump and waitUntil. The update tests depend on the server's
 * release version, so the test that lowers it restores "1.6.0" in a finally block for the other
 * tests.
 */
package com.belvibex.eduol

import android.content.Intent
import android.os.Environment
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.belvibex.eduol.ui.LaunchActivity
import com.belvibex.eduol.ui.main.MainActivity
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.event.GoMianActicityFragmentEvent
import com.belvibex.runtimelibrary.event.GoMyCourseFragmentEvent
import com.belvibex.userloginlibrary.ui.LoginActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The main screen from the start, its consent and tab switches; the update check. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {

    /**
     * setup() runs the whole create, start and resume sequence, so each call returns a new
     * MainActivity that is ready to use.
     */
    private fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun launchWithSavedSessionOpensMainWithItsFiveTabs() {
        signIn("13800000001")
        consentGiven()
        grantAppPermissions()
        // LaunchActivity is built only to see which activity it starts next.
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertEquals(MainActivity::class.java.name, lastStarted())

        val main = openMain()
        val tabs = listOf(com.belvibex.eduol.R.id.homeTextView, com.belvibex.eduol.R.id.courseTextView,
            com.belvibex.eduol.R.id.communityView, com.belvibex.eduol.R.id.questionTextView, com.belvibex.eduol.R.id.userTextView)
        // The expected labels are in the same order as the ids in tabs.
        assertEquals(listOf("首页", "课程", "问答", "题库", "我的"), tabs.map { main.findViewById<TextView>(it).text.toString() })
        val pager = main.findViewById<ViewPager>(com.belvibex.eduol.R.id.viewPager)
        assertEquals(5, pager.adapter!!.count)
        // Tapping the fifth label selects the last of the five pages, index 4.
        main.findViewById<TextView>(com.belvibex.eduol.R.id.userTextView).performClick()
        assertEquals(4, pager.currentItem)
    }

    @Test
    fun backOnTheLoginScreenOpensMainAsAGuest() {
        grantAppPermissions()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // No session is set up here, so leaving the login screen leads to main as a guest.
        login.onBackPressed()
        assertEquals(MainActivity::class.java.name, lastStarted())
    }

    @Test
    fun mainAsksForConsentOnceThenChecksForAnUpdate() {
        grantAppPermissions()
        val main = openMain()
        // Advances time so the popups the screen shows after it starts can appear.
        pump(2_500)
        // the invite activity the server has for the province comes up first
        assertNotNull(main.popupView(R.id.butInvite))
        main.popupView<TextView>(R.id.popup_tv_ok)!!.performClick()
        assertTrue(Zsb.savePRIVACY)
        assertTrue(Zsb.mainPermissions)
        waitUntil { main.popupView<TextView>(R.id.tvDownLoad) != null }
        assertEquals("1.6.0", main.popupView<TextView>(R.id.tvNameNum)!!.text.toString())

        // A second MainActivity, built after consent was saved, must not ask again.
        val again = openMain()
        pump(2_500)
        assertNull(again.popupView(R.id.popup_tv_ok))
    }

    @Test
    fun updateDownloadsTheServersFileAndHandsItToTheInstaller() {
        signIn("13800000001")
        consentGiven()
        grantAppPermissions()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val main = openMain()
        pump(2_500)
        waitUntil { main.popupView<TextView>(R.id.tvDownLoad) != null }
        main.popupView<TextView>(R.id.tvDownLoad)!!.performClick()

        var install: Intent? = null
        // Each poll takes the next started intent and keeps it only if it is ACTION_VIEW;
        // otherwise the earlier match is kept, so other activities started between polls do not
        // erase it.
        waitUntil { install = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } ?: install; install != null }
        assertTrue(install!!.data.toString().endsWith(".apk"))
    }

    @Test
    fun noUpdateIsOfferedForAVersionNotAboveTheApps() {
        signIn("13800000001")
        consentGiven()
        TestServer.server.releaseVersion(2, 15, "1.5.0")
        try {
            val main = openMain()
            pump(3_500)
            assertNull(main.popupView(R.id.tvDownLoad))
        } finally {
            // Restores the release that the other tests expect, whose name the consent test
            // checks.
            TestServer.server.releaseVersion(2, 16, "1.6.0")
        }
    }

    @Test
    fun tabSwitchEventsMoveThePager() {
        consentGiven()
        val main = openMain()
        val pager = main.findViewById<ViewPager>(com.belvibex.eduol.R.id.viewPager)
        // Each event is handled within the 300 ms pump. Event 3 gives page 2, the course event
        // gives page 1 and event 4 gives page 3.
        EventBus.getDefault().post(GoMianActicityFragmentEvent(3))
        pump(300)
        assertEquals(2, pager.currentItem)
        EventBus.getDefault().post(GoMyCourseFragmentEvent())
        pump(300)
        assertEquals(1, pager.currentItem)
        EventBus.getDefault().post(GoMianActicityFragmentEvent(4))
        pump(300)
        assertEquals(3, pager.currentItem)
        assertFalse(main.isFinishing)
    }
}
