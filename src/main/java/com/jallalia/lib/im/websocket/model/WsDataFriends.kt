/*
 * Gson-mapped friend event from the websocket, carrying the sender's profile, a temporary token,
 * the apply message and its id, a stage and a typed apply kind.
 */
package com.jallalia.lib.im.websocket.model

import com.google.gson.annotations.SerializedName

/**
 * type is the only parameter without a default, so any constructor call must pass it, though null
 * is accepted; applyMsg and own are nullable too.
 */
data class WsDataFriends(
    @SerializedName("msg") var msg: String = "",                          // 消息
    @SerializedName("senderid") var senderid: String = "",                // 发送者
    @SerializedName("contentType") var contentType: Int = 0,                  // 好友变化类型
    @SerializedName("date") var date: Long = 0L,                            // 日期
    @SerializedName("nickname") var nickname: String = "",                // 昵称
    @SerializedName("usericon") var usericon: String = "",                // 用户图标
    @SerializedName("token") var token: String = "",                       // 临时通信token
    @SerializedName("applyMsg") var applyMsg: String? = "",                  // 主动/被动 申请好友时的消息
    @SerializedName("msgId") var msgId: Long = 0L,                         // 申请信息的Id
    @SerializedName("stage") var stage: Int = 0,                          // 阶段
    @SerializedName("requestType") var requestType: Int = 0,
    @SerializedName("method") var method: String = "",
    @SerializedName("type") var type: BeanApplyFriendType?,
    @SerializedName("bubbleId") var bubbleId: Int = 0,
    @SerializedName("own") var own: Int? = 0
)
