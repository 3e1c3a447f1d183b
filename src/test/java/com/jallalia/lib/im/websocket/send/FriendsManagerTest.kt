package com.jallalia.lib.im.websocket.send

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.UserOnlineManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.ui.ContactFragment
import com.jallalia.module.contacts.ui.friend.NewFriendsActivity
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.testing.TestApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient
import stubserver.StubCodec.obj

/**
 * A friend request goes out through FriendsManager (LS op 250 nf_request, RSA-encrypted), the other user accepts
 * (nf_reply); a stranger's card offers "Add friend", and the contacts list shows every friend.
 */
@RunWith(RobolectricTestRunner::class)
class FriendsManagerTest {

    private val server = TestApp.server()

    /** Signs the app's user in on the LS socket, as the start does after sign-in. */
    private fun signIn(phone: String, name: String): StubClient {
        val me = TestApp.signIn(server, phone, name)
        TestApp.connectLs()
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
        val me = TestApp.signInWithBothSockets(server, "13800000190", "Asker")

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
        val me = TestApp.signInWithBothSockets(server, "13800000192", "Host")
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

    /** The contacts tab's texts, its list laid out as on screen. */
    private fun contactTexts(tab: AppCompatActivity): List<String> {
        tab.findViewById<RecyclerView>(R.id.xRecyclerView)?.apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        return texts(tab.window.decorView)
    }

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.visibility == View.VISIBLE) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Test
    fun strangersCardOffersAddFriendAndTheContactsListShowsEveryFriend() {
        val bob = StubClient(server, "13800000199").signIn("Bob")
        val carol = StubClient(server, "13800000200").signIn("Carol")
        val dan = StubClient(server, "13800000201").signIn("Dan")
        val me = TestApp.signInWithBothSockets(server, "13800000198", "Lister", bob)

        // Carol's card, opened from a search: a stranger (relation status 10) gets "Add friend"
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        NewContactInfoActivity.go(from, NewContactInfoActivity.TYPE_SEARCH, carol.userId, "Carol", null, requestType = "fri_search")
        val card = Robolectric.buildActivity(NewContactInfoActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val add = card.requireViewById<TextView>(R.id.tv_one)
        TestApp.await(20) { add.visibility == View.VISIBLE && add.text == card.getString(R.string.im_add_friend) }

        assertEquals(FriendsManager.FRIENDS_APPLY, apply(carol.userId, "Carol", "hi").result)
        assertEquals(200, carol.friendTask("nf_reply", obj("uid" to me.userId, "method" to "fri_search", "bubble_id" to 0)).get("code").asInt)

        // the contacts tab (its pager makes it visible) lists both friends, online (/relation/online_friends); read
        // again from the store and the server, it lists a friend the store didn't know yet as well as the known ones
        // online states are fetched at most once a minute (UserOnlineManager); an earlier test's fetch in this JVM
        // would hold this user's back
        UserOnlineManager::class.java.getDeclaredField("lastUpdateTime").apply { isAccessible = true }.setLong(null, 0L)
        val tab = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val contacts = ContactFragment()
        tab.supportFragmentManager.beginTransaction().add(android.R.id.content, contacts).commitNow()
        contacts.setUserVisibleHint(true)
        TestApp.await(20) { contactTexts(tab).containsAll(listOf("Bob", "Carol", tab.getString(R.string.im_online))) }
        server.state.makeFriends(me.userId, dan.userId)
        contacts.presenter.getContactList(flushData = true, isRefresh = false)
        TestApp.await(20) { contactTexts(tab).containsAll(listOf("Bob", "Carol", "Dan")) }
        listOf(bob, carol, dan).forEach { it.close() }
    }

    /** Asking for a user the server doesn't know (an error other than 60404) ends the wait with no info (ContactInfoErrorCallback). */
    @Test
    fun anUnknownUsersInfoEndsTheWait() {
        signIn("13800004860", "Asker")
        val info = IMFriendsManager.getInstance().getContactInfoAsync(987654321L)
        TestApp.await { info.isCompleted }
        assertNull(runBlocking { info.await() })
    }
}
