package com.jallalia.lib.widget.pwd

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The ring password field: it takes no more characters than it draws rings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DotNumPwdViewTest {

    /** After setMaxLength(4), a six-digit text is cut to the four digits the rings show. */
    @Test
    fun setMaxLengthCapsTheTextAtTheNewLength() {
        val field = DotNumPwdView(RuntimeEnvironment.getApplication())
        field.setMaxLength(4)
        field.setText("123456")
        assertEquals("1234", field.text.toString())
    }
}
