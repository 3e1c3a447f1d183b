/*
 * Singleton client for the user, sign-in, configuration and sensitive-word endpoints declared in
 * AddrService, with 3000 passed as the timeout. Each method takes one of two BaseApi services,
 * provideAppService or provideAppJsonService, and applies a scheduler transformer. The
 * sensitive-word lookups use composeThread and so deliver on an io thread. The user, configuration
 * and sign-in calls use compose and deliver on the Android main thread.
 */
package com.jallalia.lib.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanSensitiveInfo
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.bean.SignData
import com.jallalia.lib.bean.SignInReward
import com.jallalia.lib.bean.SystemConfig
import com.jallalia.lib.bean.UserInfoUpdate
import com.jallalia.lib.framework.rxjava.RxUtils
import io.reactivex.Observable
import retrofit2.http.Body

/**
 * <p>
 * App API相关接口
 *
 */
class AddrApi : BaseApi<AddrService>() {

    override fun getService(): Class<AddrService> =
        AddrService::class.java

    override fun getOutTime(): Long =
        3000

    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance by lazy { AddrApi() }
    }

    fun getSensitiveWord(): Observable<BeanResponse<BeanSensitiveInfo>> =
            provideAppJsonService().getSensitiveWord()
                    .compose(RxUtils.composeThread())


    fun getSensitiveUrl(): Observable<BeanResponse<BeanSensitiveInfo>> =
            provideAppJsonService().getSensitiveUrl()
                    .compose(RxUtils.composeThread())

    fun getNewSensitiveWord(): Observable<BeanResponse<List<BeanSensitiveInfo>>> =
            provideAppJsonService().getNewSensitiveWord()
                    .compose(RxUtils.composeThread())

    /**
     * The JvmName is needed because the default getter name would clash with
     * getMomentSensitiveWord on the JVM; each read builds a new Observable.
     */
    @get:JvmName("momentSensitiveWord") val momentSensitiveWord get() = getMomentSensitiveWord()
    fun getMomentSensitiveWord(): Observable<BeanResponse<List<BeanSensitiveInfo>>> =
            provideAppService().getMomentSensitiveWord()
                    .compose(RxUtils.composeThread())


    fun userInfo(): Observable<BeanResponse<BeanUserInfo>> =
            provideAppService().userInfo()
                    .compose(RxUtils.compose())

    /**
     * The map is passed through unchanged and becomes the request body of
     * AddrService.userInfoUpdate.
     */
    fun userInfoUpdate(@Body body: Map<String, Any>): Observable<BeanResponse<UserInfoUpdate>> =
            provideAppJsonService().userInfoUpdate(body)
                    .compose(RxUtils.compose())

    fun systemFunction(): Observable<BeanResponse<SystemConfig>> =
            provideAppService().systemFunc()
                    .compose(RxUtils.compose())

    fun postSignIn(): Observable<BeanResponse<SignInReward>> =
            provideAppJsonService().postSignIn()
                    .compose(RxUtils.compose())

    fun getSignIn(month:Int): Observable<BeanResponse<SignData>> =
            provideAppJsonService().getSignIn(month)
                    .compose(RxUtils.compose())
}
