/*
 * Plants a known old password hash, then fills the three fields of the change-password screen
 * through a helper that lets the main looper run after each entry. A mismatched confirmation keeps
 * the button disabled and shows the error text. A matching one enables the button, and tapping it
 * stores the new hash on the server and finishes the screen.
 */
package com.jallalia.module.setting.ui.pwd

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.jallalia.module.setting.R
import com.jallalia.testing.TestApp
import com.jallalia.utlis.EncryptUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Changing the password: 8-16 characters, typed twice alike, then user/updatePwd and the screen closes. */
@RunWith(RobolectricTestRunner::class)
class ModifyPwdActivityTest {

    private val server = TestApp.server()

    @Test
    fun mismatchKeepsButtonOffThenNewPasswordIsSaved() {
        val me = TestApp.signIn(server, "13800000025", "Pwd")
        // The hash is written under the state's lock, because the server thread reads it when it
        // checks the old password.
        synchronized(server.state) { server.state.users[me.userId]!!.passwordMd5 = EncryptUtils.encryptMD5ToString("oldpass12").lowercase() }
        val activity = Robolectric.buildActivity(ModifyPwdActivity::class.java).setup().get()
        val button = activity.requireViewById<TextView>(R.id.bt_login)
        // Focusing, typing and then running 400 ms of the main looper lets delayed validation and
        // focus-change checks finish before the next assertion.
        fun type(id: Int, text: String) {
            activity.requireViewById<EditText>(id).apply { requestFocus(); setText(text) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        }
        type(R.id.et_pwd, "oldpass12")
        type(R.id.et_pwd2, "newpass123")
        type(R.id.et_pwd3, "newpass124")
        assertFalse(button.isEnabled)
        // Moving focus off the confirmation field is what brings up its mismatch message.
        activity.requireViewById<EditText>(R.id.et_pwd).requestFocus()
        assertEquals(activity.getString(R.string.setting_two_pwd_diff), activity.requireViewById<TextView>(R.id.tv_pwd_error3).text)
        type(R.id.et_pwd3, "newpass123")
        assertTrue(button.isEnabled)
        TestApp.tap(button)
        TestApp.await { activity.isFinishing }
        // The server keeps lowercase MD5 hex, so "newpass123" is compared in that form.
        assertEquals(EncryptUtils.encryptMD5ToString("newpass123").lowercase(), server.state.users[me.userId]!!.passwordMd5)
    }
}
