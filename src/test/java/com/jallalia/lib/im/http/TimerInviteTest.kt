package com.jallalia.lib.im.http

import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient
import stubserver.StubCodec.obj

/** J06: a timed-clearing invitation (/relation/invite) waits for the friend's choice; only the invited friend can take it, once. */
@RunWith(RobolectricTestRunner::class)
class TimerInviteTest {

    private val server = TestApp.server()

    @Test
    fun invitationTakesEffectWhenTheFriendAccepts() {
        val bob = StubClient(server, "13800000751").signIn("Bob")
        val me = TestApp.signIn(server, "13800000750", "Inviter")
        server.state.makeFriends(me.userId, bob.userId)
        TestApp.connectLs()

        val inv = TestApp.reply(SingleSocketApi.destroyInvite(bob.userId, 300))
        assertTrue(inv.msg, inv.ok)
        assertEquals(2, inv.data!!.plan)
        assertEquals(300, inv.data!!.destroy_time)
        assertEquals(0, server.state.friendship(me.userId, bob.userId)!!.destroy)

        // the inviter can't answer their own invitation; the friend can, once
        assertEquals(706, TestApp.reply(SingleSocketApi.destroyChoice(inv.data!!.result_id, 300)).code)
        assertEquals(200, bob.rpc("/relation/choice", obj("invite_id" to inv.data!!.result_id, "t" to 300)).get("code").asInt)
        assertEquals(300, server.state.friendship(me.userId, bob.userId)!!.destroy)
        assertEquals(300, server.state.friendship(bob.userId, me.userId)!!.destroy)
        assertEquals(706, bob.rpc("/relation/choice", obj("invite_id" to inv.data!!.result_id, "t" to 300)).get("code").asInt)
        bob.close()
    }
}
