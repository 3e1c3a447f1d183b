/*
 * Lazily created singleton that ties BindWcService to BaseApi and sends the bind request with the
 * given code as a single form field. RxUtils.compose is applied to the returned Observable.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.module.setting.bean.BeanWXBind

import io.reactivex.Observable

class BindWcApi : BaseApi<BindWcService>() {
    companion object {
        val instance: BindWcApi by lazy { BindWcApi() }
    }

    override fun getService(): Class<BindWcService> {
        return BindWcService::class.java
    }

    /**
     * The map holds only the "code" key, and each entry is posted as a form field, so that key
     * name is what the server receives.
     */
    fun bindWX(code : String): Observable<BeanResponse<BeanWXBind>> {
        val map: MutableMap<String, Any> = HashMap()
        map["code"] = code

        return provideAppService()
            .bindWX(map)
            .compose(RxUtils.compose())
    }


}
