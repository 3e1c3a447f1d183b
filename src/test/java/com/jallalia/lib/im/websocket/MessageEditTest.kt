package com.jallalia.lib.im.websocket

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.module.im.R
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient
import stubserver.StubCodec.obj

/**
 * An edited message reaches the other side (/offlinemsg/edit, then an Edit message, op 5), both ways; only the
 * sender may edit. In the chat screen a text bubble's long-press menu withdraws and edits the app's own messages.
 */
@RunWith(RobolectricTestRunner::class)
class MessageEditTest {

    private val server = TestApp.server()

    @Test
    fun editReachesTheOtherSide() {
        val bob = StubClient(server, "13800000741").signIn("Bob")
        val me = TestApp.signInWithBothSockets(server, "13800000740", "Editor", bob)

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
        val edited = TestApp.pushed(bob, 56)
        assertTrue(edited.toString(), edited.get("msg").asString.contains("\"msg\":\"fixed\""))
        bob.close()
    }

    private fun textView(v: View, text: String): TextView? {
        if (v is TextView && v !is EditText && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) textView(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Types into the chat's input and sends it. */
    private fun type(chat: ChatActivity, text: String) {
        chat.requireViewById<EditText>(R.id.et_input).setText(text)
        chat.requireViewById<View>(R.id.bt_send).performClick()
    }

    /** Long-presses the bubble showing text and taps the menu entry named item. */
    private fun menu(chat: ChatActivity, text: String, item: String) {
        var bubble: TextView? = null
        TestApp.await(20) { bubble = textView(chat.window.decorView, text); bubble != null }
        bubble!!.performLongClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
        var entry: View? = textView(menu, item)
        while (entry != null && !entry.hasOnClickListeners()) entry = entry.parent as? View
        entry!!.performClick()
    }

    @Test
    fun bubbleMenuWithdrawsAndEditsOwnMessages() {
        val bob = StubClient(server, "13800000743").signIn("Bob")
        // recalling and editing in a single chat are for privileged users (BeanUserRole)
        val me = TestApp.signInWithBothSockets(server, "13800000742", "Chatter", bob, privileged = true)
        val screen = TestApp.openChat(bob.userId, IMConversationType.Single)
        val chat = screen.get()
        try {
            type(chat, "helo")
            val first = TestApp.pushed(bob, 1021)
            menu(chat, "helo", "Edit")
            type(chat, "hello")
            assertTrue(TestApp.pushed(bob, 56).get("msg").asString.contains("\"msg\":\"hello\""))
            assertEquals("hello", server.state.message(first.get("msgId").asLong)!!.content)

            type(chat, "oops")
            val second = TestApp.pushed(bob, 1021)
            menu(chat, "oops", "Recall")
            assertEquals(second.get("msgId").asString, TestApp.pushed(bob, 55).get("msg").asString)
            assertTrue(server.state.message(second.get("msgId").asLong)!!.revoked)
        } finally {
            // the user leaves the chat, which is then no longer the open one (app-wide state)
            runCatching { screen.pause().stop().destroy() }
        }
        bob.close()
    }
}
