package com.jallalia.lib.http

import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient
import stubserver.StubCodec.obj

/** The rule behind every LS socket call (op 252): a refusal by the server reaches the caller's onFail with the server's code and message. */
@RunWith(RobolectricTestRunner::class)
class SocketTaskErrorTest {

    private val server = TestApp.server()

    @Test
    fun memberWhoIsNotOwnerCannotDismissGroup() {
        val me = TestApp.signIn(server, "13800000021", "Member")
        val owner = StubClient(server, "13800000020").signIn("Owner")
        val groupId = owner.rpc("/group/create", obj("user_ids" to listOf(me.userId))).getAsJsonObject("data").get("group_id").asLong
        TestApp.connectLs()
        val reply = TestApp.reply(GroupSocketApi.getGroupDismiss(groupId))
        assertFalse(reply.ok)
        assertEquals(400, reply.code)
        assertTrue(reply.msg.isNotEmpty())
        assertEquals(0, server.state.groups[groupId]!!.status)
        owner.close()
    }
}
