/*
 * Glide's loader for GlideUrl images over OkHttp. Factory gives every loader the same client, and
 * each load gets its own OkHttpStreamFetcher. Glide calls loadData on one of its worker threads,
 * reads the stream it is handed, then calls cleanup. It may call cancel from another thread while
 * loadData is still blocked on the request.
 */
package com.jallalia.lib.imageload

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.util.ContentLengthInputStream
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InputStream

/**
 * Loads Glide's http(s) images through an OkHttpClient, so that ProgressManager sees their
 * downloads.
 */
class OkHttpUrlLoader(private val client: OkHttpClient) : ModelLoader<GlideUrl, InputStream> {

    /**
     * The GlideUrl itself is the source key, so Glide's cache entries follow its url and headers.
     */
    override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> {
        return ModelLoader.LoadData(model, OkHttpStreamFetcher(client, model))
    }

    /**
     * Claims every GlideUrl, so once registered with replace all web images go through this
     * client.
     */
    override fun handles(model: GlideUrl): Boolean = true

    class Factory(private val client: OkHttpClient) : ModelLoaderFactory<GlideUrl, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> =
            OkHttpUrlLoader(client)

        override fun teardown() {}
    }

    private class OkHttpStreamFetcher(private val client: OkHttpClient, private val url: GlideUrl) :
        DataFetcher<InputStream> {
        /**
         * Volatile because cancel() may run on a different thread from the one in loadData.
         */
        @Volatile
        private var call: Call? = null
        private var response: Response? = null
        private var stream: InputStream? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            val builder = Request.Builder().url(url.toStringUrl())
            // Headers set on the GlideUrl, such as auth headers, are sent with the request.
            url.headers.forEach { (key, value) -> builder.addHeader(key, value) }
            val newCall = client.newCall(builder.build())
            call = newCall
            try {
                // Blocks until the headers arrive; the body is read later by Glide from the
                // returned stream.
                val result = newCall.execute()
                response = result
                val body = result.body
                // A non-2xx status or a missing body fails the load with the HTTP code. The
                // response is still stored, so cleanup closes it.
                if (!result.isSuccessful || body == null) {
                    callback.onLoadFailed(HttpException(result.message, result.code))
                    return
                }
                // Lets Glide check the bytes read against the declared length; a length of -1
                // means none is known.
                val input = ContentLengthInputStream.obtain(body.byteStream(), body.contentLength())
                stream = input
                callback.onDataReady(input)
            } catch (e: IOException) {
                // A call cancelled through cancel() ends up here too and is reported as a failure.
                callback.onLoadFailed(e)
            }
        }

        override fun cleanup() {
            try {
                stream?.close()
            } catch (ignored: IOException) {
            }
            // Closes the response even when no stream was handed out, releasing its connection.
            response?.close()
        }

        override fun cancel() {
            call?.cancel()
        }

        override fun getDataClass(): Class<InputStream> = InputStream::class.java

        override fun getDataSource(): DataSource = DataSource.REMOTE
    }
}
