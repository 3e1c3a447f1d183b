/*
 * Retrofit POST to app/regions with no body; the timestamp and signature travel only as the
 * Timestamp and X-Sign headers.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.module.setting.bean.BeanCountry

import io.reactivex.Observable

import retrofit2.http.Header
import retrofit2.http.POST

interface CountryService {

    @POST("app/regions")
    fun getCountryCode(
        @Header("Timestamp") timestamp: String,
        @Header("X-Sign") sign: String
    ) : Observable<BeanResponse<List<BeanCountry>>>

}
