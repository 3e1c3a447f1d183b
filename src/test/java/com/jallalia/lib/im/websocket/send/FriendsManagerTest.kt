package com.jallalia.lib.im.websocket.send

import android.app.Activity
import android.widget.Button
import com.google.gson.JsonObject
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.ui.friend.NewFriendsActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubClient
import stubserver.StubCodec.obj

/** J09: a friend request goes out through FriendsManager (LS op 250 nf_request, RSA-encrypted), the other user accepts (nf_reply). */
@RunWith(RobolectricTestRunner::class)
class FriendsManagerTest {

    private val server = TestApp.server()

    /** Signs the app's user in on the LS socket, as the start does after sign-in. */
    private fun signIn(phone: String, name: String): StubClient {
        val me = TestApp.signIn(server, phone, name)
        TestApp.connectLs()
        return me
    }

    /** Signs the app's user in with both sockets. */
    private fun signInWithIm(phone: String, name: String): StubClient {
        val me = signIn(phone, name)
        TestApp.signInIm(me)
        return me
    }

    /** What the manager's callback got: FRIENDS_APPLY / FRIENDS_AGREE, or the error. */
    private class Outcome : IMDataCallBack<Int> {
        var result: Int? = null
        var code = 0
        var msg = ""
        override fun onSuccess(obj: Int) { result = obj }
        override fun onError(errCode: Int, errMsg: String) { code = errCode; msg = errMsg }
        fun done() = result != null || code != 0
    }

    /** The app's request, with the arguments the contact screen passes after a search. */
    private fun apply(to: Long, name: String, greet: String): Outcome {
        val out = Outcome()
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        FriendsManager(to, name, 10, "Added by search", method = "fri_search", greet = greet, searchBy = "phone")
            .setIMDataCallBack(out).sendFriendsApply(screen)
        TestApp.await(20) { out.done() }
        return out
    }

    private fun friendPush(c: StubClient): JsonObject {
        var got: JsonObject? = null
        TestApp.await(20) { got = c.received.poll(); got != null }
        assertEquals(got.toString(), 10, got!!.get("msgType").asInt)
        return got!!.getAsJsonObject("data")
    }

    @Test
    fun requestAcceptedByTheOtherMakesFriends() {
        val bob = StubClient(server, "13800000191").signIn("Bob")
        val me = signInWithIm("13800000190", "Asker")

        val out = apply(bob.userId, "Bob", "Hi Bob, it's me")
        assertEquals(out.msg, FriendsManager.FRIENDS_APPLY, out.result)
        val request = friendPush(bob)
        assertEquals(FriendsManager.FRIENDS_APPLY, request.get("contentType").asInt)
        assertEquals(me.userId.toString(), request.get("senderid").asString)
        assertEquals("Hi Bob, it's me", request.get("applyMsg").asString)
        assertEquals("Asker", request.get("nickname").asString)
        assertFalse(server.state.areFriends(me.userId, bob.userId))

        val reply = bob.friendTask("nf_reply", obj("uid" to me.userId, "method" to "fri_search", "bubble_id" to 0))
        assertEquals(reply.toString(), 200, reply.get("code").asInt)
        assertTrue(server.state.areFriends(me.userId, bob.userId))
        // the acceptance reaches the app (op 5, Friend, FRIENDS_AGREE): Bob's chat is there
        TestApp.await(20) {
            IMManagerExt.getInstance().conversationManager.getConversationByChatId(bob.userId, IMConversationType.Single) != null
        }
        bob.close()
    }

    @Test
    fun appAcceptsARequestItReceives() {
        val carol = StubClient(server, "13800000193").signIn("Carol")
        val me = signInWithIm("13800000192", "Host")
        val sent = carol.friendTask("nf_request", obj("recver" to me.userId, "method" to "fri_search", "apply_msg" to "Carol here", "bubble_id" to 0))
        assertEquals(sent.toString(), 200, sent.get("code").asInt)
        // the request waits in the new-friends list (status 1)
        val applies = IMManagerExt.getInstance().friendsManager
        TestApp.await(20) { applies.getFriendApply().any { it.contactId == carol.userId && it.status == 1 } }

        // the new-friends screen's agree button answers it
        val screen = Robolectric.buildActivity(NewFriendsActivity::class.java).setup().get()
        var agree: Button? = null
        TestApp.await(20) { agree = TestApp.views(screen.window.decorView, R.id.tv_agree).singleOrNull() as Button?; agree?.isEnabled == true }
        agree!!.performClick()
        TestApp.await(20) { applies.getFriendApply().single { it.contactId == carol.userId }.status == 2 }
        assertTrue(server.state.areFriends(me.userId, carol.userId))
        val agreed = friendPush(carol)
        assertEquals(FriendsManager.FRIENDS_AGREE, agreed.get("contentType").asInt)
        assertEquals(me.userId.toString(), agreed.get("senderid").asString)
        carol.close()
    }

    @Test
    fun askingSomeoneWhoAskedFirstMakesFriendsAtOnce() {
        val dan = StubClient(server, "13800000195").signIn("Dan")
        val me = signIn("13800000194", "Both")
        assertEquals(200, dan.friendTask("nf_request", obj("recver" to me.userId, "method" to "fri_cmd", "apply_msg" to "", "bubble_id" to 0))
            .get("code").asInt)
        val out = apply(dan.userId, "Dan", "hello")
        // 201: the app takes it as agreed
        assertEquals(out.msg, FriendsManager.FRIENDS_AGREE, out.result)
        assertTrue(server.state.areFriends(me.userId, dan.userId))
        assertEquals(FriendsManager.FRIENDS_AGREE, friendPush(dan).get("contentType").asInt)
        dan.close()
    }

    @Test
    fun answeringWithNoRequestIsExpiredAndSelfOrFriendsAreRefused() {
        val eve = StubClient(server, "13800000197").signIn("Eve")
        val me = signIn("13800000196", "Rules")
        val out = Outcome()
        FriendsManager(eve.userId, "Eve", 20, "", method = "fri_cmd").setIMDataCallBack(out).sendFriendsAgree()
        TestApp.await(20) { out.done() }
        assertEquals(541, out.code)

        assertEquals(400, apply(me.userId, "Me", "").code)
        server.state.makeFriends(me.userId, eve.userId)
        assertEquals(400, apply(eve.userId, "Eve", "").code)
        eve.close()
    }
}
