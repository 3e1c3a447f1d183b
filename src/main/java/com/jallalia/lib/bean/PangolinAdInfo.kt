/*
 * Holds flags, integer intervals and counts, and one label string, all parsed with Gson. Each JSON
 * key is bound by @SerializedName to a property whose Kotlin name can differ, for example
 * information_flow_ad becomes openFeedAd.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Absent flags
 * then read as false, absent numbers as 0 and the tab name as empty.
 */
data class PangolinAdInfo(
    @SerializedName("add_friend_page_ad")
    val addFriendPageAd :Boolean = false,
    @SerializedName("explore_page_ad")
    val explorePageAd: Boolean = false,
    @SerializedName("group_session_top_ad")
    val groupSessionTopAd: Boolean = false,
    @SerializedName("open_screen_ad")
    val openScreenAd: Boolean = false,
    @SerializedName("open_screen_ad_interval")
    val openScreenAdInterval: Int = 0,
    @SerializedName("session_list_ad")
    val sessionListAd: Boolean = false,
    @SerializedName("life_tool_short_play_continuous_count")
    val continuousCount : Int = 0,
    @SerializedName("life_tool_short_play_unlock_count")
    val unlockCount : Int = 0,
    @SerializedName("information_flow_ad")
    val openFeedAd : Boolean = false,
    @SerializedName("information_flow_ad_interval")
    val feedAdInterval : Int = 0,
    @SerializedName("navigation_bar_short_play")
    val showDramaTab : Boolean = false,
    @SerializedName("navigation_bar_short_play_name")
    val dramaTabName : String = ""
)
