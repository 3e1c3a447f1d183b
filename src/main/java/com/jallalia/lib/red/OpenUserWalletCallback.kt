/*
 * Handles a (Boolean, String) result: dismisses the shared progress dialog, then opens the user
 * wallet screen on success or shows the message as a long toast on failure.
 */
package com.jallalia.lib.red

import android.content.Context

import com.jallalia.lib.red.ui.wallet.UserWalletActivity
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil

import org.jetbrains.anko.startActivity

class OpenUserWalletCallback(private val context: Context) : (Boolean, String) -> Unit {

    override fun invoke(ok: Boolean, message: String) {
        ProgressDialog.getInstance().dismiss()
        if (ok) {
            context.startActivity<UserWalletActivity>()
        } else {
            ToastUtil.showLong(message)
        }
    }

}
