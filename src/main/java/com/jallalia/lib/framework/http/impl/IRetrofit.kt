/*
 * Contract for creating Retrofit services, setting base URL, debug and timeout, and reporting HTTP
 * logs and errors.
 */
package com.jallalia.lib.framework.http.impl

interface IRetrofit {

    fun <T> createService(clz: Class<T>): T

    fun attachBaseUrl(baseUrl: String, debug: Boolean, outTime: Long)

    fun logHttp(message: String)

    fun errHttp(errorUrl: String, t: Throwable?, code: Int?)
}
