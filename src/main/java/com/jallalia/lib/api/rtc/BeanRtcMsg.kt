/*
 * Holds an RTC message mapped by Gson, with a default value for every field.
 */
package com.jallalia.lib.api.rtc

import com.google.gson.annotations.SerializedName

/**
 * Property status is read from and written to the JSON key type, and voiceLen defaults to -1.
 */
data class BeanRtcMsg(
    var room: String = "",
    var token: String = "",
    @SerializedName("type")
    var status: Int = 0,
    var time: Long = 0,
    var rtcId: String = "",
    var isMute: Boolean = false,
    var voiceLen: Long = -1,
    var needCallBack: Boolean = false,
    var ids: String = "",
    var selfId: Long = 0,
)
