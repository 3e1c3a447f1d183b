/*
 * Makes two sessions for one phone, this test's and a StubClient's, then opens the device list
 * over the LS socket. Once two Log out buttons show, it confirms the second one's dialog and waits
 * until the server drops that token and the list shrinks to one row.
 */
package com.jallalia.module.setting.ui

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jallalia.module.setting.R
import stubserver.StubClient
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The login devices list shows each sign-in of the user, this phone first; another one's Log out, confirmed, ends that sign-in on the server. */
@RunWith(RobolectricTestRunner::class)
class LoginDeviceActivityTest {

    private val server = TestApp.server()

    @Test
    fun logsAnotherSignInOut() {
        TestApp.signIn(server, "13800000124", "Dev")
        // The second session shares the phone number and is closed at once, so only its token
        // stays on the server.
        val other = StubClient(server, "13800000124").signIn()
        other.close()
        TestApp.connectLs()
        val screen = Robolectric.buildActivity(LoginDeviceActivity::class.java).setup().get()
        TestApp.await { TestApp.views(screen.window.decorView, R.id.tv_btn).size == 2 }
        // Index 1 is the other session, because this phone's own row comes first.
        val kick = TestApp.views(screen.window.decorView, R.id.tv_btn)[1] as TextView
        assertEquals(screen.getString(R.string.txt_logout), kick.text.toString())
        kick.performClick()
        TestApp.await { screen.supportFragmentManager.fragments.any { it is DialogFragment } }
        // The last DialogFragment is taken, in case an earlier one is still attached.
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // The server drops the token first, and then the list reloads to a single row.
        TestApp.await { synchronized(server.state) { other.token !in server.state.tokens } }
        TestApp.await { TestApp.views(screen.window.decorView, R.id.tv_btn).size == 1 }
    }
}
