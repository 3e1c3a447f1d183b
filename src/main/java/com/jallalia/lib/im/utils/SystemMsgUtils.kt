/*
 * Builds the JSON bodies of system and special chat messages and turns them into IMBeanMessage
 * objects. getMsg and getSpecialMsg wrap a text in a SystemMsg or SpecialMsg envelope. The
 * screenshot and revoke helpers first serialise their own payload and pass that JSON string in as
 * the envelope's text, so the body is nested JSON. saveSystemMsg stores the message through the
 * message manager and then updates the conversation, while the two NotSave builders fill the same
 * fields without touching the database.
 */
package com.jallalia.lib.im.utils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SpecialMsg
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSpecialType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.TimeUtils

object SystemMsgUtils {

    /**
     * The type and amount are passed to SystemMsg.systemInfo as given; plain notices use the
     * Normal type and leave amount null.
     */
    fun getMsg(str: String, type: IMSystemType = IMSystemType.Normal, amount: String? = null) =
        JsonUtils.getJsonStr(SystemMsg.systemInfo(type, str, amount))

    /**
     * The time is serialised inside a ScreenshotAsk object, and that JSON becomes the text of a
     * ScreenshotAsk system envelope.
     */
    fun getScreenshotAsk(time: Long) =
        getMsg(JsonUtils.getJsonStr(SystemMsg.ScreenshotAsk(time)), IMSystemType.ScreenshotAsk)

    /**
     * 撤回
     */
    fun getRevokeMsg(msg: String, type: IMElemType): String {
        // The revoke payload records the current server time together with the revoked message's
        // element type and text.
        val systemMsg = SystemMsg.systemRevoke(TimeUtils.getServerMillis(), type, msg)
        return getMsg(JsonUtils.getJsonStr(systemMsg), IMSystemType.Revoke)
    }


    /**
     * 音视频中断
     */
    fun getRtcInterruptedMsg(
        chatId: Long,
        voiceRtc: Boolean,
        groupRtc: Boolean,
    ): String {
        // Unlike the other helpers, the result is the RtcInterruptedMsg JSON itself, with no
        // SystemMsg envelope around it.
        return JsonUtils.getJsonStr(SystemMsg.RtcInterruptedMsg(chatId, voiceRtc, groupRtc))
    }

    /**
     * Returns the stored message with dbId filled in from the insert. A createTime of 0 means now
     * by the server clock, and serverId falls back to that same time, so createTime 5000 with no
     * serverId makes both fields 5000.
     */
    fun saveSystemMsg(
        chatId: Long,
        type: IMConversationType,
        str: String,
        childType: IMSystemType = IMSystemType.Normal,
        isSelf: Boolean = true,
        readStatus: Int = 0,
        serverId: Long? = null,
        createTime: Long = 0L,
    ): IMBeanMessage {//保存系统消息 父类型 类型 内容 时间 读取状态
        val sendTime = if (createTime == 0L) {
            TimeUtils.getServerMillis()
        } else {
            createTime
        }
        val message = IMBeanMessage()
        val msg = getMsg(str, childType)
        message.msg = msg
        message.chatId = chatId
        // A null user id throws here, before anything is written to the database.
        message.contactId = UserInfoUtils.getInstance().userId!!
        message.serverId = serverId ?: sendTime
        message.self=isSelf
        message.sendStatus = SendStatus.sendSuss
        message.readStatus = readStatus
        message.type = type
        message.createTime = sendTime
        message.contentType = IMElemType.System
        // createMessage returns the row id, which is kept on the message so later updates can
        // address it; the conversation's last message time is then set to this message's
        // createTime.
        message.dbId = IMManagerExt.getInstance().messageManager.createMessage(message)

        IMManagerExt.getInstance().conversationManager.updateConversionByChatId(
            message.chatId,
            message.type,
            msgSendTime = message.createTime
        )
        return message
    }


    /**
     * 不保存数据库
     */
    fun createSystemMsgNotSave(
        chatId: Long,
        type: IMConversationType,
        str: String,
        childType: IMSystemType = IMSystemType.Normal,
    ): IMBeanMessage {
        // Server id and create time share one server timestamp, and the message is marked as sent
        // by the current user, already delivered and unread.
        val sendTime = TimeUtils.getServerMillis()
        val message = IMBeanMessage()
        val msg = getMsg(str, childType)
        message.msg = msg
        message.chatId = chatId
        message.contactId = UserInfoUtils.getInstance().userId!!
        message.serverId = sendTime
        message.self=true
        message.sendStatus = SendStatus.sendSuss
        message.readStatus = 0
        message.type = type
        message.createTime = sendTime
        message.contentType = IMElemType.System
        return message
    }

    /**
     * 不保存数据库
     */
    fun createSpecialMsgNotSave(
        chatId: Long,
        type: IMConversationType,
        str: String,
        childType: IMSpecialType = IMSpecialType.NONE,
    ): IMBeanMessage {
        val sendTime = TimeUtils.getServerMillis()
        val message = IMBeanMessage()
        // Same field layout as createSystemMsgNotSave, but the body uses the SpecialMsg envelope
        // and contentType is Special.
        val msg = getSpecialMsg(str, childType)
        message.msg = msg
        message.chatId = chatId
        message.contactId = UserInfoUtils.getInstance().userId!!
        message.serverId = sendTime
        message.self=true
        message.sendStatus = SendStatus.sendSuss
        message.readStatus = 0
        message.type = type
        message.createTime = sendTime
        message.contentType = IMElemType.Special
        return message
    }

    fun getSpecialMsg(str: String, type: IMSpecialType = IMSpecialType.NONE) =
        JsonUtils.getJsonStr(SpecialMsg.specialInfo(type, str))

    fun sendScreenshotDelete(chatId: Long, before: Long){
        val message = IMBeanMessage()
        message.chatId = chatId
        // With no signed-in user the method returns without sending, rather than throwing like the
        // builders above.
        val userId = UserInfoUtils.getInstance().userId?:return
        message.contactId = userId
        message.sendStatus = SendStatus.sendSuss
        message.readStatus = 0
        ChatMsgSendProxy.getInstance().sendPlump(message)
    }

}
