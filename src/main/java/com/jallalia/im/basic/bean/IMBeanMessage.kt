package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import java.io.Serializable

/**
 * IM消息
 */
data class IMBeanMessage(
    var dbId: Long = 0,
    var chatId: Long = 0,
    //消息的真实id(服务器)
    var serverId: Long = 0,
    var contactId: Long = 0,
    //会话类型
    var type: IMConversationType = IMConversationType.Single,
    //消息内容
    var msg: String = "",
    var msgSimple: String? = "",
    //是否是自己发出的消息
    var isSelf: Boolean = false,
    //数据类型
    var contentType: IMElemType = IMElemType.Text,
    var createTime: Long? = 0,
    //发送状态
    var sendStatus: SendStatus = SendStatus.sendIng,
    //已读状态
    var readStatus: Int = 0, //0 未读  1 已读
    //消息已读状态标识 0还是非消息管家的消息 1是消息管家的消息
    var msgReadStatusMark: Int = 1,
    //发送消息的token值
    var token: String? = "",
    //打开时间
    var lookTime: Long = 0,
    //阅后即焚时间,0表示没有开启
    var destroy: Int = 0,
    var extra: String? = "",  // 附加 关联消息的Id
    var msgChildType: IMElemType?=null,
    var msgCount: Int = 0,
    var delStatus: Int = 0,    //是否删除消息  0 表示正常  1 表示删除自己的消息
    var bubbleId:Int = 0,
    //群消息已读人数
    var readCount: Int = 0,
    //群消息总人数
    var totalUserCount: Int = 0,
) : Serializable {

    /**
     * A message received from senderId in the conversation with contactId (chatType), as the
     * receive code builds it: msgId is the server id, content the body, type its element type,
     * date its time, read its read state. createTag marks a message this user created.
     */
    constructor(
        senderId: Long,
        msgId: Long = 0,
        contactId: Long,
        chatType: IMConversationType,
        content: String,
        createTag: Boolean,
        type: IMElemType,
        date: Long,
        status: SendStatus,
        read: Int,
        token: String? = "",
        bubble_id: Int = 0
    ) : this(
        chatId = contactId,
        serverId = msgId,
        contactId = senderId,
        type = chatType,
        msg = content,
        isSelf = createTag,
        contentType = type,
        createTime = date,
        sendStatus = status,
        readStatus = read,
        token = token,
        bubbleId = bubble_id
    )

    /**
     * A message as the group notice code builds it: msgId is the server id, sendId the sender,
     * sessionType the conversation type, content the body, isMeSend whether this user sent it,
     * elemType its element type and isCollected the extra field.
     */
    constructor(
        chatId: Long = 0,
        msgId: Long = 0,
        sendId: Long = 0,
        sessionType: IMConversationType,
        content: String = "",
        isMeSend: Boolean = false,
        elemType: IMElemType = IMElemType.Text,
        createTime: Long? = 0,
        sendStatus: SendStatus = SendStatus.sendIng,
        readStatus: Int = 0,
        isCollected: String? = "",
        bubbleId: Int = 0
    ) : this(
        chatId = chatId,
        serverId = msgId,
        contactId = sendId,
        type = sessionType,
        msg = content,
        isSelf = isMeSend,
        contentType = elemType,
        createTime = createTime,
        sendStatus = sendStatus,
        readStatus = readStatus,
        extra = isCollected,
        bubbleId = bubbleId
    )

    //是否计时
    val isClearTime: Boolean
        get() = destroy != 0

    // chatId and type under the names the message factory writes them by.
    var targetId: Long
        get() = chatId
        set(value) { chatId = value }
    var conversationType: IMConversationType
        get() = type
        set(value) { type = value }

    @JvmName("obtainMsgReadStatusMark") fun getMsgReadStatusMark() = msgReadStatusMark

    // isSelf under the name part of the callers write it by (message.self = ...).
    var self: Boolean
        @JvmName("getSelfFlag") get() = isSelf
        @JvmName("setSelfFlag") set(value) { isSelf = value }

    //是否模糊
    val isBlurry: Boolean
        get() = destroy != 0 && lookTime == 0L && !isSelf

    /**
     * The totalUserCount > 0 guard stops 0 of 0 from counting as all read. Equality is exact: 3 of
     * 3 is true, but 4 of 3 is false.
     */
    val isGroupMsgAllRead: Boolean
        get() = totalUserCount > 0 && readCount == totalUserCount

    /**
     * Ignores totalUserCount, so it can be true while isGroupMsgAllRead is false, e.g. 1 of 5.
     */
    val isGroupMsgBeenRead: Boolean
        get() = readCount > 0
}
