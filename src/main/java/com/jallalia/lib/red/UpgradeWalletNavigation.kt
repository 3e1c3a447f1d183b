/*
 * When invoked, navigates to the main activity through AroUtils, passing 3.
 */
package com.jallalia.lib.red

import com.jallalia.lib.arouter.AroUtils

internal object UpgradeWalletNavigation : () -> Unit {
    override fun invoke() {
        AroUtils.goMainActivity(3)
    }
}
