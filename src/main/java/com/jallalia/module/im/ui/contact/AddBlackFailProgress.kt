/*
 * Waits 500 ms and then dismisses the shared ProgressDialog instance, so it must be called from a
 * coroutine.
 */
package com.jallalia.module.im.ui.contact

import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.widget.dialog.ProgressDialog

// 加入黑名单失败后关闭进度框
suspend fun dismissAddBlackFailProgress() {
    mDelay(500L)
    ProgressDialog.getInstance().dismiss()
}
