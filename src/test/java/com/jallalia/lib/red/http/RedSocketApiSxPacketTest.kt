/*
 * Runs an SX red packet through the stub server from start to finish. The giver signs in with an
 * SX wallet and funds it through a recharge that the stub state then marks paid. A second stub
 * client opens its own wallet and is the packet's receiver. The balance read after funding is the
 * baseline for every later balance check, so the steps must run in this order. The test then
 * checks four things: the debit, the refusals, the single open by the receiver, and the detail
 * screen.
 */
package com.jallalia.lib.red.http

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.ui.wallet.red.NewSingleCoinsRedInfoActivity
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubClient
import stubserver.StubCodec.obj

/** An SX red packet is paid from the balance (809 beyond it), only its receiver opens it, and only once; its detail opens. */
@RunWith(RobolectricTestRunner::class)
class RedSocketApiSxPacketTest {

    private val server = TestApp.server()

    @Test
    fun aPacketIsPaidFromTheBalanceAndOpenedOnceByItsReceiver() {
        TestApp.signInWithSxWallet(server, "13800000402", "Giver", "\u5b59\u4e03", TestApp.idCard("11010119800303789"))
        // The recharge adds nothing until setOrderPaid marks its order paid, so the balance is
        // read only after that.
        server.state.setOrderPaid(TestApp.reply(RedSocketApi.sxCreateReChange(1000)).data!!.requestId)
        val funded = TestApp.reply(RedSocketApi.sxWalletInfo()).data!!.balance
        assertTrue(funded >= 1000)
        val friend = StubClient(server, "13800000403").signIn("Taker")
        // The receiving client opens a wallet over its own socket, and the reply must carry code
        // 200; its later /wallet/query balances are read from this wallet.
        assertEquals(200, friend.imTask("/wallet/create", obj("name" to "\u5468\u516b", "id" to TestApp.idCard("11010119950404012"))).get("code").asInt)

        // One unit over the balance is refused with 809 and no debit: a balance of 1000 asking for
        // 1001 fails, and the next line reads 1000 again.
        val tooBig = TestApp.reply(RedSocketApi.sxCreateCoinsRed("ONE_TO_ONE", funded + 1, "Too much", null, friend.userId.toString()))
        assertFalse(tooBig.ok)
        assertEquals(809, tooBig.code)
        assertEquals(funded, TestApp.reply(RedSocketApi.sxWalletInfo()).data!!.balance)

        val made = TestApp.reply(RedSocketApi.sxCreateCoinsRed("ONE_TO_ONE", 888, "Best wishes", null, friend.userId.toString()))
        assertTrue(made.msg, made.ok)
        // requestId comes back as a string and is parsed to a Long for the query and open calls.
        val id = made.data!!.requestId.toLong()
        // Creating the packet debits the giver at once: a funded balance of 1000 leaves 112.
        assertEquals(funded - 888, TestApp.reply(RedSocketApi.sxWalletInfo()).data!!.balance)
        // Status is 1 while the packet is unopened and 2 once the receiver has taken it.
        assertEquals(1, TestApp.reply(RedSocketApi.sxCoinsRedQuery(id, null, 2, "SINGLE")).data!!.status)
        // the sender can't open a packet meant for the friend
        assertFalse(TestApp.reply(RedSocketApi.sxOpenCoinsRed(id)).ok)

        // The receiver opens the packet over its own socket; order_status END and a wallet balance
        // of exactly 888 show that the whole amount moved.
        val got = friend.imTask("/packet/get", obj("request_id" to id))
        assertEquals(got.toString(), "END", got.getAsJsonObject("data").get("order_status").asString)
        assertEquals(888, friend.imTask("/wallet/query").getAsJsonObject("data").get("balance").asInt)
        // A second open is refused with 400 and the balance stays 888, so the packet pays only
        // once.
        assertEquals(400, friend.imTask("/packet/get", obj("request_id" to id)).get("code").asInt)
        assertEquals(888, friend.imTask("/wallet/query").getAsJsonObject("data").get("balance").asInt)

        val seen = TestApp.reply(RedSocketApi.sxCoinsRedQuery(id, null, 2, "SINGLE")).data!!
        assertEquals(2, seen.status)
        // The query lists exactly one receiver, the friend, with the full 888.
        assertEquals(listOf(friend.userId to 888), seen.receivers.map { it.userId to it.amount })

        // the packet's bubble opens its detail once the wallet's state is known to be open (WalletClient.init)
        WalletInfoUtils.getInstance().clearWalletData()
        // A bare FragmentActivity stands in for the chat screen, since only its started intents
        // are read.
        val chat = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        WalletClient.getInstance().openSingleRedDetail(chat, id.toString(), isNew = true)
        var detail: Intent? = null
        // The detail may start only after asynchronous wallet work, so the next started intent is
        // polled rather than read once.
        TestApp.await { detail = shadowOf(chat).nextStartedActivity; detail != null }
        assertEquals(NewSingleCoinsRedInfoActivity::class.java.name, detail!!.component!!.className)
        friend.close()
    }
}
