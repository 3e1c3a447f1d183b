/*
 * Download listener for large text. On success the text is written gzip-compressed to a cache path
 * keyed by the URL's file name without its extension, then passed to back unchanged.
 */
package com.jallalia.lib.im.utils

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.jallalia.lib.down.file.DownloadUtil
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.GzipUtil

/**
 * Caches the downloaded big text gzip-compressed under the URL's file name, then hands it on.
 */
class BigContentDownloadListener(
    private val bigUrl: String?,
    private val back: (String) -> Unit,
) : DownloadUtil.OnDownloadTxtListener {
    override fun onDownloadSuccess(txt: String) {
        FileIOUtils.writeFileFromString(
            SDCacheHelper.getInstance().getSaveBitTextPathToAll(
                FileUtils.getFileNameNoExtension(bigUrl)
            ),
            GzipUtil.compress(txt),
        )
        back(txt)
    }

    override fun onDownloadFailed() {
        // A failed download is passed on as an empty string, which the message callbacks treat as
        // nothing downloaded.
        back("")
    }
}
