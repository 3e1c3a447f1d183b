/*
 * Checks that a group voice-call room is created only for a group the caller belongs to, and only
 * for the members picked. The test adds two groups straight into the stub server's state, one with
 * both users and one with only the other user. It then brings up the socket connections and asks
 * for a room for each group with the same member list. For the first group, the server must record
 * a call with that group and those members. For the second group, the request must fail.
 */
package com.jallalia.module.im.utils.rtc

import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient
import stubserver.StubGroup
import stubserver.StubMember

/** A group voice call gets its room (g_voice_create, IM op 128) only for a group the caller is in, for the members chosen. */
@RunWith(RobolectricTestRunner::class)
class RtcRoomSocketApiTest {

    /**
     * Each test instance gets its own stub server, which this file reads back through its state.
     */
    private val server = TestApp.server()

    @Test
    fun roomForTheChosenMembersOfOwnGroupOnly() {
        val bob = StubClient(server, "13916160012").signIn("Bob")
        val me = TestApp.signIn(server, "13916160011", "Host")
        val state = server.state
        // The first id passed becomes the group's owner, so every group built here is owned by one
        // of its own members.
        fun group(vararg members: Long) = synchronized(state) {
            StubGroup(state.nextId(), "Call group", members[0]).also { g ->
                members.forEach { g.members[it] = StubMember(it) }
                state.groups[g.id] = g
            }
        }
        val mine = group(me.userId, bob.userId)
        val others = group(bob.userId)
        TestApp.connectLs()
        TestApp.signInIm(me)

        // as RtcSelectMemberActivity asks: the picked members plus the caller
        val room = TestApp.reply(RtcRoomSocketApi.getRtcRoom(mine.id, true, "person", listOf(bob.userId, me.userId)))
        assertTrue(room.msg, room.ok)
        // The room id in the reply is the key of the call in the stub's groupCalls map; the !!
        // fails the test if the server recorded no call.
        val call = synchronized(state) { server.rpc.misc.groupCalls[room.data!!.room] }!!
        assertEquals(mine.id, call.groupId)
        // Compared as sets, so the order of the picked members does not matter.
        assertEquals(setOf(bob.userId, me.userId), call.members.toSet())

        // The member list is the same, but the caller is not a member of this group, so the reply
        // must not be ok.
        assertFalse(TestApp.reply(RtcRoomSocketApi.getRtcRoom(others.id, true, "person", listOf(bob.userId, me.userId))).ok)
        bob.close()
    }
}
