/*
 * Gives a typed NavDirections for the action from the settings screen to the password screen; it
 * carries no arguments.
 */
package com.jallalia.module.im.ui.teenager.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.jallalia.module.im.R

class TeenagerSettingFragmentDirections private constructor() {
  companion object {
    fun homeActionHomeTeenagersettingfragmentToHomeTeenagerpasswordfragment(): NavDirections =
        ActionOnlyNavDirections(R.id.home_action_home_teenagersettingfragment_to_home_teenagerpasswordfragment)
  }
}
