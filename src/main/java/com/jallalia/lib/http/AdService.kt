/*
 * Retrofit declarations for ad endpoints: getAdInfo takes a full URL built from HttpCons.httpAddr
 * as its default @Url, while reportDramaClick posts form fields to a path relative to the base
 * URL.
 */
package com.jallalia.lib.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.PangolinAdInfo
import com.jallalia.lib.cons.HttpCons
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 *
 * 获取App相关接口
 */
// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface AdService {

    @GET
    fun getAdInfo(
        @Url url: String = HttpCons.httpAddr + "/index/pangolinAdInfo"
    ): Observable<BeanResponse<PangolinAdInfo>>


    @FormUrlEncoded
    @POST("sdk/eventTrack")
    fun reportDramaClick(@FieldMap body: Map<String,Any>): Observable<BeanBase>
}
