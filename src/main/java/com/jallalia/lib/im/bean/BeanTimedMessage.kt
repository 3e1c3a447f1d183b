package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

/**
 *
 *
 * @Description:    定时消息体
 */
data class BeanTimedMessage(
    @SerializedName("task_id")
    val task_id:Long,
    @SerializedName("send_time")
    val send_time:Long,
    @SerializedName("sender_id")
    val sender_id:Long,
    @SerializedName("at_position")
    val at_position:String,
    @SerializedName("message")
    val message: TimedMessage<String>
)
