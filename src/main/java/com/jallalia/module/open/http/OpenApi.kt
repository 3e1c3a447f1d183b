/*
 * Builds form-field maps for the open platform's authorization and developer-info calls and sends
 * them through provideAppService's service, passing results through RxUtils.compose. The info call
 * also signs its fields with an MD5 digest.
 */
package com.jallalia.module.open.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.open.bean.BeanAuth
import com.jallalia.module.open.bean.BeanAuthAppInfo
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.EncryptUtils

import io.reactivex.Observable

object OpenApi : BaseApi<OpenService>() {

    /**
     * 第三方授权登录
     * @param appKey 开发者appKey
     * @param sv sdk版本号
     * @param state 认证完成的回调标识
     */
    fun authorize(appKey: String, sv: String, state: String?): Observable<BeanResponse<BeanAuth>> {
        val paramMap = HashMap<String, Any>()
        // A null state leaves the field out of the form instead of sending an empty value.
        if (null != state) {
            paramMap["state"] = state
        }
        paramMap["appKey"] = appKey
        paramMap["sv"] = sv
        paramMap["os"] = "android"
        return provideAppService()
            .authorize(paramMap)
            .compose(RxUtils.compose())
    }

    /**
     * 开发者信息
     * @param appKey 开发者ID
     * @param ts 时间戳
     */
    fun authAppInfo(appKey: String, ts: String): Observable<BeanResponse<BeanAuthAppInfo>> {
        val paramMap = HashMap<String, Any>()
        paramMap["ak"] = appKey
        // sv is the host app's version name here, unlike authorize, where the caller supplies it.
        paramMap["sv"] = AppUtils.getAppVersionName()
        paramMap["os"] = "android"
        // The digest input joins ak, os, sv, tokenId and ts in alphabetical key order; tokenId is
        // signed but not sent as a field, and the hex result is lowercased.
        paramMap["sign"] = EncryptUtils.encryptMD5ToString(
            "ak=" + appKey + "&os=android" +
                    "&sv=" + AppUtils.getAppVersionName() +
                    "&tokenId=" + UserInfoUtils.getInstance().tokenId + "&ts=" + ts
        ).toLowerCase()
        paramMap["ts"] = ts
        return provideAppService()
            .authAppInfo(paramMap)
            .compose(RxUtils.compose())
    }

    override fun getService(): Class<OpenService> {
        return OpenService::class.java
    }
}
