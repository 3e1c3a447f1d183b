/*
 * Gson-mapped integer flags for three chat extras; omitted JSON fields keep their 0 defaults.
 */
package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName

data class UserChatExtFunc(
    // 离屏清除
    @SerializedName("clear") var clear: Int = 0,

    // 阅后即焚
    @SerializedName("destroy") var destroy: Int = 0,

    // 跑马灯
    @SerializedName("marquee") var marquee: Int = 0,
)
