/*
 * Singleton client for ad endpoints, built on BaseApi with AdService and 3000 as the timeout. Each
 * call returns an Observable that subscribes on io and delivers on the Android main thread.
 */
package com.jallalia.lib.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.PangolinAdInfo
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.utlis.UserInfoUtils
import io.reactivex.Observable
import java.util.HashMap

/**
 * <p>
 * App API相关接口
 *
 */
class AdApi : BaseApi<AdService>() {

    override fun getService(): Class<AdService> =
        AdService::class.java

    override fun getOutTime(): Long =
        3000

    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance by lazy { AdApi() }
    }

    fun getAdInfo(): Observable<BeanResponse<PangolinAdInfo>> =
            provideAppService().getAdInfo()
                    .compose(RxUtils.compose())

    /**
     * Posts a form-encoded click event, with uid falling back to 0 when no user id is known and os
     * fixed at 0.
     */
    fun reportDramaClick(): Observable<BeanBase> {
        val map = HashMap<String, Any>()
        map["uid"] = UserInfoUtils.instance.getUserId()?:0L
        map["event"] = "navigation_short_play"
        map["os"] = 0
        return provideAppService().reportDramaClick(map)
            .compose(RxUtils.compose())
    }
}
