/*
 * Singleton wrapper that fetches the search security tips list through the shared app service.
 */
package com.jallalia.module.im.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.module.im.dapter.search.SearchSecurityTip

import io.reactivex.Observable

class SearchApi : BaseApi<SearchService>() {
    companion object {
        /**
         * Gives Java callers a static getInstance() and a companion getter named instance(), both
         * returning the same lazily built object.
         */
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance by lazy { SearchApi() }
    }

    override fun getService(): Class<SearchService> {
        return SearchService::class.java
    }

    fun getSearchSecurityTips(): Observable<BeanResponse<List<SearchSecurityTip>>> {
        return provideAppService().getSearchSecurityTips().compose(RxUtils.compose())
    }
}
