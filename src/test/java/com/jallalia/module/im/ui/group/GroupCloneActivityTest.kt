/*
 * Creates a group with one invited member through TestApp, starts GroupCloneActivity from the
 * intent its static go() starts on the application, and checks that the screen stays open and
 * shows the group's name.
 */
package com.jallalia.module.im.ui.group

import android.widget.TextView
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient

/** The clone screen opened through its go(): it shows the group it is given and stays open. */
@RunWith(RobolectricTestRunner::class)
class GroupCloneActivityTest {

    private val server = TestApp.server()

    @Test
    fun goOpensTheScreenWithTheGroup() {
        val bob = StubClient(server, "13800009921").signIn("Bob")
        TestApp.signInWithBothSockets(server, "13800009920", "Owner")
        val group = IMGroupManager.getInstance().getGroupInfoById(TestApp.createGroup(listOf(bob), "Team"))!!

        GroupCloneActivity.go(group)
        // go() takes no starting activity, so its intent is read from the application's shadow.
        val clone = Robolectric.buildActivity(GroupCloneActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        // A screen that finished during setup would fail here, before the name is checked.
        assertFalse(clone.isFinishing)
        assertEquals("Team", clone.requireViewById<TextView>(R.id.tv_group_name).text.toString())
        bob.close()
    }
}
