/*
 * Declares the sticker service's GET endpoints as Retrofit calls, each returning an RxJava
 * observable of a wrapped sticker list. Every endpoint carries open id, timestamp and signature
 * query parameters. Their Kotlin default values are computed by the caller at each call, so
 * Retrofit receives concrete values for all of them. Because each @GET holds an absolute URL,
 * Retrofit sends these requests there whatever base URL the client was built with. The paged
 * endpoints add an offset and a limit that defaults to twenty.
 */
package com.jallalia.lib.sticket.http

import com.jallalia.lib.sticket.bean.BaseShimo
import com.jallalia.lib.sticket.bean.ShimoSticker
import com.jallalia.lib.sticket.cons.ShimoCons
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Default arguments are evaluated left to right on each call, so sign is built from that same
 * call's timeStamp. A caller that passes its own timeStamp still gets a matching signature, but
 * one that passes sign alone must compute it from the timestamp that will be sent. hot and search
 * page with offset and limit, album and sugg take a keyword, tags takes nothing extra and text2img
 * takes text.
 */
interface StickerService {

    /**
     * 获取hot
     */
    @GET(ShimoCons.URL + "hot")
    fun shimoHot(
        @Query(ShimoCons.P_OPEN_ID) openId: Int = ShimoCons.OPEN_ID,
        @Query(ShimoCons.P_TIMESTAMP) timeStamp: Long = System.currentTimeMillis(),
        @Query(ShimoCons.P_SIGN) sign: String = ShimoCons.generateSign(timeStamp),
        @Query(ShimoCons.P_OFFSET) offset: Int,
        @Query(ShimoCons.P_LIMIT) limit: Int = ShimoCons.P_LIMIT_MAX
    ): Observable<BaseShimo<List<ShimoSticker>>>


    /**
     *   获取album
     */
    @GET(ShimoCons.URL + "album")
    fun shimoAlbum(
        @Query(ShimoCons.P_OPEN_ID) openId: Int = ShimoCons.OPEN_ID,
        @Query(ShimoCons.P_TIMESTAMP) timeStamp: Long = System.currentTimeMillis(),
        @Query(ShimoCons.P_SIGN) sign: String = ShimoCons.generateSign(timeStamp),
        @Query(ShimoCons.P_KEYWORD) keyword: String
    ): Observable<BaseShimo<List<ShimoSticker>>>


    /**
     * 获取搜索--联想词
     */
    @GET(ShimoCons.URL + "sugg")
    fun shimoSugg(
        @Query(ShimoCons.P_OPEN_ID) openId: Int = ShimoCons.OPEN_ID,
        @Query(ShimoCons.P_TIMESTAMP) timeStamp: Long = System.currentTimeMillis(),
        @Query(ShimoCons.P_SIGN) sign: String = ShimoCons.generateSign(timeStamp),
        @Query(ShimoCons.P_KEYWORD) keyword: String
    ): Observable<BaseShimo<List<ShimoSticker>>>

    /**
     * 获取tag
     */
    @GET(ShimoCons.URL + "tags")
    fun shimoTags(
        @Query(ShimoCons.P_OPEN_ID) openId: Int = ShimoCons.OPEN_ID,
        @Query(ShimoCons.P_TIMESTAMP) timeStamp: Long = System.currentTimeMillis(),
        @Query(ShimoCons.P_SIGN) sign: String = ShimoCons.generateSign(timeStamp)
    ): Observable<BaseShimo<List<ShimoSticker>>>

    /**
     * 获取搜索
     */
    @GET(ShimoCons.URL + "search")
    fun shimoSearch(
        @Query(ShimoCons.P_OPEN_ID) openId: Int = ShimoCons.OPEN_ID,
        @Query(ShimoCons.P_TIMESTAMP) timeStamp: Long = System.currentTimeMillis(),
        @Query(ShimoCons.P_SIGN) sign: String = ShimoCons.generateSign(timeStamp),
        @Query(ShimoCons.P_KEYWORD) keyword: String,
        @Query(ShimoCons.P_OFFSET) offset: Int,
        @Query(ShimoCons.P_LIMIT) limit: Int = ShimoCons.P_LIMIT_MAX
    ): Observable<BaseShimo<List<ShimoSticker>>>


    /**
     * text2img
     */
    @GET(ShimoCons.URL + "text2img")
    fun shimoText2Img(
        @Query(ShimoCons.P_OPEN_ID) openId: Int = ShimoCons.OPEN_ID,
        @Query(ShimoCons.P_TIMESTAMP) timeStamp: Long = System.currentTimeMillis(),
        @Query(ShimoCons.P_SIGN) sign: String = ShimoCons.generateSign(timeStamp),
        @Query(ShimoCons.P_TEXT) text: String
    ): Observable<BaseShimo<List<ShimoSticker>>>


}
