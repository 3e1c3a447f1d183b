package com.jallalia.lib.red.ui.mowallet

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.jallalia.entry.ui.MainActivity
import com.jallalia.entry.ui.SplashActivity
import com.jallalia.lib.red.R
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.ui.mowallet.recharge.WalletRechargeActivity
import com.jallalia.lib.red.ui.wallet.bill.BillListActivity
import com.jallalia.lib.red.ui.wallet.setting.paypwd.SetPayPwdActivity
import com.jallalia.lib.red.ui.wallet.transfer.NewTransferActivity
import com.jallalia.lib.red.utils.JrWalletInfoUtils
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubClient
import stubserver.StubState
import stubserver.StubCodec.obj

/**
 * The Mine tab's wallet row opens the wallet home, which shows the server's top-up tip; a top-up through a bank card (bank code, order) stays in process
 * until it is paid, and once test code marks it paid the wallet's balance shows it.
 */
@RunWith(RobolectricTestRunner::class)
class WalletActivityTest {

    private val server = TestApp.server()

    private fun dialogText(screen: FragmentActivity, id: Int): String {
        var text = ""
        TestApp.await {
            val d = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()
            text = d?.view?.findViewById<TextView>(id)?.text?.toString() ?: ""
            text.isNotEmpty()
        }
        return text
    }

    private fun awaitStarted(name: String): Intent {
        var next: Intent? = null
        TestApp.await(20) { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
        assertEquals(name, next!!.component?.className)
        return next!!
    }

    @Test
    fun aPaidTopUpShowsInTheBalance() {
        val me = TestApp.signIn(server, "13802000170", "Topper")
        // the wallet opened with a pay password and a bank card bound (the wallet's own setup screens)
        me.connect()
        me.openWallet()
        me.rpc("/mo_wallet/bindBank", obj("bankName" to "Bank of China", "bankNo" to "6216610000000170", "phone" to me.phone, "code" to ""))
        me.close()
        TestApp.connectLs()
        TestApp.routeFromThisApp()
        // the app knows the wallet once its pay password is set (PayPwdFragment loads it)
        WalletClientV2.getInstance().initWallet()
        TestApp.await { WalletInfoUtilsV2.getInstance().hasSetPayPwd() }

        // the Mine tab's wallet row
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, awaitStarted(MainActivity::class.java.name)).setup().get()
        main.requireViewById<LinearLayout>(R.id.ll_main_tab).getChildAt(2).performClick()
        TestApp.await { main.findViewById<View>(R.id.item_wallet)?.visibility == View.VISIBLE }
        TestApp.tap(main.findViewById(R.id.item_wallet))
        val home = Robolectric.buildActivity(WalletActivity::class.java, awaitStarted(WalletActivity::class.java.name)).setup()
        val balance = home.get().requireViewById<TextView>(R.id.btv_balance)
        TestApp.await { balance.text.contains("0.00") }
        TestApp.tap(home.get().requireViewById(R.id.tv_recharge))
        assertEquals(server.rpc.wallet.rechargeTip, dialogText(home.get(), R.id.tv_content))

        // the top-up screen: 100.00 from the bound card, confirmed by the code the bank sends
        var loaded = false
        JrWalletInfoUtils.getInstance().queryMoWalletConfig(1) { _, _, _ -> loaded = true }
        TestApp.await { loaded }
        val topUp = Robolectric.buildActivity(WalletRechargeActivity::class.java).setup().get()
        topUp.requireViewById<EditText>(R.id.et_amount).setText("100")
        TestApp.tap(topUp.requireViewById(R.id.bt_pay))
        var code: EditText? = null
        TestApp.await {
            code = topUp.supportFragmentManager.findFragmentByTag("RechargeCode")?.view?.findViewById<SplitEditTextView>(R.id.et_verify_code)
            code != null
        }
        code!!.setText(server.state.lastCode(me.phone))
        assertEquals("\u8ba2\u5355\u6b63\u5728\u5904\u7406\u4e2d", dialogText(topUp, R.id.tv_title)) // in process: not paid
        val order = synchronized(server.state) { server.state.orders.values.last { it.user == me.userId && it.kind == "recharge" } }
        assertEquals(10000L, order.cents)
        assertEquals(0L, server.state.users[me.userId]!!.balanceCents)

        server.state.setOrderPaid(order.id)
        home.pause().stop().restart().start().resume()
        TestApp.await { balance.text.contains("100.00") }
    }

