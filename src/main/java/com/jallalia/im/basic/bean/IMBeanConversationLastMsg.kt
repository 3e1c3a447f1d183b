/*
 * Holds the newest message's text, send time, tag, status and sender side, for showing one
 * conversation in a list.
 */
package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.status.SendStatus

data class IMBeanConversationLastMsg(
    //最后一条消息状态
    var sendStatus: SendStatus? = SendStatus.sendSuss,
    //最后一条消息
    var msg: String? = "",
    //最后一条消息发送时间
    var msgTime: Long? = 0,
    //最后一条消息标签文本
    var msgTag: String? = "",
    //最后是自己发送的消息
    var isSelf: Boolean? = false
)
