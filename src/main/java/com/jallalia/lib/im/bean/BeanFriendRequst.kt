package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

/**
 * 好友请求的request
 */
data class BeanFriendRequst(
    @SerializedName("token")
    val token: String = "",
    @SerializedName("bubbleId")
    val bubbleId: Int = 0,
)
