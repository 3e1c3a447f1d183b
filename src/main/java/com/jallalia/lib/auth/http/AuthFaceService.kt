package com.jallalia.lib.auth.http

import com.jallalia.lib.auth.BeanAuthFaceInfo
import com.jallalia.lib.bean.BeanResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Each endpoint posts the whole map as its JSON body, so the map keys become the request field
 * names.
 */
// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface AuthFaceService {
    /**
     * 获取第三方人脸识别信息
     * idNumb:身份证号码，userName: 真实姓名，userId: 登录的id
     */
    @POST("auth/tencent/face")
    fun getAuthFaceInfo(@Body map: Map<String, Any>): Observable<BeanResponse<BeanAuthFaceInfo>>

    /**
     * 用户活体认证保存信息
     */
    @POST("auth/tencent/save_face")
    fun saveFaceInfo(@Body map: Map<String, Any>): Observable<BeanResponse<Any?>>
}
