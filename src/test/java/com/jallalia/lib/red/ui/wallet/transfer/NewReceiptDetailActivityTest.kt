package com.jallalia.lib.red.ui.wallet.transfer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.red.R
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient
import stubserver.StubCodec.obj

/** Transfers between two users reach the receiver's receipt screen and move the money. */
@RunWith(RobolectricTestRunner::class)
class NewReceiptDetailActivityTest {

    private val server = TestApp.server()

    /** The status of the stored transfer message of this chat, found by its order number as the app finds it (MessageDBManager.getTransferMsg). */
    private fun stored(peer: Long, no: String): Int? = IMManagerExt.getInstance().messageManager.messageDBManager.getTransferMsg(peer, no)
        .singleOrNull()?.let { JsonParser.parseString(it.msg).asJsonObject.get("status").asInt }

    /** A second user's SX transfer (IM op 120 /transfer/create) is received on the receipt screen (/transfer/query, /transfer/recv). */
    @Test
    fun aTransferFromAFriendIsReceivedIntoTheWallet() {
        val me = TestApp.signInWithSxWallet(server, "13800000400", "Receiver", "\u738b\u4e94", TestApp.idCard("11010119850101123"))
        val before = TestApp.reply(RedSocketApi.sxWalletInfo()).data!!.balance

        // the second user opens an SX wallet, puts 50.00 in (paid at the gateway by test code) and sends 12.34
        val friend = StubClient(server, "13800000401").signIn("Sender")
        assertEquals(200, friend.imTask("/wallet/create", obj("name" to "\u8d75\u516d", "id" to TestApp.idCard("11010119900202456"))).get("code").asInt)
        server.state.setOrderPaid(friend.imTask("/recharge/create", obj("amount" to 5000)).getAsJsonObject("data").get("request_id").asString)
        assertEquals(5000, friend.imTask("/wallet/query").getAsJsonObject("data").get("balance").asInt)
        val sent = friend.imTask("/transfer/create", obj("target_user_id" to me.userId, "amount" to 1234))
        assertEquals(sent.toString(), 200, sent.get("code").asInt)
        val no = sent.getAsJsonObject("data").get("request_id").asString
        assertEquals(5000 - 1234, friend.imTask("/wallet/query").getAsJsonObject("data").get("balance").asInt)

        // the transfer bubble opens the receipt screen; it shows the amount waiting, and "confirm" takes it
        val intent = Intent(RuntimeEnvironment.getApplication(), NewReceiptDetailActivity::class.java)
            .putExtra("extraValue", no).putExtra("extraStatus", 0).putExtra("extraType", false)
        val screen = Robolectric.buildActivity(NewReceiptDetailActivity::class.java, intent).setup().get()
        // the loading view stands in for the detail until it loads
        TestApp.await(20) { screen.findViewById<View>(R.id.bt_confirm)?.visibility == View.VISIBLE }
        val confirm = screen.requireViewById<View>(R.id.bt_confirm)
        assertTrue(screen.requireViewById<TextView>(R.id.tv_status).text.contains("12.34"))
        confirm.performClick()
        TestApp.await(20) { confirm.visibility != View.VISIBLE }
        // the received date starts its own line below the transfer time
        TestApp.await { screen.requireViewById<TextView>(R.id.tv_time).text.lines().any { it.startsWith(screen.getString(R.string.red_receive_money_date)) } }

        assertEquals(before + 1234, TestApp.reply(RedSocketApi.sxWalletInfo()).data!!.balance)
        assertEquals("SUCCESS", TestApp.reply(RedSocketApi.sxTransferQuery(no)).data!!.orderStatus)
        val records = friend.imTask("/record/list", obj("trade_type" to "TRANSFER", "direction" to "OUT")).getAsJsonArray("data")
        assertTrue(records.any { it.asJsonObject.get("request_id").asString == no && it.asJsonObject.get("amount").asInt == 1234 })
        friend.close()
    }

