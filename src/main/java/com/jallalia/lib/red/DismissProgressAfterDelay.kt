/*
 * Suspends through mDelay(100) and then dismisses the shared progress dialog instance.
 */
package com.jallalia.lib.red

import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.widget.dialog.ProgressDialog

internal suspend fun dismissProgressAfterDelay() {
    mDelay(100)
    ProgressDialog.getInstance().dismiss()
}
