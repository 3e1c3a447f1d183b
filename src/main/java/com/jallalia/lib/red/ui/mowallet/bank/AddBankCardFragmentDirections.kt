/*
 * Wraps the action ID that leads from the add-card screen to the bank chooser with no arguments,
 * and only the companion factory builds it.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.jallalia.lib.red.R

class AddBankCardFragmentDirections private constructor() {
  companion object {
    fun actionAddBankCardFragmentToChooseBankCardFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_addBankCardFragment_to_chooseBankCardFragment)
  }
}
