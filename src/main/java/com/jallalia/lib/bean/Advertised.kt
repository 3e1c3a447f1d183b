/*
 * Serializable Gson model of advertising settings: two integer enable flags plus a start and end
 * time kept as unparsed strings, defaulting to zero or empty.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Advertised(
    @SerializedName("pangolin_ad_enabled")
    val pangolinAdEnabled: Int = 0,
    @SerializedName("pangolin_oppo_ad_enabled")
    val pangolinOppoAdEnabled: Int = 0,
    @SerializedName("oppo_start_time")
    val oppoStartTime: String = "",
    @SerializedName("oppo_end_time")
    val oppoEndTime: String = ""
):Serializable
