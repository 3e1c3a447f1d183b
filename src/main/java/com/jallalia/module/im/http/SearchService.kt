/*
 * Retrofit declaration of the GET call that returns the search security tips list.
 */
package com.jallalia.module.im.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.module.im.dapter.search.SearchSecurityTip

import io.reactivex.Observable

import retrofit2.http.GET

interface SearchService {
    @GET("index/search/key_word_list")
    fun getSearchSecurityTips(): Observable<BeanResponse<List<SearchSecurityTip>>>
}
