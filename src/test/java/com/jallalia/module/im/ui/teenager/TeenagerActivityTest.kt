package com.jallalia.module.im.ui.teenager

import android.widget.EditText
import android.widget.TextView
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J27: turning teenager mode on asks for a four-digit password twice; a different second entry is refused. */
@RunWith(RobolectricTestRunner::class)
class TeenagerActivityTest {

    @Test
    fun secondPasswordMustMatchFirst() {
        val activity = Robolectric.buildActivity(TeenagerActivity::class.java).setup().get()
        TestApp.await { activity.findViewById<TextView>(R.id.homeTvSetting) != null }
        TestApp.tap(activity.requireViewById(R.id.homeTvSetting))
        TestApp.await { activity.findViewById<EditText>(R.id.homeSedCode) != null }
        val code = activity.requireViewById<EditText>(R.id.homeSedCode)
        val subtitle = activity.requireViewById<TextView>(R.id.homeTvSubtitle)
        assertEquals(activity.getString(R.string.im_set_independent_password), activity.requireViewById<TextView>(R.id.homeTvTitle).text)
        code.setText("1234")
        assertEquals(activity.getString(R.string.im_please_check_again_independent_password), subtitle.text)
        code.setText("5678")
        assertEquals(activity.getString(R.string.im_twice_input_password_nn_same), ShadowToast.getTextOfLatestToast())
        assertEquals("", code.text.toString())
    }
}
