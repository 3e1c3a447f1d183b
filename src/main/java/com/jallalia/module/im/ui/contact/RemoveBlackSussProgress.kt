/*
 * Dismisses the shared ProgressDialog after suspending 500 ms and needs a coroutine caller.
 */
package com.jallalia.module.im.ui.contact

import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.widget.dialog.ProgressDialog

// 移出黑名单成功后关闭进度框
suspend fun dismissRemoveBlackSussProgress() {
    mDelay(500L)
    ProgressDialog.getInstance().dismiss()
}
