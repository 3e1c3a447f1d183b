/*
 * Declares Retrofit endpoints for entrance configuration, server-id checking, an encryption test
 * and ping. Every call carries Timestamp and X-Sign headers built by the caller, and the POST
 * bodies are raw strings. Each endpoint returns an RxJava Observable, except testPing, which is a
 * suspend variant for coroutines.
 */
package com.jallalia.lib.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanSassEntrance
import com.jallalia.lib.bean.BeanServerInfo

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface EntranceService {

    @POST("endpoint/cfg")
    fun checkServerId(
        @Header("Timestamp") timestamp: String,
        @Header("X-Sign") sign: String,
        @Body req: String
    ): Observable<BeanResponse<BeanServerInfo>>

    @POST("entrance/cfg_v1")
    fun getSassEntrance(
        @Header("Timestamp") timestamp: String,
        @Header("X-Sign") sign: String
    ): Observable<BeanResponse<BeanSassEntrance>>

    @POST("encrypt/test")
    fun getTestConfig(
        @Header("Timestamp") timestamp: String,
        @Header("X-Sign") sign: String,
        @Body body: String
    ): Observable<BeanResponse<String>>

    /**
     * 路由测试
     */
    @GET("entrance/ping")
    fun testPingRx(
        @Header("Timestamp") timestamp: String,
        @Header("X-Sign") sign: String
    ): Observable<BeanResponse<String>>

    /**
     * Uses the same path as testPingRx, but returns the body directly and throws failures into the
     * calling coroutine.
     */
    @GET("entrance/ping")
    suspend fun testPing(
        @Header("Timestamp") timestamp: String,
        @Header("X-Sign") sign: String
    ): BeanResponse<String>

}
