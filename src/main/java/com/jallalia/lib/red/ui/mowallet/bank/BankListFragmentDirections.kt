/*
 * Builds the navigation action from the bank list to the bind/unbind screen, pairing the action id
 * with a Bundle that holds bankId and type. The outer class cannot be instantiated, so callers use
 * the companion factory, where type defaults to 0.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jallalia.lib.red.R

public class BankListFragmentDirections private constructor() {
  private data class ActionBankListFragmentToBindOrUnbindBankFragment(
    public val bankId: Long,
    public val type: Int
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_bankListFragment_to_bindOrUnbindBankFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle
      {
        val result = Bundle()
        result.putInt("type", this.type)
        result.putLong("bankId", this.bankId)
        return result
      }
  }

  public companion object {
    /**
     * Returns the private data class typed as NavDirections, so callers see only the action id and
     * the arguments.
     */
    public fun actionBankListFragmentToBindOrUnbindBankFragment(bankId: Long, type: Int = 0):
        NavDirections = ActionBankListFragmentToBindOrUnbindBankFragment(bankId, type)
  }
}
