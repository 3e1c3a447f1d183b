package com.jallalia.lib.red.ui.wallet

import android.content.Intent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.fenretix.sdk.wepay.features.payment.CheckoutCounterActivity
import com.jallalia.lib.red.R
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.ui.wallet.recharge.RechargeActivity
import com.jallalia.lib.red.ui.wallet.withdraw.WithdrawActivity
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.widget.dialog.CusProgress
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The real-name form opens the SX wallet (IM op 120 /wallet/create), the wallet screen shows its balance (/wallet/query),
 * and its Top up opens the top-up screen once the VIP switch (LS op 252 /vip/switch) is answered. A top-up and a withdrawal
 * open the pay SDK's checkout (here: the payment service is not available); once it closes, each screen shows its failure.
 */
@RunWith(RobolectricTestRunner::class)
class UserWalletActivityTest {

    private val server = TestApp.server()

    @Test
    fun realNameOpensTheWalletAndTheScreenShowsItsBalance() {
        TestApp.signInWithBothSockets(server, "13800000190", "Payer")
        WalletInfoUtils.getInstance().clearWalletData()

        val none = TestApp.reply(RedSocketApi.sxWalletInfo())
        assertFalse(none.ok)
        assertEquals(201, none.code)

        // the real-name form, where the wallet's opening screen leads a new user
        val form = Robolectric.buildActivity(RealNameAuthActivity::class.java).setup().get()
        form.requireViewById<EditText>(R.id.et_real_name).setText("\u5f20\u4e09")
        form.requireViewById<EditText>(R.id.et_id_card).setText("11010519491231002X")
        form.requireViewById<TextView>(R.id.bt_confirm).performClick()
        var next: Intent? = null
        TestApp.await(20) { next = shadowOf(form).nextStartedActivity; next != null }
        assertEquals(UserWalletActivity::class.java.name, next!!.component!!.className)

        // a recharge of 100.00, paid at the pay SDK's gateway (test code: the stand-in leaves it unpaid)
        val order = TestApp.reply(RedSocketApi.sxCreateReChange(10000))
        assertTrue(order.msg, order.ok)
        server.state.setOrderPaid(order.data!!.requestId)

        val wallet = Robolectric.buildActivity(UserWalletActivity::class.java, next).setup().get()
        val balance = wallet.requireViewById<TextView>(R.id.btv_balance)
        TestApp.await(20) { balance.text.contains("100.00") }
        assertEquals("\u5f20\u4e09", WalletInfoUtils.getInstance().sXWalletData!!.userName)

        wallet.requireViewById<TextView>(R.id.tv_recharge).performClick()
        var topUp: Intent? = null
        TestApp.await { topUp = shadowOf(wallet).nextStartedActivity; topUp != null }
        assertEquals(RechargeActivity::class.java.name, topUp!!.component!!.className)
        val recharge = Robolectric.buildActivity(RechargeActivity::class.java, topUp).setup().get()
        recharge.requireViewById<EditText>(R.id.et_amount).setText("50")
        recharge.requireViewById<View>(R.id.bt_pay).performClick()
        closeCheckout(recharge)
        assertEquals(recharge.getString(R.string.wbx_sdk_payment_unavailable), dialogView(recharge, R.id.tv_content).text.toString())
        assertTrue(recharge.supportFragmentManager.fragments.none { it is CusProgress })

        wallet.requireViewById<TextView>(R.id.tv_withdraw).performClick()
        var out: Intent? = null
        TestApp.await { out = shadowOf(wallet).nextStartedActivity; out != null }
        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java, out).setup().get()
        withdraw.requireViewById<EditText>(R.id.et_amount).setText("20")
        withdraw.requireViewById<View>(R.id.bt_withdraw).performClick()
        // ToastUtil drops a toast that comes within the long-press timeout of the one before it (the form's "Verified"
        // here); a user takes longer than that to get from the form to this tap
        Thread.sleep(ViewConfiguration.getLongPressTimeout().toLong())
        dialogView(withdraw, R.id.tv_confirm).performClick()
        closeCheckout(withdraw)
        val unavailable = withdraw.getString(R.string.wbx_sdk_payment_unavailable)
        TestApp.await { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() == unavailable }
        TestApp.await { withdraw.supportFragmentManager.fragments.none { it is CusProgress } }
    }

    /** The pay SDK's checkout that the screen opens, closed by the user. */
    private fun closeCheckout(screen: FragmentActivity) {
        var checkout: Intent? = null
        TestApp.await(20) { checkout = shadowOf(screen).nextStartedActivity; checkout != null }
        assertEquals(CheckoutCounterActivity::class.java.name, checkout!!.component!!.className)
        val page = Robolectric.buildActivity(CheckoutCounterActivity::class.java, checkout).setup()
        page.get().finish()
        page.pause().stop().destroy()
    }

    /** The view with this id in the dialog that the screen shows last, once it shows it. */
    private fun dialogView(screen: FragmentActivity, id: Int): TextView {
        var view: TextView? = null
        TestApp.await { view = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.view?.findViewById(id); view != null }
        return view!!
    }
}
