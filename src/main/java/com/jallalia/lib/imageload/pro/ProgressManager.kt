/*
 * Reports download progress to listeners registered by URL. A client built through with() gets the
 * network interceptor, which looks up the request's URL and, if listeners wait for it, swaps in a
 * response body that reports each read. Listeners are taken out of the map by the first response
 * or failure for their URL, so each one must be added before its request starts and hears about
 * one download only.
 */
package com.jallalia.lib.imageload.pro

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Reports the download progress of responses, by URL, to the listeners added for that URL. An
 * OkHttpClient built through with() reports its responses here (Glide's loads go through one, see
 * JxAppGlideModule).
 */
class ProgressManager private constructor() {

    /**
     * Concurrent, because listeners are added from callers while OkHttp threads remove them.
     */
    private val responseListeners = ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressListener>>()

    /**
     * A network interceptor sees each request sent on the wire, so after a redirect the followed
     * URL is looked up, and responses from OkHttp's cache never pass through it.
     */
    private val interceptor = Interceptor { chain ->
        val request = chain.request()
        val url = request.url.toString()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            // Listeners hear the failure and are dropped; rethrowing lets the call fail as usual.
            responseListeners.remove(url)?.forEach { it.onError(request.hashCode().toLong(), e) }
            throw e
        }
        // The request's hashCode is the id given both to onError and to ProgressInfo.
        wrapResponse(url, request.hashCode().toLong(), response)
    }

    fun addResponseListener(url: String, listener: ProgressListener) {
        // Several listeners added for one URL all share the next download of it.
        responseListeners.getOrPut(url) { CopyOnWriteArrayList() }.add(listener)
    }

    /** Makes the client's responses report their progress here. */
    fun with(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder.addNetworkInterceptor(interceptor)
    }

    private fun wrapResponse(url: String, id: Long, response: Response): Response {
        // With no listener waiting, the response passes through unwrapped.
        val listeners = responseListeners.remove(url) ?: return response
        val body = response.body ?: return response
        return response.newBuilder().body(ProgressResponseBody(body, id, listeners)).build()
    }

    private class ProgressResponseBody(
        private val delegate: ResponseBody,
        id: Long,
        private val listeners: List<ProgressListener>
    ) : ResponseBody() {
        private val info = ProgressInfo(id).apply { contentLength = delegate.contentLength() }
        /**
         * Lazy so the delegate's source is wrapped once and every source() call returns the same
         * buffered source.
         */
        private val source: BufferedSource by lazy {
            object : ForwardingSource(delegate.source()) {
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val read = try {
                        super.read(sink, byteCount)
                    } catch (e: IOException) {
                        listeners.forEach { it.onError(info.id, e) }
                        throw e
                    }
                    if (read == -1L) {
                        // The end was already reported with the last bytes.
                        if (info.isFinish) return read
                        info.isFinish = true
                        // With no declared length the total is only known at the end, e.g. reads
                        // of 8192, 8192 and 4000 bytes then -1 give contentLength 20384.
                        if (info.contentLength < 0) info.contentLength = info.currentbytes
                    } else {
                        info.currentbytes += read
                        // E.g. contentLength 1000, reads of 600 then 400: the second report has
                        // isFinish true, and the following -1 returns without another report.
                        info.isFinish = info.contentLength >= 0 && info.currentbytes >= info.contentLength
                    }
                    // Listeners run on the thread reading the body, once per read that returns
                    // data or reaches the end.
                    listeners.forEach { it.onProgress(info) }
                    return read
                }
            }.buffer()
        }

        override fun contentType(): MediaType? = delegate.contentType()

        override fun contentLength(): Long = delegate.contentLength()

        override fun source(): BufferedSource = source
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so all callers get the same manager.
         */
        private val manager by lazy { ProgressManager() }

        @JvmStatic
        fun getInstance(): ProgressManager = manager
    }
}
