/*
 * Sends a lock-screen type to user/use_lock_screen as one form field and returns the composed
 * Observable; one lazily built instance is shared.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import io.reactivex.Observable

class ScreenLockApi : BaseApi<ScreenLockService>() {

    companion object {
        @get:JvmName("instance")
        val instance by lazy { ScreenLockApi() }
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * type is passed through unchecked; no allowed values are enforced here.
     */
    fun useLockScreen(type: Int): Observable<BeanBase> {
        val params = HashMap<String, Any>().apply {
            put("type", type)
        }
        return provideAppService()
                .useLockScreen(params)
                .compose(RxUtils.compose())
    }

    override fun getService(): Class<ScreenLockService> {
        return ScreenLockService::class.java
    }
}
