/*
 * Declares the Retrofit calls for captcha, SMS code checks, registration lookup, code requests and
 * the old-phone step. Maps go out three ways: form fields for the FormUrlEncoded POSTs, query
 * parameters for user/exist, and a serialized body for user/newCode and user/new_mail_code.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.module.setting.bean.BeanCaptcha

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface VerifyCodeService {

    @GET("user/captcha")
    fun captcha(): Observable<BeanResponse<BeanCaptcha>>

    //短信验证
    @FormUrlEncoded
    @POST("user/vCode")
    fun verify(@FieldMap map: Map<String, Any>): Observable<BeanResponse<Long>>

    //验证手机是否已经注册
    @GET("user/exist")
    fun verifyPhone(@QueryMap map: Map<String, Any>): Observable<BeanResponse<Boolean>>

    //获取验证码
    @POST("user/newCode")
    fun newCode(@Body map: Map<String, Any>): Observable<BeanBase>

    //修改手机号第一步：验证旧手机号和验证码
    @FormUrlEncoded
    @POST("user/cpo")
    fun verifyOldPhone(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    /**
     * Unlike the other calls it declares a HashMap, so callers must pass that concrete type.
     */
    @POST("user/new_mail_code")
    fun getMailCode(@Body map: HashMap<String, @JvmSuppressWildcards Any>): Observable<BeanResponse<BeanBase>>
}