    /**
     * A transfer to a friend (the chat's transfer screen, LS op 252 /mo_wallet/transfer/rule, check, create) is paid
     * from the Mo wallet with the pay password and goes into both chats as a transfer message (JrWalletTransfer 1029);
     * the friend's bubble opens the receipt screen, which takes it (/mo_wallet/transfer/receive) and sends the payer
     * the receipt. The transfer's message carries its order number as its id, so the stored transfer shows received
     * on both sides: the friend's at once, the payer's once the payer opens it from its bubble.
     */
    @Test
    fun aTransferPaidWithThePayPasswordReachesTheFriend() {
        val me = TestApp.signIn(server, "13802000180", "Payer")
        me.connect()
        me.openWallet("123456")
        server.state.setOrderPaid(me.recharge(5000))
        me.close()
        val friend = StubClient(server, "13802000181").signIn("Payee")
        friend.openWallet("654321")
        server.state.makeFriends(me.userId, friend.userId)
        TestApp.connectLs()
        TestApp.signInIm(me)

        val intent = Intent(RuntimeEnvironment.getApplication(), NewTransferActivity::class.java).putExtra("extraId", friend.userId)
        val screen = Robolectric.buildActivity(NewTransferActivity::class.java, intent).setup().get()
        // the receiver's limits and name load (the loading view stands in for the form until then)
        TestApp.await { screen.findViewById<TextView>(R.id.tv_tag)?.text == screen.getString(R.string.red_transfer_amount) }
        screen.requireViewById<EditText>(R.id.et_amount).setText("12.34")
        screen.requireViewById<View>(R.id.bt_confirm).performClick()
        var pwd: EditText? = null
        TestApp.await {
            pwd = screen.supportFragmentManager.findFragmentByTag("InputPayPwd")?.view?.findViewById<SplitEditTextView>(R.id.et_password)
            pwd != null
        }
        pwd!!.setText("123456")
        var done: Intent? = null
        TestApp.await { done = shadowOf(screen).nextStartedActivity; done != null }
        assertEquals(TransferStatusActivity::class.java.name, done!!.component!!.className)
        Robolectric.buildActivity(TransferStatusActivity::class.java, done).setup()
        val no = synchronized(server.state) { server.state.transfers.values.single { it.from == me.userId }.id }
        assertEquals(5000L - 1234, server.state.users[me.userId]!!.balanceCents)
        // the transfer message goes from the payer's chat to the friend
        assertTrue(TestApp.pushed(friend, 1029).toString().contains(no))
        friend.close()

        TestApp.signInWithBothSockets(server, friend.phone, "Payee")
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        val received = from.getString(R.string.red_received)
        ChatActivity.go(from, me.userId, IMConversationType.Single)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(from).nextStartedActivity).setup().visible()
        try {
            var bubble: View? = null
            TestApp.await(20) { bubble = TestApp.views(chat.get().window.decorView, R.id.tv_type).firstOrNull()?.parent?.parent as View?; bubble != null }
            bubble!!.performClick()
            val take = Robolectric.buildActivity(NewReceiptDetailActivity::class.java, shadowOf(chat.get()).nextStartedActivity).setup().get()
            TestApp.await { take.findViewById<View>(R.id.bt_confirm)?.visibility == View.VISIBLE }
            val confirm = take.requireViewById<View>(R.id.bt_confirm)
            confirm.performClick()
            TestApp.await { confirm.visibility != View.VISIBLE }
            assertTrue(take.requireViewById<TextView>(R.id.tv_status).text.contains(take.getString(R.string.red_received)))
            assertEquals(1234L, server.state.users[friend.userId]!!.balanceCents)
            // the payer is sent the receipt, and the friend's chat shows the transfer (its stored row too) and the receipt received
            TestApp.await { synchronized(server.state) { server.state.messages.any { it.from == friend.userId && it.contentType == 1029 && it.content.contains("\"status\":1") } } }
            TestApp.await { stored(me.userId, no) == 1 }
            TestApp.await { TestApp.views(chat.get().window.decorView, R.id.tv_status).map { (it as TextView).text } == listOf(received, received) }
        } finally {
            runCatching { chat.pause().stop().destroy() }
        }

        // the payer opens the transfer from its bubble: the receipt screen loads it taken, and the payer's transfer shows received
        TestApp.signInWithBothSockets(server, me.phone, "Payer")
        val mine = TestApp.openChat(friend.userId, IMConversationType.Single)
        try {
            var waiting: View? = null
            TestApp.await(20) { waiting = TestApp.views(mine.get().window.decorView, R.id.tv_status).firstOrNull { (it as TextView).text.isEmpty() }?.parent?.parent as View?; waiting != null }
            waiting!!.performClick()
            Robolectric.buildActivity(NewReceiptDetailActivity::class.java, shadowOf(mine.get()).nextStartedActivity).setup()
            TestApp.await { stored(friend.userId, no) == 1 }
            TestApp.await { TestApp.views(mine.get().window.decorView, R.id.tv_status).map { (it as TextView).text } == listOf(received, received) }
        } finally {
            runCatching { mine.pause().stop().destroy() }
        }
    }
}
