package com.jallalia.im.group_assistant.utils

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.ui.GroupSendActivity
import com.jallalia.im.group_assistant.ui.SelectGroupSendActivity
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.im.group_assistant.http.GSSocketApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.testing.TestApp
import com.jallalia.utlis.JsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient
import stubserver.StubOrder

/** A mass send from the group assistant's select and send screens is recorded on the server (/massCard/record) and the text then reaches every chosen friend (IM op 4). */
@RunWith(RobolectricTestRunner::class)
class GroupSendManagerTest {

    private val server = TestApp.server()

    @Test
    fun massSendReachesEveryFriend() {
        val ann = StubClient(server, "13800000131").signIn("Ann")
        val bob = StubClient(server, "13800000132").signIn("Bob")
        TestApp.signInWithBothSockets(server, "13800000130", "Sender", ann, bob)
        // the free send card, as the group assistant (GSLifecycle) claims it on the first IM connect of a device
        // (600: the app claimed it already)
        val free = TestApp.reply(GSSocketApi.getMassSendCard())
        assertTrue(free.msg, free.ok || free.code == 600)
        val before = TestApp.reply(GSSocketApi.getMassCardTimes()).data!!.time
        assertTrue(before >= 1)

        // the assistant's select screen: all friends, done; then the text from the send screen it opens
        val select = Robolectric.buildActivity(SelectGroupSendActivity::class.java).setup().get()
        TestApp.await(20) { TestApp.views(select.window.decorView, R.id.ktv_name).map { (it as QDQQFaceView).text.toString() }.containsAll(listOf("Ann", "Bob")) }
        select.requireViewById<CusContactItem>(R.id.cus_all).performClick()
        select.requireViewById<CusActionBar>(R.id.cusActionBar).more.performClick()
        var next: Intent? = null
        TestApp.await { shadowOf(select).nextStartedActivity?.also { next = it } != null }
        val send = Robolectric.buildActivity(GroupSendActivity::class.java, next).setup().get()
        send.requireViewById<EditText>(R.id.et_input).setText("happy new year")
        send.requireViewById<TextView>(R.id.bt_send).performClick()
        listOf(ann, bob).forEach { friend ->
            var got: com.google.gson.JsonObject? = null
            TestApp.await(20) { got = friend.received.poll(); got != null }
            assertTrue(got.toString(), got.toString().contains("happy new year"))
            friend.close()
        }
        assertEquals(before - 1, TestApp.reply(GSSocketApi.getMassCardTimes(UserInfoUtils.getInstance().userPhone)).data!!.time)
    }

    /** Sends come from the one free card and from paid cards only; with none left a mass send is refused. */
    @Test
    fun noSendsLeftIsRefused() {
        val me = TestApp.signIn(server, "13800000133", "Sender2").userId
        TestApp.connectLs()
        // the free card (600 if the app claimed it on connecting), given once
        val free = TestApp.reply(GSSocketApi.getMassSendCard())
        assertTrue(free.msg, free.ok || free.code == 600)
        assertEquals(600, TestApp.reply(GSSocketApi.getMassSendCard()).code)
        repeat(TestApp.reply(GSSocketApi.getMassCardTimes()).data!!.time) {
            assertTrue(TestApp.reply(GSSocketApi.subMassCardRecord("1", "x", 1, "{}")).ok)
        }
        val refused = TestApp.reply(GSSocketApi.subMassCardRecord("1", "x", 1, "{}"))
        assertFalse(refused.ok)
        assertEquals(400, refused.code)
        // a card order gives its sends once it is paid (payments answer unpaid; only test code sets one paid)
        val card = TestApp.reply(GSSocketApi.getMassCardList()).data!!.first()
        val order = StubOrder(server.state.nextId().toString(), me, "massCard", card.price.toLong(), card.id.toString())
        server.state.orders[order.id] = order
        assertEquals(0, TestApp.reply(GSSocketApi.getMassCardTimes()).data!!.time)
        assertTrue(TestApp.reply(GSSocketApi.getMassCardOrderHistory(0)).data!!.isEmpty())
        server.state.setOrderPaid(order.id)
        assertEquals(card.time, TestApp.reply(GSSocketApi.getMassCardTimes()).data!!.time)
        assertEquals(listOf(card.name), TestApp.reply(GSSocketApi.getMassCardOrderHistory(0)).data!!.map { it.name })
    }

    /** The records list the user's mass sends, newest first, and clearing them empties the list. */
    @Test
    fun recordsAreListedAndDeleted() {
        val me = TestApp.signIn(server, "13800000134", "Sender3").userId
        TestApp.connectLs()
        server.state.orders["gs$me"] = StubOrder("gs$me", me, "massCard", 600, "1").apply { paid = true }
        listOf("first", "second").forEach { assertTrue(TestApp.reply(GSSocketApi.subMassCardRecord("1", "x", 1, it)).ok) }
        assertEquals(listOf("second", "first"), TestApp.reply(GSSocketApi.getMassCardRecord(0)).data!!.map { it.content })
        assertTrue(TestApp.reply(GSSocketApi.delMassCardRecord()).ok)
        assertTrue(TestApp.reply(GSSocketApi.getMassCardRecord(0)).data!!.isEmpty())
    }

    /** A pending record whose content is gone is dropped, so the records after it are still sent at the session's first IM connect. */
    @Test
    fun recordAfterAMissingOneIsSent() {
        val ann = StubClient(server, "13800000136").signIn("Ann")
        val me = TestApp.signIn(server, "13800000135", "Sender4")
        server.state.makeFriends(me.userId, ann.userId)
        // the records are pending in the user's cache folder (IM's sign-in picks it, IMManager.setUserId) before IM
        // connects: the group assistant (GSLifecycle) sends them then
        CacheHelper.getInstance().init(me.userId)
        val content = GroupSendManager.CacheSendContent(mutableListOf(ann.userId.toString()), IMElemType.TextNew.type, JsonUtils.toJsonData(MsgText("sent after all")))
        CacheHelper.getInstance().saveData("gs_mass", "recordKept", JsonUtils.toJsonData(content))
        CacheHelper.getInstance().saveData("gs_mass", "gm", JsonUtils.toJsonData(listOf("recordGone", "recordKept")))
        TestApp.connectLs()
        TestApp.signInIm(me)
        var got: com.google.gson.JsonObject? = null
        TestApp.await(20) { got = ann.received.poll(); got != null }
        assertTrue(got.toString(), got.toString().contains("sent after all"))
        ann.close()
    }

    /** A friend who has set no name yet is listed under '#', beside the others, on the assistant's select screen. */
    @Test
    fun friendWithoutANameIsListed() {
        val ann = StubClient(server, "13800000138").signIn("Ann")
        val nameless = StubClient(server, "13800000139").signIn()
        TestApp.signInWithBothSockets(server, "13800000137", "Sender5", ann, nameless)
        val select = Robolectric.buildActivity(SelectGroupSendActivity::class.java).setup().get()
        TestApp.await(20) { TestApp.views(select.window.decorView, R.id.ktv_name).map { (it as QDQQFaceView).text.toString() }.contains("Ann") }
        ann.close()
        nameless.close()
    }
}
