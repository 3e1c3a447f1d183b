/*
 * Retrofit ping endpoints that take caller-built Timestamp and X-Sign headers. The Observable call
 * and the suspend call target different paths.
 */
package com.jallalia.lib.http

import com.jallalia.lib.bean.BeanResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header

interface PingService {
    @GET("entrance/ping")
    fun testPingRx(
        @Header("Timestamp") timestamp: String,
        @Header("X-Sign") sign: String
    ): Observable<BeanResponse<String>>

    @GET("entry/latency")
    suspend fun testPing(
        @Header("Timestamp") timestamp: String,
        @Header("X-Sign") sign: String
    ): BeanResponse<String>

}
