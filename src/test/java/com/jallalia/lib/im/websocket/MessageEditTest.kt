package com.jallalia.lib.im.websocket

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.module.im.send.MessageClient
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient
import stubserver.StubCodec.obj

/** J06: an edited message reaches the other side (/offlinemsg/edit, then an Edit message, op 5), both ways; only the sender may edit. */
@RunWith(RobolectricTestRunner::class)
class MessageEditTest {

    private val server = TestApp.server()

    @Test
    fun editReachesTheOtherSide() {
        val bob = StubClient(server, "13800000741").signIn("Bob")
        val me = TestApp.signIn(server, "13800000740", "Editor")
        server.state.makeFriends(me.userId, bob.userId)
        TestApp.connectLs()
        TestApp.signInIm(me)

        // Bob edits a message the app has received: the app's copy takes the new text
        val sent = bob.send(me.userId, "helo")
        val msgId = sent.get("msgId").asLong
        val messages = IMManagerExt.getInstance().messageManager
        TestApp.await(20) { messages.getMsgByServerIdWithTrue(bob.userId, IMConversationType.Single, msgId) != null }
        assertEquals(400, bob.rpc("/offlinemsg/edit", obj("id" to me.userId, "type" to 11, "msgId" to msgId + 1000, "date" to 0, "text" to "x")).get("code").asInt)
        val edit = bob.rpc("/offlinemsg/edit", obj("id" to me.userId, "type" to 11, "msgId" to msgId, "date" to sent.get("date").asLong, "text" to "hello"))
        assertEquals(edit.toString(), 200, edit.get("code").asInt)
        TestApp.await(20) { messages.getMsgByServerIdWithTrue(bob.userId, IMConversationType.Single, msgId)?.msg == "hello" }

        // the app may not edit Bob's message; Bob's history has the new text
        val notMine = TestApp.reply(SingleSocketApi.editMsg(IMConversationType.Single, bob.userId, msgId, 0, 0, "mine now"))
        assertTrue(!notMine.ok)
        assertEquals("hello", server.state.message(msgId)!!.content)

        // the app edits its own message: Bob gets an Edit (56) naming it
        bob.received.clear()
        MessageClient.with(bob.userId, IMConversationType.Single).asTextNew("fxied").send()
        TestApp.await(20) { bob.received.poll() != null }
        val own = server.state.conversation(me.userId, bob.userId, false).last { it.from == me.userId }
        val r = TestApp.reply(SingleSocketApi.editMsg(IMConversationType.Single, bob.userId, own.msgId, 0, own.date, "fixed"))
        assertTrue(r.msg, r.ok)
        var got: com.google.gson.JsonObject? = null
        TestApp.await(20) { got = bob.received.poll(); got != null && got!!.getAsJsonObject("data").get("contentType").asInt == 56 }
        assertTrue(got.toString(), got!!.getAsJsonObject("data").get("msg").asString.contains("\"msg\":\"fixed\""))
        bob.close()
    }
}
