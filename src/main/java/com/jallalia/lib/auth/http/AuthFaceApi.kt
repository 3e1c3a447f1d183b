/*
 * Builds the JSON request bodies for the two face-verification endpoints of AuthFaceService and
 * returns their Observables after passing them through RxUtils.compose(). getService names
 * AuthFaceService as the service type for the BaseApi parent, and each call gets that service from
 * provideAppJsonService. Every call builds a new HashMap, so the calls share no state and can be
 * made in any order.
 */
package com.jallalia.lib.auth.http

import com.jallalia.lib.auth.BeanAuthFaceInfo
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.utlis.AppUtils
import io.reactivex.Observable

object AuthFaceApi : BaseApi<AuthFaceService>() {
    override fun getService() = AuthFaceService::class.java

    fun getAuthFaceInfo(
        userId: String,
        idNumb: String? = null,
        userName: String? = null,
        fromMoWallet: Boolean = false
    ): Observable<BeanResponse<BeanAuthFaceInfo>> {
        val map = HashMap<String, Any>().apply {
            // When idNumb or userName is null, its key is left out of the body rather than sent as
            // null, because the map's values are non-null Any.
            idNumb?.let {
                set("idNumb", it)
            }
            userName?.let {
                set("userName", it)
            }
            set("userId", userId)
            set("isFromMoWallet", fromMoWallet)
        }
        return provideAppJsonService()
            .getAuthFaceInfo(map)
            .compose(RxUtils.compose())
    }

    fun saveFaceInfo(
        code: String,
        msg: String,
        liveRate: String,
        similarity: String,
        orderNo: String,
        userId: String,
        deviceId: String? = null,
        brand: String? = null
    ): Observable<BeanResponse<Any?>> {
        val map = HashMap<String, Any>().apply {
            set("code", code)
            set("msg", msg)
            set("liveRate", liveRate)
            set("similarity", similarity)
            set("orderNo", orderNo)
            set("userId", userId)
            // Device details are added only when brand is given, so a deviceId passed without a
            // brand is dropped. appVersion, system and phoneModel come from the running app and
            // device, not from the parameters.
            if (brand != null) {
                deviceId?.let {
                    set("deviceId", it)
                }
                set("appVersion", AppUtils.getAppVersionCode().toString())
                set("brand", brand)
                set("system", "android")
                set("phoneModel", AppUtils.getSystemModel())
            }
        }
        return provideAppJsonService()
            .saveFaceInfo(map)
            .compose(RxUtils.compose())
    }
}
