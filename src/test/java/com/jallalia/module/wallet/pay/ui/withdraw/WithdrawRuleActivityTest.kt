/*
 * Checks the withdraw-rule page and the withdraw screen. The rule page shows the text passed in
 * its extraValue extra. The withdraw screen opened from income masks the wallet's real name and ID
 * card, hands on the server's rule text and submits an amount to the bound card; an amount above
 * the balance is refused with a toast. Users come from signInWithSxWallet, which signs in over
 * both sockets and opens a real-named wallet. Each user then binds a card, with the SMS code read
 * from the server's state, before income is credited.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import android.content.Intent
import android.view.ViewConfiguration
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.http.IncomeSocketApi
import com.jallalia.module.wallet.pay.ui.income.IncomeActivity
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The withdraw-rule page shows the rule text the withdraw screen hands it. */
@RunWith(RobolectricTestRunner::class)
class WithdrawRuleActivityTest {

    /**
     * Calling server() resets the shared static state before any screen is built.
     */
    private val server = TestApp.server()

    @Test
    fun ruleTextIsShown() {
        val rule = "Withdrawals arrive within 2 working days."
        val activity = Robolectric.buildActivity(WithdrawRuleActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WithdrawRuleActivity::class.java).putExtra("extraValue", rule)).setup().get()
        // The rule text must appear exactly as it was passed in.
        assertEquals(rule, activity.requireViewById<TextView>(R.id.tv_content).text.toString())
    }

    /**
     * Income's Withdraw opens the withdraw screen with the verified real name and ID card masked (LS op 252
     * /withdraw/index); its rule opens the rule page, and an amount is submitted to the bound card (/withdraw).
     */
    @Test
    fun incomeIsWithdrawnToTheBoundCard() {
        // idCard appends the check character to the 17 digits, giving an 18-character number.
        val id = TestApp.idCard("11010119770707345")
        // The real name and ID card given here are what the withdraw screen later shows masked.
        val me = TestApp.signInWithSxWallet(server, "13802000200", "Earner", "\u9648\u4e00\u4e00", id)
        val bank = TestApp.reply(IncomeSocketApi.getBankList("merchants", 1)).data!!.single().bankName
        val ref = TestApp.reply(IncomeSocketApi.getBankCardCode(bank, "6225880012340200", me.phone)).data!!.ref
        TestApp.reply(IncomeSocketApi.bindBankCard(me.phone, "6225880012340200", bank, ref, server.state.lastCode(me.phone)!!))
        server.rpc.account.recordIncome(me.userId, me.userId, 500)

        val income = Robolectric.buildActivity(IncomeActivity::class.java).setup().get()
        // 500 fen shows as 5.00 once the income info has loaded.
        TestApp.await { income.requireViewById<TextView>(R.id.tv_available_amount).text.contains("5.00") }
        TestApp.tap(income.requireViewById(R.id.tv_withdraw))
        // nextStartedActivity hands back the intent started by the tap and removes it from the
        // queue, so it is read once.
        val open = shadowOf(income).nextStartedActivity
        val screen = Robolectric.buildActivity(WithdrawActivity::class.java, open).setup().get()
        val name = screen.requireViewById<TextView>(R.id.tv_withdraw_name_content)
        // The name and ID are filled by the withdraw/index reply, so the test waits for the name
        // first.
        TestApp.await { name.text.isNotEmpty() }
        // The three-character real name shows as two stars followed by its last character.
        assertEquals("**\u4e00", name.text.toString())
        // Of the 18 characters, the first 2 digits and the last 4 stay and the 12 between are
        // starred: 2 + 12 + 4 = 18.
        assertEquals("11" + "*".repeat(12) + id.takeLast(4), screen.requireViewById<TextView>(R.id.tv_withdraw_id_content).text.toString())

        // touch sends a real down and up at the visible centre, so the more button must be on the
        // screen for the rule page to open.
        TestApp.touch(screen.requireViewById<CusActionBar>(R.id.cusActionBar).more)
        val rulePage = shadowOf(screen).nextStartedActivity
        assertEquals(WithdrawRuleActivity::class.java.name, rulePage.component!!.className)
        // The rule handed on must equal what getWithdrawInfo answers.
        assertEquals(TestApp.reply(IncomeSocketApi.getWithdrawInfo()).data!!.rule, rulePage.getStringExtra("extraValue"))

        screen.requireViewById<EditText>(R.id.et_withdraw_money).setText("3")
        TestApp.tap(screen.requireViewById<Button>(R.id.btn_withdraw_now))
        // A successful submit finishes the screen.
        TestApp.await { screen.isFinishing }
        // The 3 entered reaches the server as 300 fen, and it is this user's only withdrawal.
        assertEquals(listOf(300L), server.rpc.account.withdrawals.filter { it.user == me.userId }.map { it.cents })
    }

    /** An amount above the income (which the screen holds in fen) is refused on the screen as not enough balance. */
    @Test
    fun anAmountAboveTheIncomeIsRefused() {
        val me = TestApp.signInWithSxWallet(server, "13802000210", "Spender", "\u9648\u4e00\u4e8c", TestApp.idCard("11010119770707346"))
        val bank = TestApp.reply(IncomeSocketApi.getBankList("merchants", 1)).data!!.single().bankName
        val ref = TestApp.reply(IncomeSocketApi.getBankCardCode(bank, "6225880012340210", me.phone)).data!!.ref
        TestApp.reply(IncomeSocketApi.bindBankCard(me.phone, "6225880012340210", bank, ref, server.state.lastCode(me.phone)!!))
        server.rpc.account.recordIncome(me.userId, me.userId, 500)
        val controller = Robolectric.buildActivity(WithdrawActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WithdrawActivity::class.java).putExtra("extraValue", 500)).setup()
        val screen = controller.get()
        // The bound card's account appearing marks the screen's load as done.
        TestApp.await { screen.requireViewById<TextView>(R.id.et_withdraw_account).text.isNotEmpty() }
        // ToastUtil drops a toast within the long-press timeout of the one before it
        Thread.sleep(ViewConfiguration.getLongPressTimeout().toLong())
        // 6 is more than the 5.00 balance.
        screen.requireViewById<EditText>(R.id.et_withdraw_money).setText("6")
        TestApp.tap(screen.requireViewById<Button>(R.id.btn_withdraw_now))
        val notEnough = screen.getString(R.string.home_withdraw_money_not_enough)
        // The test waits for the latest toast's message to match the not-enough string.
        TestApp.await { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() == notEnough }
        controller.pause().stop().destroy()
    }
}
