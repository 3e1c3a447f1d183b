package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.module.setting.bean.BeanWXBind

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Form-encoded POST: each map entry is sent as one form field, keyed exactly as given.
 */
// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface BindWcService {
    /**
     * 绑定微信
     */
    @POST("user/bindWC")
    @FormUrlEncoded
    fun bindWX(@FieldMap map: MutableMap<String, Any>): Observable<BeanResponse<BeanWXBind>>

}
