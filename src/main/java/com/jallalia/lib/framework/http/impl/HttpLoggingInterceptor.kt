package com.jallalia.lib.framework.http.impl

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Logs each request and its response through the Logger, as much as the level asks for, and
 * reports failures to Logger.errorHttp: a request that throws (with the exception) and a response
 * with an error status (with its code).
 */
class HttpLoggingInterceptor(private val logger: Logger) : Interceptor {

    enum class Level {
        /** Nothing is logged. */
        NONE,
        /** Request and response lines. */
        BASIC,
        /** Lines and headers. */
        HEADERS,
        /** Lines, headers and text bodies. */
        BODY
    }

    interface Logger {
        fun log(message: String)

        fun errorHttp(errorUrl: String?, t: Throwable?, code: Int?)
    }

    @Volatile
    private var level = Level.NONE

    fun setLevel(level: Level): HttpLoggingInterceptor {
        this.level = level
        return this
    }

    fun getLevel(): Level = level

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        val logHeaders = level == Level.HEADERS || level == Level.BODY
        val logBody = level == Level.BODY

        if (level != Level.NONE) {
            logger.log("--> ${request.method} $url")
            if (logHeaders) {
                for (i in 0 until request.headers.size) {
                    logger.log("${request.headers.name(i)}: ${request.headers.value(i)}")
                }
            }
            val body = request.body
            if (logBody && body != null && !body.isDuplex() && !body.isOneShot()) {
                val buffer = Buffer()
                body.writeTo(buffer)
                logger.log(buffer.readUtf8())
                logger.log("--> END ${request.method} (${body.contentLength()}-byte body)")
            } else if (logHeaders) {
                logger.log("--> END ${request.method}")
            }
        }

        val startNs = System.nanoTime()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            if (level != Level.NONE) logger.log("<-- HTTP FAILED: $e")
            logger.errorHttp(url, e, null)
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        if (level != Level.NONE) {
            logger.log("<-- ${response.code} ${response.message} $url (${tookMs}ms)")
            if (logHeaders) {
                for (i in 0 until response.headers.size) {
                    logger.log("${response.headers.name(i)}: ${response.headers.value(i)}")
                }
            }
            if (logBody && response.body != null) {
                // peekBody copies the body, so the caller still reads all of it.
                logger.log(response.peekBody(MAX_LOGGED_BODY).string())
                logger.log("<-- END HTTP")
            }
        }
        if (!response.isSuccessful) {
            logger.errorHttp(url, null, response.code)
        }
        return response
    }

    private companion object {
        const val MAX_LOGGED_BODY = 1024L * 1024L
    }
}
