/*
 * Holds one voice call record read from JSON, with callTime kept as a plain string.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * The property nickname maps to the key nick_name.
 */
data class BeanVoicecallRecordItem(
// 呼叫时长
        @SerializedName("call_duration") val callDuration: Long,
// 呼叫时间
        @SerializedName("call_time") val callTime: String,
// 接收方ID
        @SerializedName("recv_id") val recvId: Long,
        @SerializedName("t") val t: Int,
// 昵称
        @SerializedName("nick_name") val nickname: String
)
