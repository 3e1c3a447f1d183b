/*
 * Retrofit declarations for the endpoints AddrApi calls. The four sensitive-word methods POST to
 * full URLs built from HttpCons.httpAddr and given as default @Url arguments, so a caller may pass
 * another URL. The other methods use paths relative to the base URL. user/signin is POSTed for the
 * sign-in reward and fetched by GET with a month query for the sign-in calendar.
 */
package com.jallalia.lib.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanSensitiveInfo
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.bean.SignData
import com.jallalia.lib.bean.SignInReward
import com.jallalia.lib.bean.SystemConfig
import com.jallalia.lib.bean.UserInfoUpdate
import com.jallalia.lib.cons.HttpCons
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 *
 * 获取App相关接口
 */
// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface AddrService {

    /**
     * Because the URL is a default argument, HttpCons.httpAddr is read at each call.
     */
    @POST
    fun getSensitiveWord(
            @Url url: String = HttpCons.httpAddr + "/index/sensitive"
    ): Observable<BeanResponse<BeanSensitiveInfo>>


    @POST
    fun getMomentSensitiveWord(
            @Url url: String = HttpCons.httpAddr + "/index/moment_sensitive"
    ): Observable<BeanResponse<List<BeanSensitiveInfo>>>


    @POST
    fun getSensitiveUrl(
            @Url url: String = HttpCons.httpAddr + "/index/sensitive_url"
    ): Observable<BeanResponse<BeanSensitiveInfo>>


    @POST
    fun getNewSensitiveWord(
            @Url url: String = HttpCons.httpAddr + "/index/sensitive_chat"
    ): Observable<BeanResponse<List<BeanSensitiveInfo>>>

    @POST("user/userinfo")
    fun userInfo(): Observable<BeanResponse<BeanUserInfo>>

    /**
     * Each map entry becomes a field of the request body, serialized by the converter of the
     * Retrofit instance in use.
     */
    @POST("user/userinfo/update")
    fun userInfoUpdate(@Body body: Map<String, Any>): Observable<BeanResponse<UserInfoUpdate>>

    // 获取系统配置
    @GET("system_func/get")
    fun systemFunc(): Observable<BeanResponse<SystemConfig>>

    // 获取签到奖励
    @POST("user/signin")
    fun postSignIn(): Observable<BeanResponse<SignInReward>>

    // 获取签到日历
    @GET("user/signin")
    fun getSignIn(@Query("month")month:Int): Observable<BeanResponse<SignData>>
}
