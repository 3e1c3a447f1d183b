/*
 * Opens the code-reason screen through AroUtils when invoked as a callback.
 */
package com.jallalia.module.login.ui.login

import com.jallalia.lib.arouter.AroUtils

internal object OpenCodeReasonAction : () -> Unit {
    override fun invoke() {
        AroUtils.goCodeReasonActivity()
    }
}
