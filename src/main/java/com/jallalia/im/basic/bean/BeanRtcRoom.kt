/*
 * Maps a JSON object with room and voice_len keys through Gson.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class BeanRtcRoom(
    @SerializedName("room") val room: String,
    @SerializedName("voice_len") val voiceLen: Long,
)
