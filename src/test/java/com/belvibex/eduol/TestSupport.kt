package com.belvibex.eduol

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.eduol.ui.main.MainActivity
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.SDKUtils
import com.belvibex.userloginlibrary.api.UserLoginApi
import com.liulishuo.filedownloader.services.FileDownloadService
import md5.CommonEncryptionUtils
import io.reactivex.plugins.RxJavaPlugins
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseApplication
import com.belvibex.runtimelibrary.Zsb
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubserver.ReplacementServer

/**
 * The replacement server, one per test sandbox on a free localhost port. The app reads its base
 * URL from the zsb.baseUrl setting when Zsb is first loaded, so it starts before any Application
 * (a @BeforeClass of AppTest).
 */
object TestServer {
    val server: ReplacementServer by lazy {
        ReplacementServer.start(0).also {
            System.setProperty("zsb.baseUrl", it.baseUrl())
            System.setProperty("zsb.liveLoginUrl", it.liveLoginUrl())
            System.setProperty("zsb.feedbackUrl", it.feedbackUrl())
        }
    }
}

/**
 * Base of the tests that start the app. ARouter keeps static state (hasInit, the Application,
 * the route warehouse) while Robolectric makes a new Application for each test: it is reset
 * after each test.
 */
abstract class AppTest {
    @get:Rule
    val arouterReset = object : ExternalResource() {
        override fun after() {
            ARouter.openDebug()   // destroy() only works in debug mode
            ARouter.getInstance().destroy()
            // Zsb keeps what it read in static fields: start the next test as a fresh install
            Zsb.userExit()
            Zsb.cityId = -1
            Zsb.cityName = "定位失败"
            Zsb.courseId = "-1"
            Zsb.courseName = "-1"
        }
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.server
        }
    }
}

val app: BaseApplication get() = RuntimeEnvironment.getApplication() as BaseApplication

/** What the permission dialogs would give when the user allows everything the app asks. */
fun grantAppPermissions() {
    shadowOf(app).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION
    )
}

/** Signs in with an SMS code from the server and keeps the session as LoginActivity does. */
fun signIn(phone: String) {
    val api = ServiceCreator.create(UserLoginApi::class.java)
    api.sendAppCheckCodeNoLogin(CommonEncryptionUtils.getEncryptionMap(mapOf("phone" to phone))).blockingFirst()
    val code = TestServer.server.lastSmsCode(phone)
    val user = api.appCheckCodeNoLogin(CommonEncryptionUtils.getEncryptionMap(mapOf("phone" to phone, "checkSms" to code)))
        .blockingFirst().V
    Zsb.token = user.token
    Zsb.phoneNum = user.phone
    Zsb.courseScore = user.credits
    Zsb.uersId = user.id.toString()
}

/** The main screen as a start with the saved session of [phone] (a guest when null) and the consent given. */
fun openMain(phone: String?): MainActivity = mainScreen(phone).get()

/** The main screen as openMain starts it, with its controller to take it through its lifecycle. */
fun mainScreen(phone: String?): ActivityController<MainActivity> {
    if (phone != null) signIn(phone)
    consentGiven()
    grantAppPermissions()
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

/**
 * What the request replies of [owner] (its nested classes included) threw on the main thread while
 * [block] ran; RxJava hands such throws to its error handler, on a device the app's crash.
 */
fun repliesThrownIn(owner: Class<*>, block: () -> Unit): List<Throwable> {
    val thrown = mutableListOf<Throwable>()
    RxJavaPlugins.setErrorHandler { thrown += it }
    try {
        block()
    } finally {
        RxJavaPlugins.setErrorHandler(null)
    }
    return thrown.filter { error -> error.stackTrace.any { it.className.startsWith(owner.name) } }
}

inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
    supportFragmentManager.fragments.filterIsInstance<T>().first()

/** The row at [position], scrolled into view. */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
    layout(0, 0, 720, 1280)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Waits for the app to ask for [cls] and starts it with the app's intent, as the system would. */
fun <T : Activity> started(cls: Class<T>): T {
    var intent: Intent? = null
    waitUntil { intent = shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name } ?: intent; intent != null }
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/**
 * FileDownloader's own download service, bound as the system binds it (Robolectric binds no service by itself).
 * FileDownloader keeps its connection in statics that outlive the test's app: one test of the run downloads.
 */
fun downloadServiceBound() {
    val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, FileDownloadService.SeparateProcessService::class.java), service.onBind(Intent()))
}

/** The consent the app asks for, already given on an earlier start (the SDKs are set up at start). */
fun consentGiven() {
    Zsb.savePRIVACY = true
    Zsb.mainPermissions = true
    SDKUtils.initSdk()
}

/** Lets the main looper run for [ms] of real time, with the clock moving on as well. */
fun pump(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** A view of a popup shown over the activity's window, or null. */
fun <T : View> Activity.popupView(id: Int): T? = window.decorView.findViewById(id)

/** Every TextView under [view]. */
fun textViews(view: View): List<TextView> = when (view) {
    is TextView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
    else -> emptyList()
}

/** The class name of the last activity the app asked to start (earlier requests are dropped). */
fun lastStarted(): String? {
    var name: String? = null
    while (true) name = shadowOf(app).nextStartedActivity?.component?.className ?: return name
}

/** Runs the main looper until [done] holds (network answers arrive from Rx io threads). */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}
