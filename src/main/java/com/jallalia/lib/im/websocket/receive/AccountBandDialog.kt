package com.jallalia.lib.im.websocket.receive

import com.jallalia.lib.app.AppManager
import com.jallalia.lib.extend.show
import com.jallalia.lib.im.R
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.Utils

/**
 * Requires a top activity, since `!!` throws without one. Outside touches do not cancel it, so the
 * confirm listener ends it.
 */
suspend fun showAccountBandDialog(): BaseNiceDialog {
    return ConfirmDialog()
        .setTitle(Utils.getContext().getString(R.string.im_account_band_tip))
        .setContent(Utils.getContext().getString(R.string.base_account_part_banned))
        .setConfirm(Utils.getContext().getString(R.string.im_account_band_confirm_i_got_it))
        .setConfirmListener(AccountBandConfirmListener)
        .setOutCancel(false)
        .show(AppManager.getInstance().topActivity()!!)
}

/**
 * Confirm of the banned-account notice. The notice only informs: there is nothing to do beyond
 * closing it, which ConfirmDialog does itself after the listener (as with MainActivity's notice).
 */
internal object AccountBandConfirmListener : () -> Unit {
    override fun invoke() {
    }
}
