/*
 * Signs a user in against the test server, starts IM for that account, then writes two
 * customer-service messages to different chats through `CustomerSevDBManager`. It marks one chat
 * read and checks that the unread count changes only for that chat. The test runs sign-in, routing
 * and both IM lifecycle calls before it creates the store.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.module.im.IMLifecycle
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The customer-service message store's unread state, kept per conversation in the signed-in user's database. */
@RunWith(RobolectricTestRunner::class)
class CustomerSevDBManagerTest {

    private val server = TestApp.server()

    /** Marking one conversation read leaves the unread messages of another conversation unread. */
    @Test
    fun markingOneConversationReadLeavesOthersUnread() {
        val me = TestApp.signIn(server, "13800000961", "Reader")
        TestApp.routeFromThisApp()
        IMLifecycle().onCreate(RuntimeEnvironment.getApplication())
        IMLifecycle().onAccountLogin(me.userId)
        val store = CustomerSevDBManager()
        val type = IMConversationType.CustomerSev
        store.createMessage(IMBeanMessage(chatId = 10001L, contactId = 10001L, type = type, msg = "hello", readStatus = 1))
        store.createMessage(IMBeanMessage(chatId = 20002L, contactId = 20002L, type = type, msg = "other", readStatus = 1))

        // Marks read only the messages whose chat is 10001 and whose type is the given one.
        store.updateMsgUnReadStatus(10001L, type)

        assertEquals(0, store.getUnReadNum(10001L, type))
        assertEquals(1, store.getUnReadNum(20002L, type))
    }
}
