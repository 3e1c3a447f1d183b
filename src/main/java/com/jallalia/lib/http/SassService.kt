/*
 * Declares the Retrofit endpoints that SassHttpApi calls. Every method is a POST to a path
 * relative to the client's base address and sends the formatted time in a Timestamp header and the
 * signature in X-Sign. All methods except getVersionStatus also send the encrypted string as the
 * request body, and each returns an RxJava Observable.
 */
package com.jallalia.lib.http

import com.jallalia.lib.bean.BbCheck
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanLogAutoReportList
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanSaasConfig
import com.jallalia.lib.bean.BeanVersion
import com.jallalia.lib.bean.BeanVersionReviewStatus
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SassService {
    @POST("app/info/index")
    fun getConfig(@Header("Timestamp") timestamp: String, @Header("X-Sign") sign: String, @Body body: String) :Observable<BeanResponse<BeanSaasConfig>>

    @POST("app/error/report")
    fun errorReport(@Header("Timestamp") timestamp: String, @Header("X-Sign") sign: String, @Body body: String) :Observable<BeanBase>

    @POST("app/error/auto_check")
    fun checkAutoReport(@Header("Timestamp") timestamp: String, @Header("X-Sign") sign: String, @Body body: String) :Observable<BeanResponse<BeanLogAutoReportList>>

    @POST("app/version/list")
    fun getVersionList(
        @Header("Timestamp") timestamp: String,
        @Header("X-Sign") sign: String,
        @Body body: String
    ): Observable<BeanResponse<List<BeanVersion>>>

    @POST("app/break/check")
    fun bbCheck(@Header("Timestamp") timestamp: String, @Header("X-Sign") sign: String, @Body body: String):Observable<BeanResponse<BbCheck>>

    @POST("app/version/status")
    fun getVersionStatus(
        @Header("Timestamp") timestamp: String,
        @Header("X-Sign") sign: String,
    ): Observable<BeanResponse<BeanVersionReviewStatus>>

}
