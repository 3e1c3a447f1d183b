/*
 * Retrofit declarations for the two anti-fraud POST calls; each carries Timestamp and X-Sign
 * headers, and the complaint posts the already-processed text as its raw body rather than a JSON
 * object.
 */
package com.jallalia.module.im.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.module.im.ui.complaint.AntiFraudType

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SassAntiFraudService {
    @POST("app/anti_fraud/complaints")
    fun antiFraudComplaint(
        @Header("Timestamp") timesTamp: String,
        @Header("X-Sign") sign: String,
        @Body encryptedText: String
    ): Observable<BeanBase>

    @POST("app/anti_fraud/type")
    fun antiFraudType(
        @Header("Timestamp") timesTamp: String,
        @Header("X-Sign") sign: String?
    ): Observable<BeanResponse<List<AntiFraudType>>>
}
