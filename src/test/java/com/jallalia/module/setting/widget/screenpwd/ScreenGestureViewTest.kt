package com.jallalia.module.setting.widget.screenpwd

import android.app.Application
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import com.jallalia.module.setting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The gesture lock pad: each drawn path of dots gives its own password string. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenGestureViewTest {

    /** Draws through the centres of the dots [ids] in order and returns the password the pad reports. */
    private fun draw(pad: ScreenGestureView, vararg ids: Int): String {
        var input = ""
        pad.setGesturePwdListener(object : ScreenGestureView.GesturePwdListener {
            override fun onPwdDraw(pwd: Array<Any>, newSelectedItem: Int) {}
            override fun onPwdDrawStart() {}
            override fun onPwdInput(pwd: String) { input = pwd }
            override fun onPwdTooShort() {}
        })
        pad.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        for (id in ids) {
            val dot = pad.findViewById<View>(id)
            val x = (dot.left + dot.right) / 2f
            val y = (dot.top + dot.bottom) / 2f
            pad.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        pad.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0f, 0f, 0))
        return input
    }

    /** On a 4×4 pad, dots 1-2-3-4-5 and 12-3-4-5 give different passwords, and the first keeps its plain digits. */
    @Test
    fun twoDigitDotsDoNotRunIntoTheirNeighbours() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.itemCount, "4").build()
        val pad = ScreenGestureView(RuntimeEnvironment.getApplication(), attrs)
        pad.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY))
        pad.layout(0, 0, 400, 400)

        val plain = draw(pad, 1, 2, 3, 4, 5)
        val withTwelve = draw(pad, 12, 3, 4, 5)
        assertEquals("12345", plain)
        assertNotEquals(plain, withTwelve)
    }
}
