/*
 * Shows each message it receives as a short toast through ToastUtil, for use as a code-error
 * callback.
 */
package com.jallalia.module.login.ui.login

import com.jallalia.lib.utlis.ToastUtil

internal object CodeErrorToastListener : (String) -> Unit {
    override fun invoke(msg: String) {
        ToastUtil.showShort(msg)
    }
}
