/*
 * Declares the version lookups: a form-encoded POST built from a field map, and a POST sending a
 * ready string body with Timestamp and X-Sign headers.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanVersion

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface VersionService {

    @FormUrlEncoded
    @POST("version/info")
    fun checkVersion(@FieldMap map: Map<String, Any>): Observable<BeanResponse<BeanVersion>>

    /**
     * Both headers and the body come from the caller as finished strings; this interface adds
     * nothing to them.
     */
    @POST("app/version/info")
    fun checkSassAppVersion(
        @Header("Timestamp") timestamp: String,
        @Header("X-Sign") sign: String,
        @Body map: String): Observable<BeanResponse<BeanVersion>>
}
