/*
 * Declares the Retrofit endpoints under sts/ that UpLoadApi calls. Each one POSTs a map serialized
 * as the JSON body, except access(), which sends no body.
 */
package com.jallalia.lib.upload.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.upload.bean.BeanAccess
import com.jallalia.lib.upload.bean.BeanFileService
import com.jallalia.lib.upload.bean.BeanUploadToken
import com.jallalia.lib.upload.bean.OssInfo
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface UpLoadService {

    @POST("sts/qn_token")
    fun getQiNiuToken(@Body any: Map<String, Any>): Observable<BeanResponse<BeanUploadToken>>

    /**
     * Uses the same endpoint as getQiNiuToken but returns a Call, so UpLoadApi can execute it
     * synchronously.
     */
    @POST("sts/qn_token")
    fun getQiNiuTokenBySync(@Body any: Map<String, Any>): Call<BeanResponse<BeanUploadToken>>

    @POST("sts/ali_token")
    fun access(): Call<BeanResponse<BeanAccess>>

    @POST("sts/domain")
    fun getStsDomain(@Body any:Map<String, Any>): Observable<BeanResponse<BeanFileService>>

    @POST("sts/oss_config")
    fun getTencentStsDomain(@Body any:Map<String, Any>): Observable<BeanResponse<OssInfo>>

}
