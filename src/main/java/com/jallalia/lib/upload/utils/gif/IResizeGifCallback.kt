package com.jallalia.lib.upload.utils.gif

/**
 * The result of GifUtil's resize: the new file and its size in bytes, or the source path when it
 * failed.
 */
interface IResizeGifCallback {
    fun onSuccess(path: String?, size: Long?)

    fun onFailed(path: String?)
}
