/*
 * Starts asynchronous HTTP GETs on one shared client and reports the outcome through listener
 * callbacks. The file form streams the response body into a file and reports whole-percent
 * progress, while the text form reads the whole body into one string. Each call builds its request
 * first, so a null or malformed url fails at once on the caller's thread and nothing is enqueued.
 * Later outcomes arrive from OkHttp's callback thread, and each path ends by calling the
 * listener's success or failure.
 */
package com.jallalia.lib.down.file

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads with OkHttp: a file into a folder, or a small text. The listeners are called on
 * OkHttp's thread.
 */
class DownloadUtil {

    interface OnDownloadListener {
        /**
         * Called only after both streams are closed, so the file on disk is complete.
         */
        fun onDownloadSuccess()

        /** progress: 0–100. */
        fun onDownloading(progress: Int)

        /**
         * Called for a bad url, a network error, a non-success status, a missing body or an IO
         * error while writing.
         */
        fun onDownloadFailed()
    }

    interface OnDownloadTxtListener {
        fun onDownloadSuccess(txt: String)

        fun onDownloadFailed()
    }

    /**
     * Saves url as saveDir + fileName (saveDir ends with "/"), creating the folder; a partial file is
     * deleted when the download fails.
     */
    fun download(url: String?, saveDir: String, fileName: String, listener: OnDownloadListener) {
        // A null url is passed on as an empty string, which the builder rejects like any malformed
        // url, so failure is reported synchronously.
        val request = try {
            Request.Builder().url(url ?: "").build()
        } catch (e: IllegalArgumentException) {
            listener.onDownloadFailed()
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onDownloadFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                // A non-2xx status or a missing body counts as failure; the response is closed
                // first to release its connection.
                if (!response.isSuccessful || body == null) {
                    response.close()
                    listener.onDownloadFailed()
                    return
                }
                val dir = File(saveDir)
                if (!dir.exists()) dir.mkdirs()
                val file = File(saveDir + fileName)
                try {
                    // This is -1 when the server sends no length, and then no progress is reported
                    // at all.
                    val total = body.contentLength()
                    body.byteStream().use { input ->
                        FileOutputStream(file).use { output ->
                            val buf = ByteArray(8192)
                            var sum = 0L
                            // Starting at -1 makes the first computed percent get reported; after
                            // that a callback fires only when the whole percent changes.
                            var lastProgress = -1
                            while (true) {
                                val len = input.read(buf)
                                if (len == -1) break
                                output.write(buf, 0, len)
                                sum += len
                                if (total > 0) {
                                    // The multiplication is done in Long, so large files do not
                                    // overflow. For example, 16384 of 1000000 bytes gives 1638400
                                    // / 1000000 = 1.
                                    val progress = (sum * 100 / total).toInt()
                                    if (progress != lastProgress) {
                                        lastProgress = progress
                                        listener.onDownloading(progress)
                                    }
                                }
                            }
                            output.flush()
                        }
                    }
                    listener.onDownloadSuccess()
                } catch (e: IOException) {
                    // Removes the partial file so that a failed download leaves nothing behind.
                    file.delete()
                    listener.onDownloadFailed()
                } finally {
                    // Runs on both success and failure, so the response is always released.
                    response.close()
                }
            }
        })
    }

    /** Reads url as text (UTF-8). */
    fun download(url: String?, listener: OnDownloadTxtListener) {
        val request = try {
            Request.Builder().url(url ?: "").build()
        } catch (e: IllegalArgumentException) {
            listener.onDownloadFailed()
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onDownloadFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response once the text has been read or has failed.
                response.use {
                    val text = try {
                        // string() buffers the whole body in memory. A non-success status and an
                        // IO error while reading both become null, and null is reported as
                        // failure.
                        if (it.isSuccessful) it.body?.string() else null
                    } catch (e: IOException) {
                        null
                    }
                    if (text == null) listener.onDownloadFailed() else listener.onDownloadSuccess(text)
                }
            }
        })
    }

    companion object {
        /**
         * One lazily created client is shared by every DownloadUtil instance, so they share its
         * connection pool and dispatcher.
         */
        private val client: OkHttpClient by lazy { OkHttpClient() }
        private val util by lazy { DownloadUtil() }

        /**
         * Returns one lazily created shared instance, though the class can also be constructed
         * directly.
         */
        @JvmStatic
        fun get(): DownloadUtil = util
    }
}
