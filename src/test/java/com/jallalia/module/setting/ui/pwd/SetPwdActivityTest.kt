/*
 * Signs in a user with no stored password and types the same new password into both fields,
 * letting the main looper run 400 ms after each. It checks the button is enabled, taps it, then
 * waits for the screen to finish and reads the stored hash from server.state.
 */
package com.jallalia.module.setting.ui.pwd

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.jallalia.module.setting.R
import com.jallalia.testing.TestApp
import com.jallalia.utlis.EncryptUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A user without a password sets one (typed twice): user/setPwd stores its MD5 and the screen closes. */
@RunWith(RobolectricTestRunner::class)
class SetPwdActivityTest {

    private val server = TestApp.server()

    @Test
    fun firstPasswordIsStored() {
        val me = TestApp.signIn(server, "13800000026", "NoPwd")
        val activity = Robolectric.buildActivity(SetPwdActivity::class.java).setup().get()
        // Each field gets focus before its text, so any focus-driven checks see the entry as a
        // user would type it.
        for (id in listOf(R.id.et_pwd2, R.id.et_pwd3)) {
            activity.requireViewById<EditText>(id).apply { requestFocus(); setText("firstpass1") }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        }
        val button = activity.requireViewById<TextView>(R.id.bt_login)
        // The button is expected to be enabled only once both entries are present and equal.
        assertTrue(button.isEnabled)
        TestApp.tap(button)
        TestApp.await { activity.isFinishing }
        // The stored value is lowercase MD5 hex of "firstpass1".
        assertEquals(EncryptUtils.encryptMD5ToString("firstpass1").lowercase(), server.state.users[me.userId]!!.passwordMd5)
    }
}
