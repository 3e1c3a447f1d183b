/*
 * Checks timed clearing between the app's user and a friend against the stub server, reading the
 * server's state directly to confirm each step. The first test sends an invitation through the
 * app's own API and then answers it three times: once from the inviter and twice from Bob's
 * separate client. The friendship's destroy value changes only on Bob's first answer, and then
 * changes in both directions. The second test starts with timed clearing already set on the server
 * and turns it off through the friend-info screen. It then expects exactly one local system notice
 * saying it was turned off.
 */
package com.jallalia.lib.im.http

import android.app.Activity
import androidx.fragment.app.DialogFragment
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.datepicker.WheelPicker
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessage
import com.jallalia.module.im.ui.friends.FriendInfoActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubClient
import stubserver.StubCodec.obj

/** A timed-clearing invitation (/relation/invite) waits for the friend's choice; only the invited friend can take it, once. */
@RunWith(RobolectricTestRunner::class)
class TimerInviteTest {

    private val server = TestApp.server()

    @Test
    fun invitationTakesEffectWhenTheFriendAccepts() {
        val bob = StubClient(server, "13800000751").signIn("Bob")
        val me = TestApp.signIn(server, "13800000750", "Inviter")
        server.state.makeFriends(me.userId, bob.userId)
        // The SingleSocketApi calls below go through the app, so its connection has to be up
        // first.
        TestApp.connectLs()

        val inv = TestApp.reply(SingleSocketApi.destroyInvite(bob.userId, 300))
        assertTrue(inv.msg, inv.ok)
        assertEquals(2, inv.data!!.plan)
        assertEquals(300, inv.data!!.destroy_time)
        // The invitation alone leaves the timer at 0; only the friend's choice sets it.
        assertEquals(0, server.state.friendship(me.userId, bob.userId)!!.destroy)

        // the inviter can't answer their own invitation; the friend can, once
        assertEquals(706, TestApp.reply(SingleSocketApi.destroyChoice(inv.data!!.result_id, 300)).code)
        // Bob answers with the same invite id and the same 300 that the invitation carried.
        assertEquals(200, bob.rpc("/relation/choice", obj("invite_id" to inv.data!!.result_id, "t" to 300)).get("code").asInt)
        assertEquals(300, server.state.friendship(me.userId, bob.userId)!!.destroy)
        // Acceptance writes the timer on both directions of the friendship, not just the inviter's
        // side.
        assertEquals(300, server.state.friendship(bob.userId, me.userId)!!.destroy)
        // A repeat answer gets the same 706 as the inviter's attempt, so the invitation can be
        // taken only once.
        assertEquals(706, bob.rpc("/relation/choice", obj("invite_id" to inv.data!!.result_id, "t" to 300)).get("code").asInt)
        bob.close()
    }

    /**
     * Timed clearing on at 5 minutes with Bob; the user turns it off in the chat's settings (its row, the wheel set to
     * Off, Confirm): the chat's notice says it was turned off.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aTimerTurnedOffSaysOff() {
        val bob = StubClient(server, "13800000761").signIn("Bob")
        val me = TestApp.signIn(server, "13800000760", "Me")
        server.state.makeFriends(me.userId, bob.userId)
        // The timer is set directly in server state on both sides, skipping the invite flow.
        server.state.friendship(me.userId, bob.userId)!!.destroy = 300
        server.state.friendship(bob.userId, me.userId)!!.destroy = 300
        // the timed-clearing row shows to a privileged user
        server.state.users[me.userId]!!.privileged = true
        // Refreshing the user info lets the app see the privileged flag; the wait ends on either
        // result, not only success.
        var refreshed: Boolean? = null
        UserInfoUtils.getInstance().refreshHttpUserInfo { refreshed = it }
        TestApp.await { refreshed != null }
        TestApp.connectLs()
        TestApp.signInIm(me)
        // The wait ends only once the app's contact cache shows the server's 300, before the
        // screen opens.
        TestApp.await(20) { IMFriendsManager.getInstance().getContactInfo(bob.userId)?.destroy == 300 }

        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        FriendInfoActivity.go(from, bob.userId, false, false)
        // The intent that go() started is captured from the plain activity and used to build the
        // real screen, so its extras carry over.
        val info = Robolectric.buildActivity(FriendInfoActivity::class.java, shadowOf(from).nextStartedActivity).setup().visible()
        val screen = info.get()
        // Bob's name appearing marks the screen as loaded before the row is touched.
        TestApp.await { screen.requireViewById<QDQQFaceView>(R.id.tv_friend_name).text.toString() == "Bob" }
        TestApp.touch(screen.requireViewById(R.id.item_read))
        TestApp.await { screen.supportFragmentManager.fragments.any { it is DialogFragment } }
        // single() fails the test if more than one dialog fragment is showing.
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireDialog().window!!.decorView
        // Position 0 is the wheel entry this test treats as Off.
        dialog.findViewById<WheelPicker<String>>(com.jallalia.lib.red.R.id.picker_dialog).setCurrentPosition(0, false)
        TestApp.touch(dialog.findViewById(com.jallalia.lib.red.R.id.btn_dialog_date_decide))

        // The server must record 0 before notices are read, or the poll below could finish before
        // any notice exists.
        TestApp.await { server.state.friendship(me.userId, bob.userId)!!.destroy == 0 }
        var notices = listOf<String>()
        // The poll stops at the first timer notice, and the exact-list assertion then fails on
        // duplicates or the wrong wording.
        TestApp.await {
            notices = IMManagerExt.getInstance().messageManager.getMessage(bob.userId, IMConversationType.Single, null)
                .filter { it.contentType == IMElemType.System }
                .map { SystemMessage(it) }.filter { it.systemInfo.sysType == IMSystemType.TimerClearTip }.map { it.getSummary() }
            notices.isNotEmpty()
        }
        assertEquals(listOf(screen.getString(R.string.im_you_turn_off_timer_clear)), notices)
        info.pause().stop().destroy()
        bob.close()
    }
}
