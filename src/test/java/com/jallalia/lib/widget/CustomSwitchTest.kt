/*
 * The test measures a CustomSwitch with a 30 by 30 thumb against a loose width and an exact
 * height. It checks that the width comes from the switch itself, while the height keeps the exact
 * value.
 */
package com.jallalia.lib.widget

import android.app.Application
import android.graphics.drawable.GradientDrawable
import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The switch of the settings rows: its size follows the thumb. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomSwitchTest {

    @Test
    fun wrapWidthWithFixedHeightTakesTheSwitchWidth() {
        val switch = CustomSwitch(RuntimeEnvironment.getApplication())
        switch.thumb = GradientDrawable().apply { setSize(30, 30) }
        // The width may go up to 1000 (AT_MOST), while the height must be exactly 40.
        switch.measure(
            MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY)
        )
        // 60 is far below the 1000 allowed, so the switch did not simply fill the limit.
        assertEquals(60, switch.measuredWidth)
        // The height is the exact 40, not the thumb's 30.
        assertEquals(40, switch.measuredHeight)
    }
}
