package com.jallalia.module.setting.ui.safe

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.setting.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubSafeClass
import stubserver.StubSafeLesson

/** The safety lessons list the classes the server keeps (/index/safe_class); a class opens its lessons (/index/safe_class_content); withdrawn ones stay hidden. */
@RunWith(RobolectricTestRunner::class)
class SafeClassActivityTest {

    private val server = TestApp.server()

    /** Lays a list out on a tall screen, so that all of its rows are bound (the small test screen leaves it no room). */
    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
    }

    @Test
    fun classesAndTheirLessonsListed() {
        TestApp.signIn(server, "13929290001", "Learner")
        TestApp.connectLs()
        val misc = server.rpc.misc
        synchronized(server.state) {
            misc.safeClasses.add(StubSafeClass(29, "Withdrawn class", "", 9, status = 0))
            misc.safeLessons.add(StubSafeLesson(2901, 1, "Withdrawn lesson", "<p>old</p>", status = 0))
        }

        val classes = Robolectric.buildActivity(SafeClassActivity::class.java).setup().get()
        // the loading view stands in the list's place until the classes come
        TestApp.await { classes.findViewById<RecyclerView>(R.id.rv_class)?.adapter?.itemCount == 2 }
        val grid = classes.requireViewById<RecyclerView>(R.id.rv_class)
        layOut(grid)
        assertEquals(listOf("Fraud", "Account"), (0 until 2).map { grid.getChildAt(it).requireViewById<TextView>(R.id.tv_class).text.toString() })

        grid.getChildAt(0).performClick()
        val opened = shadowOf(classes).nextStartedActivity
        assertEquals(SafeClassChildActivity::class.java.name, opened.component?.className)
        val lessons = Robolectric.buildActivity(SafeClassChildActivity::class.java, opened).setup().get()
        TestApp.await { lessons.findViewById<RecyclerView>(R.id.rv_class)?.adapter?.itemCount == 2 }
        val list = lessons.requireViewById<RecyclerView>(R.id.rv_class)
        layOut(list)
        assertEquals(
            listOf("Never pay someone you only know online", "Fake customer service"),
            (0 until 2).map { list.getChildAt(it).requireViewById<CusUserItem>(R.id.cusItem).getField() },
        )
    }
}