    /** With no bank card bound, Top up on a valid amount asks for a card instead of crashing the screen. */
    @Test
    fun aTopUpWithoutACardAsksForOne() {
        val me = TestApp.signIn(server, "13802000175", "Cardless")
        me.connect()
        me.openWallet()
        me.close()
        TestApp.connectLs()
        var loaded = false
        JrWalletInfoUtils.getInstance().queryMoWalletConfig(1) { _, _, _ -> loaded = true }
        TestApp.await { loaded }
        val topUp = Robolectric.buildActivity(WalletRechargeActivity::class.java).setup().get()
        topUp.requireViewById<EditText>(R.id.et_amount).setText("100")
        TestApp.tap(topUp.requireViewById(R.id.bt_pay))
        assertEquals("\u8bf7\u5148\u9009\u62e9\u94f6\u884c\u5361", ShadowToast.getTextOfLatestToast())
    }

    /** Me → Wallet asks for a pay password; once it is set on the pay-password screens, Wallet opens the wallet. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theWalletRowOpensTheWalletOnceThePayPasswordIsSet() {
        val me = TestApp.signIn(server, "13802000174", "Newcomer")
        TestApp.connectLs()
        TestApp.routeFromThisApp()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, awaitStarted(MainActivity::class.java.name)).setup().visible().get()
        TestApp.touch(main.requireViewById<LinearLayout>(R.id.ll_main_tab).getChildAt(2))
        TestApp.await { main.findViewById<View>(R.id.item_wallet)?.isShown == true }
        TestApp.touch(main.requireViewById(R.id.item_wallet))
        var go: View? = null
        TestApp.await { go = main.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.view?.findViewById(R.id.tv_confirm); go != null }
        TestApp.touch(go!!)

        // the pay-password screens: a code sent to the phone, then the new password twice
        val setPwd = Robolectric.buildActivity(SetPayPwdActivity::class.java, awaitStarted(SetPayPwdActivity::class.java.name)).setup().visible().get()
        TestApp.touch(setPwd.requireViewById(R.id.verifyCodeBtn))
        TestApp.await { server.state.lastCode(me.phone) != null }
        setPwd.requireViewById<EditText>(R.id.et_code).setText(server.state.lastCode(me.phone))
        TestApp.touch(setPwd.requireViewById(R.id.btn_next))
        TestApp.await { setPwd.findViewById<View>(R.id.et_pwd)?.isShown == true }
        setPwd.requireViewById<EditText>(R.id.et_pwd).setText("135790")
        setPwd.requireViewById<EditText>(R.id.et_confirm_pwd).setText("135790")
        // the wallet info that the screen loads as it closes
        TestApp.await { setPwd.isFinishing && WalletInfoUtilsV2.getInstance().hasSetPayPwd() }

        TestApp.touch(main.requireViewById(R.id.item_wallet))
        awaitStarted(WalletActivity::class.java.name)
    }

    /** The wallet bar's Bills, touched, opens the bill list, which loads the user's bills. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun billsOpenFromTheBar() {
        val me = TestApp.signIn(server, "13802000171", "Biller")
        server.state.addBill(me.userId, "recharge", 12345, "bill-171")
        TestApp.connectLs()
        val home = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        TestApp.touch(home.requireViewById<CusActionBar>(R.id.cusActionBar).more)
        val bills = Robolectric.buildActivity(BillListActivity::class.java, awaitStarted(BillListActivity::class.java.name)).setup().get()
        TestApp.await { TestApp.views(bills.window.decorView, R.id.tv_amount).any { (it as TextView).text.toString() == "+123.45" } }
    }

    /** A transfer the wallet refuses is told: without a pay password its dialog asks for one, over the balance the refusal shows. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aRefusedTransferIsTold() {
        val bob = StubClient(server, "13802000173").signIn("Payee").apply { close() }
        val me = TestApp.signIn(server, "13802000172", "Payer")
        val wallet = server.state.users[me.userId]!!.apply { walletOpen = true }
        TestApp.connectLs()
        val screen = Robolectric.buildActivity(NewTransferActivity::class.java, Intent().setExtraId(bob.userId)).setup().visible().get()
        // the page stands behind its loading view (LoadViewHelper) until the payee's info is in
        TestApp.await { screen.findViewById<TextView>(R.id.bt_confirm)?.text == screen.getString(R.string.red_transfer) }
        val confirm = screen.requireViewById<TextView>(R.id.bt_confirm)
        screen.requireViewById<EditText>(R.id.et_amount).setText("1")
        TestApp.touch(confirm)
        assertEquals("\u8bf7\u5148\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801", dialogText(screen, R.id.tv_title))

        wallet.payPwdMd5 = StubState.md5("123456")
        TestApp.touch(confirm)
        TestApp.await { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "balance not enough" }
    }
}
