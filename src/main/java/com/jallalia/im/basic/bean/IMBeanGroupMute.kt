package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Group mute.
 */
data class IMBeanGroupMute(
    @SerializedName("member_ids")
    var memberIds: MutableList<Long> = mutableListOf(),
    @SerializedName("status")
    var status: Int = 0
) : Serializable
