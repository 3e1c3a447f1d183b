package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanBase

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface UserInfoService {

    @FormUrlEncoded
    @POST("user/update")
    fun modifyPersonal(@FieldMap map: Map<String, Any>): Observable<BeanBase>

}
