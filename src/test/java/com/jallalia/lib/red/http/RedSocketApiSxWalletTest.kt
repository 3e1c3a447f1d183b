/*
 * Checks SX wallet orders and trade records against the stub server. Each test first calls
 * walletUser for a signed-in user with a wallet and reads the balance through balance().
 * server.state.setOrderPaid stands for the gateway's payment: recharges add money only after it.
 * The record lists are queried for the current month.
 */
package com.jallalia.lib.red.http

import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

/** A recharge stays unpaid at the gateway; a withdrawal needs the balance; a deleted record leaves the lists. */
@RunWith(RobolectricTestRunner::class)
class RedSocketApiSxWalletTest {

    private val server = TestApp.server()
    /**
     * Formats the current month as year-month, the form the record list queries take.
     */
    private val month = SimpleDateFormat("yyyy-MM").format(Date())

    /**
     * The tests' user, signed in, with the IM socket up (op 120 goes over it) and a real-named SX wallet opened as the
     * app opens it.
     */
    private fun walletUser() {
        TestApp.signInWithSxWallet(server, "13800000191", "Owner", "\u674e\u56db", "110101199003074477")
    }

    /**
     * Fails with a NullPointerException if the reply carries no data.
     */
    private fun balance() = TestApp.reply(RedSocketApi.sxWalletInfo()).data!!.balance

    @Test
    fun rechargeStaysUnpaid() {
        walletUser()
        val before = balance()
        val order = TestApp.reply(RedSocketApi.sxCreateReChange(5000))
        assertTrue(order.msg, order.ok)
        assertTrue(order.data!!.token.isNotEmpty())
        val status = TestApp.reply(RedSocketApi.sxReChangeQuery(order.data!!.requestId))
        // Unpaid at the stub, the order stays PROCESS, the balance does not move, and no
        // WEBOX_RECHARGE record for it appears in the month's list.
        assertEquals("PROCESS", status.data!!.orderStatus)
        assertFalse(server.state.orders[order.data!!.requestId]!!.paid)
        assertEquals(before, balance())
        val recharges = TestApp.reply(RedSocketApi.sxRecordListByMonth(month, "WEBOX_RECHARGE", null, 1, 100)).data!!
        assertTrue(recharges.none { it.requestId.toString() == order.data!!.requestId })
    }

    @Test
    fun withdrawalBeyondTheBalanceIsRefused() {
        walletUser()
        server.state.setOrderPaid(TestApp.reply(RedSocketApi.sxCreateReChange(1000)).data!!.requestId)
        val funded = balance()
        assertTrue(funded >= 1000)

        // Asking 500 more than the balance is refused with 809 and leaves the balance untouched.
        val refused = TestApp.reply(RedSocketApi.sxCreateWithdraw(funded + 500L))
        assertFalse(refused.ok)
        assertEquals(809, refused.code)
        assertEquals(funded, balance())

        // An amount within the balance is debited at once, while the withdrawal order itself stays
        // PROCESS: 1000 becomes 600.
        val taken = TestApp.reply(RedSocketApi.sxCreateWithdraw(400))
        assertTrue(taken.msg, taken.ok)
        assertEquals(funded - 400, balance())
        assertEquals("PROCESS", TestApp.reply(RedSocketApi.sxWithdrawQuery(taken.data!!.requestId.toLong())).data!!.orderStatus)
    }

    @Test
    fun deletedRecordLeavesTheLists() {
        walletUser()
        val order = TestApp.reply(RedSocketApi.sxCreateReChange(2000)).data!!.requestId
        server.state.setOrderPaid(order)
        val funded = balance()
        // single requires exactly one INCREASE record with the paid order's requestId; the Long id
        // is compared to the order's string id through toString.
        val record = TestApp.reply(RedSocketApi.sxRecordListByMonth(month, null, "INCREASE", 1, 100)).data!!
            .single { it.requestId.toString() == order }
        assertEquals("SUCCESS", TestApp.reply(RedSocketApi.sxRecordDetail(record.tradeRecordId)).data!!.orderStatus)

        // After deletion the record leaves the list, its detail fails and a second delete fails,
        // but the balance is the same, so deleting a record moves no money.
        assertTrue(TestApp.reply(RedSocketApi.sxRecordWithDel(record.tradeRecordId)).ok)
        assertTrue(TestApp.reply(RedSocketApi.sxRecordListByMonth(month, null, "INCREASE", 1, 100)).data!!
            .none { it.tradeRecordId == record.tradeRecordId })
        assertFalse(TestApp.reply(RedSocketApi.sxRecordDetail(record.tradeRecordId)).ok)
        assertFalse(TestApp.reply(RedSocketApi.sxRecordWithDel(record.tradeRecordId)).ok)
        assertEquals(funded, balance())
    }
}
