package com.jallalia.module.im.ui.sign

import android.widget.Button
import android.widget.TextView
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * J28: the daily sign-in screen posts user/signin for the signed-in user and locks its button; opened again the
 * same day, the month's calendar (GET user/signin) shows today signed and the button stays locked. With a reward set
 * (issue 79 item 8), the check-in shows the success dialog with its amount and hint, which a touch closes.
 */
@RunWith(RobolectricTestRunner::class)
class SignActivityTest {

    private val server = TestApp.server()

    private fun open() = Robolectric.buildActivity(SignActivity::class.java).setup().get()

    @After
    fun noReward() = server.state.setSignInReward(0.0, "")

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

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aSetRewardShowsTheSuccessDialogWhichATouchCloses() {
        TestApp.signIn(server, "13800000290", "Rew")
        server.state.setSignInReward(2.5, "Come back tomorrow")
        val screen = Robolectric.buildActivity(SignActivity::class.java).setup().visible().get()
        TestApp.touch(screen.requireViewById(R.id.signButton))
        TestApp.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("2.5", dialog.findViewById<TextView>(R.id.tv_succ_sign_money).text.toString())
        assertEquals("Come back tomorrow", dialog.findViewById<TextView>(R.id.tv_succ_sign_msg).text.toString())
        TestApp.touch(dialog.findViewById(R.id.sign_succ_layout))
        TestApp.await { !dialog.isShowing }
    }
}
