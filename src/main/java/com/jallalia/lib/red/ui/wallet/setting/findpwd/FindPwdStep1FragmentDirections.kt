/*
 * Builds the navigation action from step one to step two of password retrieval, carrying only the
 * action id and no arguments.
 */
package com.jallalia.lib.red.ui.wallet.setting.findpwd

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.jallalia.lib.red.R

public class FindPwdStep1FragmentDirections private constructor() {
  public companion object {
    public fun actionFindPwdStep1FragmentToFindPwdStep2Fragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_findPwdStep1Fragment_to_findPwdStep2Fragment)
  }
}
