/*
 * Fetches the region list from the host that getHttpAddr returns, signing the request through
 * headers. One timestamp string, formatted from TimeUtils.getServerMillis, is both sent and passed
 * to AESHelper.sign, so the header and signature describe the same value.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.module.setting.bean.BeanCountry
import com.jallalia.utlis.AESHelper
import com.jallalia.utlis.TimeUtils

import cons.BHttpCons

import io.reactivex.Observable

class CountryApi : BaseApi<CountryService>() {

    companion object {
        /**
         * Java sees this getter as instance() on the companion and getInstance() as a static
         * method. Both return the same lazily built object.
         */
        @get:JvmName("instance")
        val instance: CountryApi by lazy { CountryApi() }
        @JvmStatic
        fun getInstance() = instance
    }

    override fun getHttpAddr(): String {
        return BHttpCons.HTTP_GET_SASS_ADD
    }

    override fun getService(): Class<CountryService> {
        return CountryService::class.java
    }

    fun getCountryCode(): Observable<BeanResponse<List<BeanCountry>>> {
        val timestamp = com.blankj.utilcode.util.TimeUtils.millis2String(TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        val sign = AESHelper.sign(null, timestamp)
        // Unlike BindWcApi, this uses the Sass JSON service rather than provideAppService.
        return provideSassJsonService()
            .getCountryCode( timestamp, sign )
            .compose(RxUtils.compose())
    }
}
