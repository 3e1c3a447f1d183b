/*
 * Navigates to the main activity via AroUtils with argument 3.
 */
package com.jallalia.lib.red

import com.jallalia.lib.arouter.AroUtils

object GoToMainFromSendMo : () -> Unit {
    override fun invoke() {
        AroUtils.goMainActivity(3)
    }
}
