package com.belvibex.eduol

import android.Manifest
import android.os.Looper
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
        ReplacementServer.start(0).also { System.setProperty("zsb.baseUrl", it.baseUrl()) }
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
