package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName
import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * 引用回复情况  好友正常  和群聊引用回复
 */
open class  MsgReplyNew(
    /**
     * 被回复人id
     */
    var senderId: Long,
    /**
     * 被回复时间
     */
    var sendTime:Long,
    /**
     * 被回复消息类型
     */
    var sendType: IMElemType = IMElemType.TextNew,

    /**
     * 被回复消息详情
     *
     */
    var sendContent: String? = "",

    /**
     * 引用回复内容
     */
    var replyContent: String = "",

    /**
     * 回复消息类型，默认文本类型
     */
    var replyType: IMElemType = IMElemType.TextNew,

    /**
     * 艾特指定群成员
     */
    var atId:String = "",


    /**
     * 被回复消息ID
     */
    @SerializedName("sendMsgId")
    var serverId:Long? = null,
    bigUrl:String="",isDown:Boolean?=null,isReSend:Boolean?=null)
    : MsgBaseText(bigUrl,isDown)
