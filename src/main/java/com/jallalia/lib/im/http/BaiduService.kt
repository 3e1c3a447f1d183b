/*
 * Retrofit endpoints: the token call resolves against the configured base URL, while both
 * recognition calls use absolute URLs that replace it and send the map as the request body.
 */
package com.jallalia.lib.im.http

import com.jallalia.lib.bean.BeanResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface BaiduService {

    @POST("index/voiceToken")
    fun getBaiduToken() : Observable<BeanResponse<String>>

    /**
     * 百度接口
     */
    @POST("https://vop.baidu.com/server_api")
    fun postBaiduServer(@Body bean : MutableMap<String , Any>) : Observable<BeanBaiduT>

    /**
     * 百度接口
     */
    @Headers("Content-type:application/json")
    @POST("https://vop.baidu.com/pro_api")
    fun postBaiduVop(@Body bean : MutableMap<String , Any>) : Observable<BeanBaiduT>

}
