/*
 * Supplies the single navigation action from this screen to the add-card screen, which carries no
 * arguments.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.jallalia.lib.red.R

/**
 * The private constructor means only the companion's factory is used.
 */
class BindOrUnbindBankFragmentDirections private constructor() {
    companion object {
        fun actionBindOrUnbindBankFragmentToAddBankCardFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_bindOrUnbindBankFragment_to_addBankCardFragment)
    }
}
