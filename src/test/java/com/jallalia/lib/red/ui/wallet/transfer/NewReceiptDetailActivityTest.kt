package com.jallalia.lib.red.ui.wallet.transfer

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jallalia.lib.red.R
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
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

/** J18: transfers between two users reach the receiver's receipt screen and move the money. */
@RunWith(RobolectricTestRunner::class)
class NewReceiptDetailActivityTest {

    private val server = TestApp.server()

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
        val confirm = screen.requireViewById<View>(R.id.bt_confirm)
        TestApp.await(20) { confirm.visibility == View.VISIBLE }
        assertTrue(screen.requireViewById<TextView>(R.id.tv_status).text.contains("12.34"))
        confirm.performClick()
        TestApp.await(20) { confirm.visibility != View.VISIBLE }

        assertEquals(before + 1234, TestApp.reply(RedSocketApi.sxWalletInfo()).data!!.balance)
        assertEquals("SUCCESS", TestApp.reply(RedSocketApi.sxTransferQuery(no)).data!!.orderStatus)
        val records = friend.imTask("/record/list", obj("trade_type" to "TRANSFER", "direction" to "OUT")).getAsJsonArray("data")
        assertTrue(records.any { it.asJsonObject.get("request_id").asString == no && it.asJsonObject.get("amount").asInt == 1234 })
        friend.close()
    }

    /**
     * J18: a transfer to a friend (the chat's transfer screen, LS op 252 /mo_wallet/transfer/rule, check, create) is paid
     * from the Mo wallet with the pay password; the friend takes it on the receipt screen (/mo_wallet/transfer/receive).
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
        friend.close()
        TestApp.connectLs()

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

        TestApp.signIn(server, friend.phone, "Payee")
        TestApp.connectLs()
        val receipt = Intent(RuntimeEnvironment.getApplication(), NewReceiptDetailActivity::class.java)
            .putExtra("extraValue", no).putExtra("extraStatus", 0).putExtra("extraType", true)
        val take = Robolectric.buildActivity(NewReceiptDetailActivity::class.java, receipt).setup().get()
        val confirm = take.requireViewById<View>(R.id.bt_confirm)
        TestApp.await { confirm.visibility == View.VISIBLE }
        confirm.performClick()
        TestApp.await { server.state.users[friend.userId]!!.balanceCents == 1234L }
    }
}
