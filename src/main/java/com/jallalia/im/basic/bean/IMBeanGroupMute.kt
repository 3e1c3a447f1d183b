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
    var status: Int = 0,
    @SerializedName("group_id")
    var groupId: Long = 0,
    @SerializedName("begin_time")
    var muteBeginTime: Long = 0,
    @SerializedName("mute_time")
    var muteTime: Long = 0
) : Serializable {
    /**
     * Status 1 mutes the members listed, any other value lifts the mute.
     */
    val muteIsOpen: Boolean
        get() = status == 1
}
