/*
 * Builds a two-member group directly in the test server's state with the signed-in user as owner.
 * Bob sends a group message, and the owner pins it over the LS socket. Both the owner's
 * `getGroupStick` and Bob's `/group/stick/query` must return that message id. Bob's delete is
 * refused, the owner's succeeds, a later query has no data, and a second delete fails.
 */
package com.jallalia.lib.im.http

import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient
import stubserver.StubCodec.obj
import stubserver.StubGroup
import stubserver.StubMember

/** The owner pins a group message; every member gets it from /group/stick/query; a plain member can't remove it, the owner can. */
@RunWith(RobolectricTestRunner::class)
class GroupStickTest {

    private val server = TestApp.server()

    @Test
    fun pinnedMessageIsListedForMembersAndRemoved() {
        val bob = StubClient(server, "13800000731").signIn("Bob")
        val me = TestApp.signIn(server, "13800000730", "Owner")
        // The id allocation, the members and the map insert all happen inside
        // `synchronized(server.state)`, under that object's lock.
        val g = synchronized(server.state) {
            StubGroup(server.state.nextId(), "Pins", me.userId).also {
                it.members[me.userId] = StubMember(me.userId)
                it.members[bob.userId] = StubMember(bob.userId)
                server.state.groups[it.id] = it
            }
        }
        // The reply to Bob's send supplies the `msgId` and `date` that the pin request reuses.
        val sent = bob.send(g.id, "pin me", group = true)
        val msgId = sent.get("msgId").asLong
        // The LS socket is connected only after the group and the message exist.
        TestApp.connectLs()

        // Pins Bob's message, with Bob as sender and the send's date, type and text.
        val pin = TestApp.reply(GroupSocketApi.addGroupStick(bob.userId, sent.get("date").asLong, IMElemType.TextNew, "pin me", g.id, msgId))
        assertTrue(pin.msg, pin.ok)
        val mine = TestApp.reply(GroupSocketApi.getGroupStick(g.id))
        assertEquals(msgId, mine.data!!.msgId)
        assertEquals(bob.userId, mine.data!!.senderId)
        val bobs = bob.rpc("/group/stick/query", obj("group_id" to g.id))
        assertEquals(msgId, bobs.getAsJsonObject("data").get("msgId").asLong)

        // a plain member may not remove it
        assertEquals(400, bob.rpc("/group/stick/del", obj("group_id" to g.id)).get("code").asInt)
        // The owner's removal of the pin succeeds.
        val del = TestApp.reply(GroupSocketApi.deleteGroupStick(g.id))
        assertTrue(del.msg, del.ok)
        val after = bob.rpc("/group/stick/query", obj("group_id" to g.id))
        // An absent `data` and a JSON null both count as no pin.
        assertTrue(after.toString(), after.get("data").let { it == null || it.isJsonNull })
        // Removing the pin again when none is set is refused.
        assertFalse(TestApp.reply(GroupSocketApi.deleteGroupStick(g.id)).ok)
        bob.close()
    }
}
