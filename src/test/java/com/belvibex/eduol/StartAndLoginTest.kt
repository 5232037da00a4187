/*
 * Exercises the app's entry and login screens against the replacement server. Covered here are the
 * launch route for a fresh install, SMS login with a code read back from the server, refusal of a
 * missing or wrong code, the fallback from one-key login to SMS login, and the privacy consent
 * followed by the login gate. The shared helpers grant permissions, open LoginActivity, accept the
 * consent popup, and request a code, waiting until the server has issued a new one. Clicks then
 * drive the real views, and the outcome is read from Zsb, the latest toast, or the intents the app
 * started.
 */
package com.belvibex.eduol

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.belvibex.eduol.ui.LaunchActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.pop.Premission_Popup
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.userloginlibrary.R
import com.belvibex.userloginlibrary.ui.LoginActivity
import com.belvibex.userloginlibrary.ui.PhoneLoginActivity
import com.lxj.xpopup.XPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The launch, SMS login, one-key login, the privacy consent and the login gate. */
@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest : AppTest() {

    @Test
    fun launchWithoutSessionRoutesToPhoneLoginAndFinishes() {
        grantAppPermissions()
        // setup runs the whole lifecycle. With no saved session, because AppTest clears Zsb after
        // each test, the launch must hand over to PhoneLoginActivity and finish.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

        assertEquals(PhoneLoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(launch.isFinishing)
    }

    @Test
    fun smsCodeFromServerLogsInAndSavesSession() {
        val phone = "13812340001"
        val login = openLoginAndRequestCode(phone)
        // Enters the code the server issued and ticks the agreement box. The login must then
        // finish the screen and leave a token, the phone and a user id in Zsb.
        login.findViewById<EditText>(R.id.psdEditText).setText(TestServer.server.lastSmsCode(phone))
        login.findViewById<CheckBox>(R.id.selectCheckBox).isChecked = true
        login.findViewById<TextView>(R.id.loginTextView).performClick()

        waitUntil { login.isFinishing }
        assertNotEquals("-1", Zsb.token)
        assertEquals(phone, Zsb.phoneNum)
        assertNotEquals("-1", Zsb.uersId)
        assertTrue(Zsb.isLogin())
    }

    @Test
    fun wrongOrMissingCodeIsRefusedWithTheAppsMessage() {
        val login = openLoginAndRequestCode("13812340002")
        login.findViewById<CheckBox>(R.id.selectCheckBox).isChecked = true
        val code = login.findViewById<EditText>(R.id.psdEditText)
        val loginButton = login.findViewById<TextView>(R.id.loginTextView)

        // With the code field still empty, the click must produce the 请输入验证码 toast.
        loginButton.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入验证码" }

        // Uses whichever of 000000 and 111111 differs from the issued code, so the wrong code can
        // never match by chance. The server's 验证码错误 message must reach the toast while the session
        // stays empty and the screen stays open.
        code.setText(if (TestServer.server.lastSmsCode("13812340002") == "000000") "111111" else "000000")
        loginButton.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertEquals("-1", Zsb.token)
        assertTrue(!login.isFinishing)
    }

    @Test
    fun oneKeyLoginWithoutCarrierServiceGoesOnToSmsLogin() {
        grantAppPermissions()
        // The one-key login screen is expected to finish on its own and start LoginActivity.
        val phoneLogin = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()

        waitUntil { phoneLogin.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun agreeingToPrivacyStartsTheSdksAndTheLoginGateOpensLogin() {
        grantAppPermissions()
        // Accepting the popup must record savePRIVACY.
        agreeToPrivacy(Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get())
        assertTrue(Zsb.savePRIVACY)

        // the SDK setup tracks the current screen from now on, which the login gate shows over
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The gate's popup is shown over the current activity, so Zsb must report LoginActivity as
        // current.
        assertEquals(screen, Zsb.getCurrentActivity())
        // Drains the started intents, so that the final assertion sees only the one started by the
        // gate's button.
        while (shadowOf(app).nextStartedActivity != null) Unit
        LoginUtil.showLoginTip()
        waitUntil { screen.window.decorView.findViewById<TextView>(com.belvibex.runtimelibrary.R.id.buttonTextView) != null }
        screen.window.decorView.findViewById<TextView>(com.belvibex.runtimelibrary.R.id.buttonTextView).performClick()

        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** The privacy consent the app asks for (Premission_Popup); the SDKs the login sends with start on it. */
    private fun agreeToPrivacy(activity: Activity) {
        // The listener is empty, so only what the popup itself does on its OK button is exercised.
        // The wait is needed because the popup's views are attached only after the looper runs.
        XPopup.Builder(activity).asCustom(Premission_Popup(activity, object : Premission_Popup.OnClickListener {
            override fun premissionOk() {}
        })).show()
        waitUntil { activity.window.decorView.findViewById<TextView>(com.belvibex.runtimelibrary.R.id.popup_tv_ok) != null }
        activity.window.decorView.findViewById<TextView>(com.belvibex.runtimelibrary.R.id.popup_tv_ok).performClick()
    }

    /**
     * Remembers the phone's last code before clicking the countdown view, then waits for a
     * different non-null code, so an older code for the same phone cannot end the wait early.
     */
    private fun openLoginAndRequestCode(phone: String): LoginActivity {
        grantAppPermissions()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        agreeToPrivacy(login)
        val before = TestServer.server.lastSmsCode(phone)
        login.findViewById<EditText>(R.id.phoneNumEditText).setText(phone)
        login.findViewById<TextView>(R.id.countdowmCountDownTextView).performClick()
        waitUntil { TestServer.server.lastSmsCode(phone).let { it != null && it != before } }
        return login
    }
}
