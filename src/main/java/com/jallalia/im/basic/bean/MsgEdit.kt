/*
 * Records an edit to a sent message: sender and send time, original type and content, replacement
 * text, edit type and an optional IMBeanMessage.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName
import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * Gson maps serverId to the JSON key sendMsgId, and a null isDown here replaces the base default
 * of false.
 */
open class MsgEdit(
    var senderId: Long,
    var sendTime: Long,
    var sendType: IMElemType = IMElemType.TextNew,
    var sendContent: String?="",
    var editContent: String = "",
    var editType: IMElemType = IMElemType.Edit,
    var atId: String="",
    @SerializedName("sendMsgId")
    var serverId: Long? = null,
    var imBeanMessage: IMBeanMessage?=null,
    bigUrl: String = "",
    isDown:Boolean?=null,
    isReSend: Boolean?=null
): MsgBaseText(bigUrl,isDown)
