package com.jallalia.module.im.ui.sign

import android.widget.Button
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * J28: the daily sign-in screen posts user/signin for the signed-in user and locks its button; opened again the
 * same day, the month's calendar (GET user/signin) shows today signed and the button stays locked.
 */
@RunWith(RobolectricTestRunner::class)
class SignActivityTest {

    private val server = TestApp.server()

    private fun open() = Robolectric.buildActivity(SignActivity::class.java).setup().get()

    @Test
    fun signingInReachesServerAndLocksTheButtonForTheDay() {
        val me = TestApp.signIn(server, "13800000028", "Sig")
        val button = open().requireViewById<Button>(R.id.signButton)
        assertTrue(button.isEnabled)
        button.performClick()
        assertFalse(button.isEnabled)
        TestApp.await { synchronized(server.state) { server.state.users[me.userId]!!.settings["signin"]?.asJsonArray?.size() == 1 } }

        val again = open().requireViewById<Button>(R.id.signButton)
        TestApp.await { !again.isEnabled }
        assertEquals(1, server.state.users[me.userId]!!.settings["signin"]!!.asJsonArray.size())
    }
}
