package com.jallalia.lib.imageload.pro

/**
 * Told of the progress of a download registered with ProgressManager, on the thread that reads it.
 */
interface ProgressListener {
    fun onProgress(progressInfo: ProgressInfo?)

    fun onError(id: Long, e: Exception?)
}
