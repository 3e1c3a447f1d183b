/*
 * Exercises the income socket calls and the income and withdraw screens under Robolectric, against
 * the one server that TestApp.server keeps for the JVM. Each test signs in its own phone number
 * and opens the long-service socket with connectLs. It credits income straight on the server, in
 * fen, with recordIncome, then checks replies or view text. Replies and screen loads arrive on
 * other threads, so every check waits through TestApp.reply or TestApp.await, which run the main
 * looper until the answer lands.
 */
package com.jallalia.module.wallet.pay.http

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.ui.income.IncomeActivity
import com.jallalia.module.wallet.pay.ui.income.IncomeDescDialog
import com.jallalia.module.wallet.pay.ui.withdraw.WithdrawActivity
import com.jallalia.testing.TestApp
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Income starts at 0 and only what the server recorded can be withdrawn, to a card bound with its SMS code. */
@RunWith(RobolectricTestRunner::class)
class IncomeSocketApiTest {

    /**
     * Built for each test. server() also clears static flags that earlier tests left in the app
     * and points the system properties at the shared server.
     */
    private val server = TestApp.server()

    @Test
    fun withdrawOnlyRecordedIncome() {
        val me = TestApp.signIn(server, "13800002003", "Earner")
        TestApp.connectLs()
        // A fresh user has no income, so the withdrawable amount comes back as the two-decimal
        // string 0.00.
        assertEquals("0.00", TestApp.reply(IncomeSocketApi.getIncomeInfo()).data!!.withdraw)
        val bank = TestApp.reply(IncomeSocketApi.getBankList("merchants", 1)).data!!.single().bankName
        // The ref returned with the SMS request is what bindBankCard later pairs with the code.
        val ref = TestApp.reply(IncomeSocketApi.getBankCardCode(bank, "6225880012345678", me.phone)).data!!.ref
        // The code is read from the server's state instead of from an SMS, and it exists only once
        // getBankCardCode has run for this phone.
        val code = server.state.lastCode(me.phone)!!
        assertTrue(TestApp.reply(IncomeSocketApi.bindBankCard(me.phone, "6225880012345678", bank, ref, code)).ok)
        // The card is bound but nothing has been earned, so even 1.0 is refused.
        assertFalse(TestApp.reply(IncomeSocketApi.withdraw("1.0")).ok)
        // recordIncome takes fen: 500 is 5.00.
        server.rpc.account.recordIncome(me.userId, me.userId, 500)
        assertTrue(TestApp.reply(IncomeSocketApi.withdraw("3.0")).ok)
        val info = TestApp.reply(IncomeSocketApi.getIncomeInfo()).data!!
        // 5.00 less the 3.00 withdrawn leaves 2.00 withdrawable, and the 3.00 shows as frozen.
        assertEquals("2.00", info.withdraw)
        assertEquals("3.00", info.freeze)
        // The one successful withdraw is the only record on page 1, so the refused attempt left
        // none.
        assertEquals(1, TestApp.reply(IncomeSocketApi.getWithdrawRecord(1)).data!!.size)
    }

    @Test
    fun incomeScreenShowsTheServersExplanation() {
        TestApp.signIn(server, "13800002004", "Reader")
        TestApp.connectLs()
        val income = Robolectric.buildActivity(IncomeActivity::class.java).setup().get()
        // A non-empty total is taken as the sign that the income info reply has been applied.
        TestApp.await { income.findViewById<TextView>(R.id.tv_total_amount).text.isNotEmpty() }
        val more = income.findViewById<CusActionBar>(R.id.cusActionBar).more
        // tap only calls performClick and does not check visibility, so the test asserts here that
        // the more button is showing.
        assertTrue(more.isShown)
        TestApp.tap(more)
        // The dialog is added asynchronously, so the test looks it up by its tag until it is
        // present.
        TestApp.await { income.supportFragmentManager.findFragmentByTag("IncomeDescDialog") != null }
        val dialog = income.supportFragmentManager.findFragmentByTag("IncomeDescDialog") as IncomeDescDialog
        // Only the opening words of the server's explanation are matched.
        assertTrue(dialog.requireView().findViewById<TextView>(R.id.tv_content).text.startsWith("Income is credited"))
    }

    /** Withdraw hands the withdraw screen the whole available amount: 0.53 is still 0.53 there, not a fen short. */
    @Test
    fun withdrawingAllOfTheIncomeOffersTheWholeAvailableAmount() {
        val me = TestApp.signIn(server, "13800002005", "Saver")
        TestApp.connectLs()
        // 53 fen, which the screen must show as 0.53.
        server.rpc.account.recordIncome(me.userId, me.userId, 53)
        val income = Robolectric.buildActivity(IncomeActivity::class.java).setup().get()
        TestApp.await { income.findViewById<TextView>(R.id.tv_available_amount).text.contains("0.53") }
        TestApp.tap(income.findViewById(R.id.tv_withdraw))
        // The withdraw screen is built from the intent the income screen started, so it gets
        // whatever amount the income screen put into it.
        val screen = Robolectric.buildActivity(WithdrawActivity::class.java, shadowOf(income).nextStartedActivity).setup().get()
        TestApp.tap(screen.findViewById(R.id.tv_withdraw_all))
        // The full amount arrives as 0.53, not one fen short at 0.52.
        assertEquals("0.53", screen.findViewById<EditText>(R.id.et_withdraw_money).text.toString())
    }

    /** A load-more of the income records that fails (no network) is asked for again as the same page, not skipped. */
    @Test
    fun aFailedLoadMoreOfIncomeRecordsIsAskedForAgain() {
        val me = TestApp.signIn(server, "13800002006", "Pager")
        TestApp.connectLs()
        // 51 single-fen records: with 50 on the first page, the 51st can only come on page 2.
        repeat(51) { server.rpc.account.recordIncome(me.userId, me.userId, 1) }
        val controller = Robolectric.buildActivity(IncomeActivity::class.java).setup()
        // the list stands in the screen once the first page is shown
        val rows = { controller.get().findViewById<RecyclerView>(R.id.rv_incomes)?.adapter?.itemCount }
        // The first page holds 50 rows before any load-more.
        TestApp.await { rows() == 50 }
        val refresh = controller.get().findViewById<SmartRefreshLayout>(R.id.refresh)
        // the footer's pull (this build has no footer view to drag) calls the screen's load-more listener
        val loadMore = SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }.get(refresh) as OnLoadMoreListener
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()) // no INTERNET: offline
        // This request fails for want of network.
        loadMore.onLoadMore(refresh)
        // The main looper runs the failure's handling before the device goes back online, so the
        // retry follows a finished failure.
        shadowOf(Looper.getMainLooper()).idle()
        TestApp.online()
        // If the failed call had moved the page on, this would ask for page 3 and the list would
        // stay at 50 rows.
        loadMore.onLoadMore(refresh)
        TestApp.await { rows() == 51 }
        // The screen is taken through pause, stop and destroy at the end.
        controller.pause().stop().destroy()
    }
}
