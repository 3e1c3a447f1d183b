/*
 * Passes downloaded text straight to back without caching it, and reports a failed download to
 * back as an empty string.
 */
package com.jallalia.lib.im.utils

import com.jallalia.lib.down.file.DownloadUtil

class MessageTaskBigContentListener(private val back: (String) -> Unit) : DownloadUtil.OnDownloadTxtListener {
    override fun onDownloadSuccess(txt: String) {
        back(txt)
    }

    override fun onDownloadFailed() {
        back("")
    }
}
