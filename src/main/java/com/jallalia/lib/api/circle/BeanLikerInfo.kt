/*
 * Gson-mapped nickname and avatar of the person who liked.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so JSON keys that are absent stay empty.
 */
data class BeanLikerInfo(
    // 点赞人昵称
    @SerializedName("liker_nickname") val likerNickname: String = "",
    @SerializedName("liker_avatar") val likerAvatar: String = "",
)
