package com.jallalia.module.wallet.pay.ui.withdraw

import android.content.Intent
import android.widget.TextView
import com.jallalia.module.wallet.pay.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J20: the withdraw-rule page shows the rule text the withdraw screen hands it. */
@RunWith(RobolectricTestRunner::class)
class WithdrawRuleActivityTest {

    @Test
    fun ruleTextIsShown() {
        val rule = "Withdrawals arrive within 2 working days."
        val activity = Robolectric.buildActivity(WithdrawRuleActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WithdrawRuleActivity::class.java).putExtra("extraValue", rule)).setup().get()
        assertEquals(rule, activity.requireViewById<TextView>(R.id.tv_content).text.toString())
    }
}
