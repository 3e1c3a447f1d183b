/*
 * Checks for a newer app version by posting the version name and code, a fixed type, and the
 * signed-in user's phone when known, as form fields to version/info.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanVersion
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.AppUtils

import io.reactivex.Observable

class VersionApi : BaseApi<VersionService>() {

    companion object {
        val instance : VersionApi by lazy { VersionApi() }
    }

    override fun getService(): Class<VersionService> = VersionService::class.java


    /**
     * versionCode defaults to the installed app's code but can be overridden; phone is left out
     * when UserInfoUtils returns null.
     */
    fun checkVersion(versionCode: Int = AppUtils.getAppVersionCode()): Observable<BeanResponse<BeanVersion>> {
        val map = mutableMapOf<String, Any>().apply {
            val versionName = AppUtils.getAppVersionName()
            put("outerVersionCode", versionName)
            put("innerVersionCode", versionCode)
            put("type", "1")
            val phone = UserInfoUtils.instance.getUserPhone()
            phone?.also { put("phone", it.toString()) }
        }
        return provideAppService().checkVersion(map).compose(RxUtils.compose())
    }
}
