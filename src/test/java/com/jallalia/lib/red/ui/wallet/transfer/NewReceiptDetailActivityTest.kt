package com.jallalia.lib.red.ui.wallet.transfer

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jallalia.lib.red.R
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubClient
import stubserver.StubCodec.obj

/** J18: a second user's SX transfer (IM op 120 /transfer/create) is received on the receipt screen (/transfer/query, /transfer/recv). */
@RunWith(RobolectricTestRunner::class)
class NewReceiptDetailActivityTest {

    private val server = TestApp.server()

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

    /** A mainland ID card number: the 17 digits and their GB 11643 check character. */
}
