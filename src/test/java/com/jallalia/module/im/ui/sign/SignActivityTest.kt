package com.jallalia.module.im.ui.sign

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonArray
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/**
 * The daily sign-in screen posts user/signin for the signed-in user and locks its button; opened again the
 * same day, the month's calendar (GET user/signin) shows today signed and the button stays locked. With a reward set,
 * the check-in shows the success dialog with its amount and hint, which a touch closes.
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

    /**
     * A check-in the server refuses (the user checked in today on another phone) leaves the button enabled and
     * looking as it did, and a second tap asks the server again.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aFailedCheckInLetsTheUserTapAgain() {
        val me = TestApp.signIn(server, "13800000291", "Try")
        val screen = Robolectric.buildActivity(SignActivity::class.java).setup().visible().get()
        val button = screen.requireViewById<Button>(R.id.signButton)
        TestApp.await { screen.requireViewById<ImageView>(R.id.sign_counter_one).drawable != null } // the month has loaded
        val look = button.background
        synchronized(server.state) { // checked in on the user's other phone meanwhile
            server.state.users[me.userId]!!.settings["signin"] = JsonArray().apply { add(LocalDate.now().toString()) }
        }
        val refused = "${screen.getString(R.string.sign_in_fail)} [400] already signed in today"
        fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

        assertTrue(button.isEnabled)
        TestApp.touch(button)
        TestApp.await { toast() == refused }
        assertTrue(button.isEnabled)
        assertSame(look, button.background)

        val shown = ShadowToast.shownToastCount()
        Thread.sleep(600) // a toast within 0.5 s of the last is dropped (ToastUtil)
        TestApp.touch(button)
        TestApp.await { ShadowToast.shownToastCount() > shown && toast() == refused }
        assertTrue(button.isEnabled)
    }
}
