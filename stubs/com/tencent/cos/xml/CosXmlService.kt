// Stand-in for Tencent COS (com.tencent.cos.xml.CosXmlService, not served): the client, an OkHttp client with the
// config's timeouts and the credentials' provider.
package com.tencent.cos.xml

import android.content.Context
import com.tencent.qcloud.core.auth.StaticCredentialProvider
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

open class CosXmlService(
    context: Context,
    val config: CosXmlServiceConfig,
    val credentialProvider: StaticCredentialProvider
) {
    internal val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(config.connectionTimeout.toLong(), TimeUnit.MILLISECONDS)
        .readTimeout(config.socketTimeout.toLong(), TimeUnit.MILLISECONDS)
        .writeTimeout(config.socketTimeout.toLong(), TimeUnit.MILLISECONDS)
        .build()

    /** Stops the client's calls and threads. */
    fun release() {
        httpClient.dispatcher.cancelAll()
        httpClient.connectionPool.evictAll()
    }
}
