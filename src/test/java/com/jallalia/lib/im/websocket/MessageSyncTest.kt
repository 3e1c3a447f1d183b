package com.jallalia.lib.im.websocket

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient

/** J05: a message a friend sends while the app is signed in to IM (op 5 push) lands in the conversation list. */
@RunWith(RobolectricTestRunner::class)
class MessageSyncTest {

    private val server = TestApp.server()

    @Test
    fun pushedMessageMakesAConversation() {
        val bob = StubClient(server, "13800000051").signIn("Bob")
        val me = TestApp.signIn(server, "13800000050", "Reader")
        server.state.makeFriends(me.userId, bob.userId)
        TestApp.connectLs()
        TestApp.signInIm(me)

        val status = bob.send(me.userId, "hello from Bob")
        assertEquals(status.toString(), 200, status.get("code").asInt)
        val conversations = IMManagerExt.getInstance().conversationManager
        TestApp.await(20) { conversations.getConversationByChatId(bob.userId, IMConversationType.Single)?.lastMsg != null }
        val c = conversations.conversationListByAll.single { it.contactId == bob.userId }
        assertTrue(c.lastMsg.toString(), c.lastMsg.toString().contains("hello from Bob"))
        bob.close()
    }
}
