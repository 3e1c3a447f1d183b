/*
 * Drives the create-group screen end to end against TestApp's stub server. Two stub clients sign
 * in as friends of the app's user, and the screen is started through CreateGroupActivity.go from a
 * plain host activity. Both friend rows are touched, then the action bar's more view, and the
 * server's group record is checked. Each step waits for the asynchronous work before it rather
 * than assuming an order. The screen is torn down in finally, so a failed assertion still destroys
 * it.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.view.View
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubClient

/** Create group on a phone: two friends picked from the list and the bar's Done, touched, make the group on the server. */
@RunWith(RobolectricTestRunner::class)
class CreateGroupActivityTest {

    private val server = TestApp.server()

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun doneCreatesTheGroupWithThePickedFriends() {
        val ann = StubClient(server, "13800002111").signIn("Ann")
        val bob = StubClient(server, "13800002112").signIn("Bob")
        // ann and bob are passed so the app's user starts as their friend. The next line waits
        // until IMFriendsManager holds contact info for both before the screen opens.
        val me = TestApp.signInWithBothSockets(server, "13800002110", "Owner", ann, bob)
        TestApp.await(20) { listOf(ann, bob).all { IMFriendsManager.getInstance().getContactInfo(it.userId) != null } }

        // go needs an activity to start from. The intent it starts is taken from the host's shadow
        // and used to build the real screen.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        CreateGroupActivity.go(from)
        val screen = Robolectric.buildActivity(CreateGroupActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        val create = screen.get()
        try {
            // Exactly two R.id.cusItem views means both friends' rows are bound. Each touch goes
            // to the item's parent, the row itself.
            TestApp.await(20) { TestApp.views(create.window.decorView, R.id.cusItem).size == 2 }
            // each friend's row
            TestApp.views(create.window.decorView, R.id.cusItem).forEach { TestApp.touch(it.parent as View) }
            // The action bar's more view is the Done control here.
            TestApp.touch(create.requireViewById<CusActionBar>(R.id.cusActionBar).more)
            TestApp.await(20) { create.isFinishing }
            // single fails the test if the owner has zero groups or more than one, so a duplicate
            // create shows up here.
            val group = synchronized(server.state) { server.state.groups.values.single { it.owner == me.userId } }
            assertEquals(setOf(me.userId, ann.userId, bob.userId), group.members.keys)
        } finally {
            // runCatching keeps a teardown error from hiding an assertion failure raised in the
            // try block.
            runCatching { screen.pause().stop().destroy() }
        }
        ann.close()
        bob.close()
    }
}
