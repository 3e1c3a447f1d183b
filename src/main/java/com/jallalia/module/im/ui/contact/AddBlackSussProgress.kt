/*
 * Suspends for 500 ms, then dismisses the single ProgressDialog instance, so callers need a
 * coroutine.
 */
package com.jallalia.module.im.ui.contact

import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.widget.dialog.ProgressDialog

// 加入黑名单成功后关闭进度框
suspend fun dismissAddBlackSussProgress() {
    mDelay(500L)
    ProgressDialog.getInstance().dismiss()
}
