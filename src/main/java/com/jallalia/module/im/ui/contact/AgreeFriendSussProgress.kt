/*
 * Closes the shared ProgressDialog after a 500 ms suspend and must run inside a coroutine.
 */
package com.jallalia.module.im.ui.contact

import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.widget.dialog.ProgressDialog

suspend fun dismissAgreeFriendSussProgress() {
    mDelay(500L)
    ProgressDialog.getInstance().dismiss()
}
