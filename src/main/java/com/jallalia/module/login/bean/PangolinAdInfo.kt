/*
 * Carries ad placement flags and the open-screen interval, which Gson reads from snake_case JSON
 * keys.
 */
package com.jallalia.module.login.bean

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so an absent key reads as false, or zero for the interval.
 */
data class PangolinAdInfo(
    @SerializedName("add_friend_page_ad") //添加好友页广告
    val addFriendPageAd: Boolean = false,
    @SerializedName("explore_page_ad") //发现页广告
    val explorePageAd: Boolean = false,
    @SerializedName("group_session_top_ad") //群聊页顶部广告
    val groupSessionTopAd: Boolean = false,
    @SerializedName("open_screen_ad") //开屏广告
    val openScreenAd: Boolean = false,
    @SerializedName("open_screen_ad_interval") //开屏广告间隔
    val openScreenAdInterval: Int = 0,
    @SerializedName("session_list_ad") //消息列表广告
    val sessionListAd: Boolean = false
)
