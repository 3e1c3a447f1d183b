/*
 * Provides the navigation action from step 2 to step 3 of the find-password flow.
 */
package com.jallalia.lib.red.ui.wallet.setting.findpwd

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.jallalia.lib.red.R

class FindPwdStep2FragmentDirections private constructor() {
    companion object {
        /**
         * Carries no arguments to step 3.
         */
        fun actionFindPwdStep2FragmentToFindPwdStep3Fragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_findPwdStep2Fragment_to_findPwdStep3Fragment)
    }
}
