// Stand-in for Tencent COS (com.tencent.cos.xml.transfer.COSXMLUploadTask, not served): uploads one object with an HTTP
// PUT (OkHttp) to https://<host>/<key> of the service's config, with the session token of its credentials in
// x-cos-security-token (no request signature is computed). Progress goes to the progress listener as the body is
// written; the end (result with the object's URL, or the failure) goes to the result listener, also when that is set
// after the task ended. pause cancels the call, resume starts it again.
package com.tencent.cos.xml.transfer

import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlProgressListener
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.source
import java.io.File
import java.io.IOException
import java.net.URLEncoder

class COSXMLUploadTask internal constructor(
    private val service: CosXmlService,
    private val bucket: String,
    private val cosPath: String,
    private val file: File?,
    private val bytes: ByteArray?
) {
    class COSXMLUploadTaskResult(httpCode: Int, accessUrl: String?, val eTag: String?) : CosXmlResult(httpCode, accessUrl)

    private val request = CosXmlRequest(bucket, cosPath)
    private var call: Call? = null
    private var progressListener: CosXmlProgressListener? = null
    private var resultListener: CosXmlResultListener? = null
    private var ending: ((CosXmlResultListener) -> Unit)? = null

    @Volatile
    var taskState: TransferState = TransferState.WAITING
        private set

    fun setCosXmlProgressListener(listener: CosXmlProgressListener?) {
        progressListener = listener
    }

    fun setCosXmlResultListener(listener: CosXmlResultListener?) {
        val end: ((CosXmlResultListener) -> Unit)?
        synchronized(this) {
            resultListener = listener
            end = ending
        }
        if (listener != null && end != null) end(listener)
    }

    internal fun start() {
        val config = service.config
        val key = cosPath.trimStart('/').split('/').joinToString("/") { URLEncoder.encode(it, "UTF-8").replace("+", "%20") }
        val url = (if (config.isHttps) "https://" else "http://") + config.host(bucket) + "/" + key
        val total = bytes?.size?.toLong() ?: file?.length() ?: 0L
        val type = "application/octet-stream".toMediaTypeOrNull()
        val body = object : RequestBody() {
            override fun contentType(): MediaType? = type
            override fun contentLength(): Long = total
            override fun writeTo(sink: BufferedSink) {
                val source = (bytes?.inputStream() ?: file!!.inputStream()).source()
                source.use {
                    var sent = 0L
                    while (true) {
                        val n = it.read(sink.buffer, 16 * 1024L)
                        if (n < 0) break
                        sink.emit()
                        sent += n
                        progressListener?.onProgress(sent, total)
                    }
                }
            }
        }
        if (bytes == null && (file == null || !file.isFile)) {
            finish { it.onFail(request, CosXmlClientException(CLIENT_IO_ERROR, "No such file: $file", IOException("No such file: $file")), null) }
            taskState = TransferState.FAILED
            return
        }
        val builder = Request.Builder().url(url).put(body)
        service.credentialProvider.credentials?.token?.takeIf { it.isNotEmpty() }?.let { builder.header("x-cos-security-token", it) }
        taskState = TransferState.IN_PROGRESS
        val newCall = service.httpClient.newCall(builder.build())
        call = newCall
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (call.isCanceled() && (taskState == TransferState.PAUSED || taskState == TransferState.CANCELED)) return
                taskState = TransferState.FAILED
                // Wrapped twice, as the SDK does: the caller looks for the network exception two causes deep.
                val client = CosXmlClientException(CLIENT_IO_ERROR, e.message, IOException(e.message, e))
                finish { it.onFail(request, client, null) }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (it.isSuccessful) {
                        taskState = TransferState.COMPLETED
                        val result = COSXMLUploadTaskResult(it.code, url, it.header("ETag"))
                        finish { l -> l.onSuccess(request, result) }
                    } else {
                        taskState = TransferState.FAILED
                        val service = CosXmlServiceException(it.code, it.body?.string(), it.header("x-cos-request-id"))
                        finish { l -> l.onFail(request, null, service) }
                    }
                }
            }
        })
    }

    private fun finish(end: (CosXmlResultListener) -> Unit) {
        val listener: CosXmlResultListener?
        synchronized(this) {
            ending = end
            listener = resultListener
        }
        if (listener != null) end(listener)
    }

    /** Pauses only a running upload; true when it was paused. */
    fun pauseSafely(): Boolean {
        if (taskState != TransferState.IN_PROGRESS && taskState != TransferState.WAITING) return false
        pause()
        return true
    }

    fun pause() {
        taskState = TransferState.PAUSED
        call?.cancel()
    }

    fun resume() {
        if (taskState != TransferState.PAUSED) return
        synchronized(this) { ending = null }
        // Each resume sends the whole body again as a new PUT, starting from its first byte. The
        // SDK splits a file larger than its slice size into parts, and on resume it goes on after
        // the parts already stored.
        start()
    }

    fun cancel() {
        taskState = TransferState.CANCELED
        call?.cancel()
    }

    private companion object {
        const val CLIENT_IO_ERROR = 10004
    }
}
