/*
 * Drives SelectCityActivity and SelectCourseActivity against the replacement server, clicks a row
 * found by its text, and then checks what Zsb holds and that the screen finishes. Each test waits
 * for the server's rows, then measures and lays out the RecyclerView by hand, because Robolectric
 * gives it no real window and no rows would be bound without that.
 */
package com.belvibex.eduol

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.ui.selectareaorcourse.SelectCityActivity
import com.belvibex.runtimelibrary.ui.selectareaorcourse.SelectCourseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The province and the exam subject come from the server and the choice is saved. */
@RunWith(RobolectricTestRunner::class)
class SelectProvinceAndSubjectTest : AppTest() {

    @Test
    fun choosingAProvinceSavesItWithItsFirstSubject() {
        grantAppPermissions()
        val activity = Robolectric.buildActivity(SelectCityActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The rows arrive from the server on an io thread, so the looper is pumped until the
        // adapter holds more than two of them.
        waitUntil { list.adapter!!.itemCount > 2 }
        list.measure(0, 0)
        // The tall layout binds many rows at once, so the TextView walk can reach 浙江省 without
        // scrolling.
        list.layout(0, 0, 480, 4000)

        val zhejiang = textViews(list).first { it.text == "浙江省" }
        zhejiang.performClick()

        // Picking the province must store its id and name together with the subject 1201 高等数学,
        // then close the screen.
        assertEquals(12, Zsb.cityId)
        assertEquals("浙江省", Zsb.cityName)
        assertEquals("1201", Zsb.courseId)
        assertEquals("高等数学", Zsb.courseName)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun choosingASubjectOfTheSavedProvinceSavesIt() {
        // SelectCourseActivity lists the subjects of the saved province, so cityId is set before
        // the screen is built. cityName is not set here, yet 浙江省 is expected afterwards.
        Zsb.cityId = 12
        val activity = Robolectric.buildActivity(SelectCourseActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount > 0 }
        list.measure(0, 0)
        list.layout(0, 0, 480, 2000)

        textViews(list).first { it.text == "大学英语" }.performClick()

        assertEquals("1202", Zsb.courseId)
        assertEquals("大学英语", Zsb.courseName)
        assertEquals("浙江省", Zsb.cityName)
        assertTrue(activity.isFinishing)
    }

    /**
     * Depth-first walk in child order, so first() picks the earliest matching row.
     */
    private fun textViews(view: android.view.View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
