/*
 * Builds navigation requests that go from the pay-password verify screen to either the
 * pay-password screen or the login-verify screen. Each companion factory wraps the integer type in
 * a private data class. That class's action id selects the graph action, and its argument bundle
 * carries type under the key "type".
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jallalia.lib.red.R

/**
 * The private constructor stops instances from being made, so only the companion factories are
 * used.
 */
class PayPwdVerifyFragmentDirections private constructor() {
    private data class ActionPayPwdVerifyFragmentToPayPwdFragment(
        val type: Int = 0
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_payPwdVerifyFragment_to_payPwdFragment

        override fun getArguments(): Bundle
            {
                val result = Bundle()
                result.putInt("type", this.type)
                return result
            }
    }

    private data class ActionPayPwdVerifyFragmentToPayLoginVerifyFragment(
        val type: Int = 0
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_payPwdVerifyFragment_to_payLoginVerifyFragment

        override fun getArguments(): Bundle
            {
                val result = Bundle()
                result.putInt("type", this.type)
                return result
            }
    }

    companion object {
        /**
         * Callers receive only the NavDirections interface, so the concrete action classes can
         * stay private.
         */
        fun actionPayPwdVerifyFragmentToPayPwdFragment(type: Int = 0):
                NavDirections = ActionPayPwdVerifyFragmentToPayPwdFragment(type)

        fun actionPayPwdVerifyFragmentToPayLoginVerifyFragment(type: Int = 0):
                NavDirections = ActionPayPwdVerifyFragmentToPayLoginVerifyFragment(type)
    }
}
