package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineChatId
import com.jallalia.im.basic.bean.BeanOfflineMsg
import com.jallalia.lib.bean.BeanResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit endpoints for offline messages. Paths resolve against the base URL, each body map is
 * sent as JSON, and replies arrive as an Observable of BeanResponse.
 */
// Retrofit rejects the wildcard that Kotlin writes for Map<String, Any> parameters
@JvmSuppressWildcards
interface ImOfflineService {
    /**
     * This is the only endpoint here without separate single and group forms.
     */
    @POST("offline_message/conversations_app")
    fun conversationsApp(@Body body: Map<String, Any>): Observable<BeanResponse<BeanOfflineChatId>>

    /**
     * 获取离线消息概览（单聊）
     */
    @POST("offline_message/single/overview_app")
    fun overviewApp(
        @Body body: Map<String, Any>
    ): Observable<BeanResponse<BeanOfflineMsg>>

    /**
     * 获取离线消息历史数据（单聊）
     */
    @POST("offline_message/single/history_app")
    fun historyApp(
        @Body body: Map<String, Any>
    ): Observable<BeanResponse<MutableList<JsonElement>>>

    /**
     * 移除离线消息角标（单聊）
     */
    @POST("offline_message/single/remove_badge")
    fun removeBadge(
        @Body body: Map<String, Any>
    ): Observable<BeanResponse<Int>>

    /**
     * 获取离线消息概览（群聊）
     */
    @POST("offline_message/group/overview_app")
    fun groupOverviewApp(
        @Body body: Map<String, Any>
    ): Observable<BeanResponse<BeanOfflineMsg>>

    /**
     * 获取离线消息历史数据（群聊）
     */
    @POST("offline_message/group/history_app")
    fun groupHistoryApp(
        @Body body: Map<String, Any>
    ): Observable<BeanResponse<List<JsonElement>>>

    /**
     * 移除离线消息角标（群聊）
     */
    @POST("offline_message/group/remove_badge")
    fun groupRemoveBadge(
        @Body body: Map<String, Any>
    ): Observable<BeanResponse<Int>>

}
