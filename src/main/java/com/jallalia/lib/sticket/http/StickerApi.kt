/*
 * Wraps the sticker service in a lazily created singleton and exposes search and hot listings as
 * observables. Each call gets the service from provideAppService and passes only keyword and
 * offset. The interface defaults then fill in open id, timestamp, signature and page size, and the
 * result goes through the shared RxUtils transformer.
 */
package com.jallalia.lib.sticket.http

import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.sticket.bean.BaseShimo
import com.jallalia.lib.sticket.bean.ShimoSticker
import io.reactivex.Observable

class StickerApi : BaseApi<StickerService>() {
    companion object {
        @get:JvmName("instance")
        val instance: StickerApi by lazy { StickerApi() }
        /**
         * Java callers reach the same lazy instance through this static accessor.
         */
        @JvmStatic
        fun getInstance(): StickerApi = instance
    }

    override fun getService(): Class<StickerService> {
        return StickerService::class.java
    }

    public fun shimoSearch(keyword: String, offset: Int): Observable<BaseShimo<List<ShimoSticker>>> {
        // Named arguments are required here because the defaulted open id, timestamp and sign
        // parameters come before keyword and offset.
        return provideAppService().shimoSearch(keyword = keyword, offset = offset).compose(RxUtils.compose())
    }

    public fun shimoHot(offset: Int): Observable<BaseShimo<List<ShimoSticker>>> {
        return provideAppService().shimoHot(offset = offset).compose(RxUtils.compose())
    }
}
