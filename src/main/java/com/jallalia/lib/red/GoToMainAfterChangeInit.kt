/*
 * Opens the main activity through AroUtils, passing argument 3.
 */
package com.jallalia.lib.red

import com.jallalia.lib.arouter.AroUtils

object GoToMainAfterChangeInit : () -> Unit {
    override fun invoke() {
        AroUtils.goMainActivity(3)
    }
}
