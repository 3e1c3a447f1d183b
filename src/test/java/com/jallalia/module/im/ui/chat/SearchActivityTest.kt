package com.jallalia.module.im.ui.chat

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.dratevel.calendar.verticalcalendar.view.MonthView
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.calendar.util.dp2px
import com.jallalia.testing.TestApp
import com.jallalia.utlis.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient
import java.util.Calendar

/** Typing a friend's name into the search screen shows the friend as a result row; the search bar shows no Account/Phone/Email choice there. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private val server = TestApp.server()

    @Test
    fun friendIsFoundByName() {
        val bob = StubClient(server, "13800000141").signIn("Bobby")
        bob.close()
        TestApp.signInWithBothSockets(server, "13800000140", "Finder", bob)

        val screen = Robolectric.buildActivity(SearchActivity::class.java, Intent().apply { extraType = "" }).setup().get()
        // the Account/Phone/Email choice belongs to the add-friend search only
        assertEquals(View.GONE, screen.requireViewById<CusActionSearchBar>(R.id.cusActionSearchBar).searchRadio.visibility)
        screen.requireViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.setText("Bob")
        TestApp.await(20) {
            TestApp.views(screen.window.decorView, R.id.ktv_name).any { (it as QDQQFaceView).text?.toString()?.trim() == "Bobby" }
        }
    }

    /**
     * By date (ChatSearchGroupByDateActivity): a group without messages shows today as its day with messages; a finger
     * lifted low in today's cell, within its drawn 37 dp under the month label band (36 dp and two margins of 4 dp),
     * opens the chat at that day.
     */
    @Test
    fun aTapLowInADayCellOpensTheChatAtThatDay() {
        TestApp.signInWithBothSockets(server, "13800000142", "Dater")
        val screen = Robolectric.buildActivity(ChatSearchGroupByDateActivity::class.java, Intent().apply { extraId = 42L }).setup().visible().get()
        var month: MonthView? = null
        TestApp.await { month = monthView(screen.window.decorView); month != null && month!!.width > 0 }
        val view = month!!
        val today = Calendar.getInstance()
        val cell = view.width / 7
        val x = cell * (today[Calendar.DAY_OF_WEEK] - Calendar.SUNDAY) + cell / 2f
        val y = screen.dp2px(36F) + 2 * screen.dp2px(4F) + screen.dp2px(37F) - 2f
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        val chat = shadowOf(screen).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat?.component?.className)
        val day = "${today[Calendar.YEAR]}-${today[Calendar.MONTH] + 1}-${today[Calendar.DAY_OF_MONTH]}"
        assertEquals(TimeUtils.string2Millis("$day 00:00:00"), chat!!.extraValue)
    }

    private fun monthView(root: View): MonthView? =
        root as? MonthView ?: (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { monthView(g.getChildAt(it)) } }
}
