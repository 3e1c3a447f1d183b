package com.jallalia.module.agora.bean

import com.google.gson.annotations.SerializedName

/**声网token*/
data class BeanAgoraToken(
    /** 频道名*/
    @SerializedName("channel_name")
    var channelName: String = "",
    @SerializedName("token")
    var token: String = "",
    @SerializedName("uid")
    var uid: Long = 0,
    @SerializedName("video_len")
    var videoLen: Long = -1,
)
