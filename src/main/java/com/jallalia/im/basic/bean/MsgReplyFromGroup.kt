package com.jallalia.im.basic.bean

/**
 * 群聊  引用回复
 */
class MsgReplyFromGroup(var friendNickname:String,var groupId:Long,var groupName:String,
                        senderId:Long,sendTime:Long)
    :MsgReplyNew(senderId,sendTime,)
