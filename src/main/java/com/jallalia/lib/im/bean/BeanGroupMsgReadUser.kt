/*
 * Describes one member in a group message's read list, mapped from snake_case JSON keys. Absent
 * fields default to empty, zero or false.
 */
package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

data class BeanGroupMsgReadUser(
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("nick_name")
    val nickName: String = "",
    @SerializedName("read_time")
    val readTime: Long = 0L,
    @SerializedName("user_id")
    val userId: Long = 0L,
    @SerializedName("has_cancel")
    val hasCancel: Boolean = false
)
