/*
 * Defines the single navigation action from the login verification screen to the pay password
 * screen. Callers reach it only through a companion factory that returns NavDirections, and the
 * action carries type as an integer under the key "type".
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import android.os.Bundle
import androidx.navigation.NavDirections

import com.jallalia.lib.red.R

/**
 * The private constructor prevents instances, so callers use only the companion function.
 */
class PayLoginVerifyFragmentDirections private constructor() {
    private data class ActionPayLoginVerifyFragmentToPayPwdFragment(
        val type: Int = 0
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_payLoginVerifyFragment_to_payPwdFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle
            {
                // A new Bundle is built on every call of getArguments.
                val result = Bundle()
                result.putInt("type", this.type)
                return result
            }
    }

    companion object {
        /**
         * Defaults type to 0 when omitted; PayLoginVerifyFragment passes its own args.type here.
         */
        fun actionPayLoginVerifyFragmentToPayPwdFragment(type: Int = 0):
                NavDirections = ActionPayLoginVerifyFragmentToPayPwdFragment(type)
    }
}
