/*
 * Each test signs Bob in as a StubClient and the app user with both sockets, passing Bob along. It
 * then sends one message from the app and reads what Bob receives. The text test sends through
 * MessageClient and checks the sender, the content type, the text and the server's stored
 * conversation. The red packet test sends through ChatMsgSendProxy and checks that Bob gets the
 * order number unchanged.
 */
package com.jallalia.module.im.send

import com.jallalia.im.basic.bean.MsgRedPacket
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient

/** A text typed in a 1:1 chat goes out through MessageClient (IM op 4) and reaches the friend. */
@RunWith(RobolectricTestRunner::class)
class MessageClientTest {

    private val server = TestApp.server()

    @Test
    fun textReachesTheFriend() {
        val bob = StubClient(server, "13800000061").signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, "13800000060", "Writer", bob)

        MessageClient.with(bob.userId, IMConversationType.Single).asTextNew("hi Bob").send()
        var got: com.google.gson.JsonObject? = null
        // poll returns null while Bob's queue is empty, so the loop keeps waiting until a message
        // arrives or the 20 s wait ends.
        TestApp.await(20) { got = bob.received.poll(); got != null }
        val data = got!!.getAsJsonObject("data")
        // The pushed data holds the sender id as a string, so it is compared with the id's string
        // form.
        assertEquals(me.userId.toString(), data.get("senderid").asString)
        assertEquals(1021, data.get("contentType").asInt)
        assertTrue(data.get("msg").asString, data.get("msg").asString.contains("hi Bob"))
        // singleOrNull is non-null only if the server holds exactly one conversation between the
        // two users.
        assertNotNull(server.state.conversation(me.userId, bob.userId, false).singleOrNull())
        bob.close()
    }

    @Test
    fun aRedPacketWithALetteredOrderNumberReachesTheFriend() {
        val bob = StubClient(server, "13800000063").signIn("Bob")
        TestApp.signInWithBothSockets(server, "13800000062", "Giver", bob)

        ChatMsgSendProxy.getInstance().sendWalletRed(bob.userId, IMConversationType.Single,
            MsgRedPacket("MO20240101A7", 888, 1, "Best wishes", bob.userId, "Bob"))
        // The order number mixes letters and digits and must reach Bob exactly as sent, read from
        // the first pushed message of the CoinsRedNew type.
        assertEquals("MO20240101A7", TestApp.pushedMessage(bob, IMElemType.CoinsRedNew.type).get("orderNo").asString)
        bob.close()
    }
}
