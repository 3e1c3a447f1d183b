/*
 * Sets up Bob as my friend and two friend groups, with Bob only in Work. It then opens the
 * group-setting screen seeded with Bob's current groups and flips both rows' ticks. The action
 * bar's more button saves the choice and finishes the screen. Bob's groups are then read back from
 * the server. The friendship and groups must exist before the screen opens, since the screen loads
 * its rows when it starts.
 */
package com.jallalia.module.contacts.ui.friend_group

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.contacts.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A friend's groups are set by ticking them (/relation/friend_group_list, /relation/add_user_to_groups). */
@RunWith(RobolectricTestRunner::class)
class SetFriendGroupActivityTest {

    private val server = TestApp.server()

    @Test
    fun tickedGroupsBecomeTheFriendsGroups() {
        val bob = TestApp.signIn(server, "13800000091", "Bob")
        val me = TestApp.signIn(server, "13800000090", "Me")
        // The server state is changed while holding its own monitor, the same lock the other tests
        // take before touching it.
        synchronized(server.state) { server.state.makeFriends(me.userId, bob.userId) }
        TestApp.connectLs()
        // Family is created with no members, so Bob starts outside it.
        val family = TestApp.reply(FriendSocketApi.createOrDeleteFriendGroup(null, "Family", null))
        assertTrue(family.msg, family.ok)
        assertTrue(TestApp.reply(FriendSocketApi.createOrDeleteFriendGroup(null, "Work", listOf(bob.userId))).ok)
        val before = TestApp.reply(FriendSocketApi.getUserInFriendGroups(bob.userId)).data!!
        // Only Work holds Bob yet, so Family must not appear here.
        assertEquals(listOf("Work"), before.map { it.groupName })

        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Bob's present groups go in as the screen's starting ticks.
        val intent = SetFriendGroupActivity.getIntent(caller, bob.userId, ArrayList(before))
        val screen = Robolectric.buildActivity(SetFriendGroupActivity::class.java, intent).setup().get()
        val list = screen.requireViewById<RecyclerView>(R.id.rv_friend_groups)
        // The rows load asynchronously; two rows means both Family and Work are listed.
        TestApp.await { list.adapter!!.itemCount == 2 }
        fun tapRow(i: Int) {
            // Measuring and laying out first makes the RecyclerView bind its rows, since
            // findViewHolderForAdapterPosition returns null for a position with no bound view.
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        }
        tapRow(0) // Family on
        tapRow(1) // Work off
        screen.requireViewById<CusActionBar>(R.id.cusActionBar).getMore().performClick()
        // The screen finishing is the sign that the save call has answered.
        TestApp.await { screen.isFinishing }
        val after = TestApp.reply(FriendSocketApi.getUserInFriendGroups(bob.userId)).data!!
        assertEquals(listOf("Family"), after.map(BeanFriendGroup::groupName))
    }
}
