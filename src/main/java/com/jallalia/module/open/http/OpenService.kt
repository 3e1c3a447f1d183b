/*
 * Declares two form-encoded POST endpoints that each take their full address through @Url,
 * defaulting to httpOpenAddr plus a path, and send every map entry as a form field.
 * @JvmSuppressWildcards keeps the Any value type free of wildcards, which Retrofit requires.
 */
package com.jallalia.module.open.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.cons.HttpCons
import com.jallalia.module.open.bean.BeanAuth
import com.jallalia.module.open.bean.BeanAuthAppInfo

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface OpenService {
    /**
     * 授权登录
     */
    @FormUrlEncoded
    @POST
    fun authorize(
        @FieldMap paramMap: Map<String, @JvmSuppressWildcards Any>,
        @Url url: String? = HttpCons.httpOpenAddr + "/oauth2/authorize"
    ): Observable<BeanResponse<BeanAuth>>


    /**
     * 开发者信息
     */
    @FormUrlEncoded
    @POST
    fun authAppInfo(
        @FieldMap paramMap: Map<String, @JvmSuppressWildcards Any>,
        @Url url: String? = HttpCons.httpOpenAddr + "/appInfo"
    ): Observable<BeanResponse<BeanAuthAppInfo>>

}
