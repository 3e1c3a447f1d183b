/*
 * Turns one message table row, given as a map from column name to value, into an IMBeanMessage for
 * Anko queries. Most columns go through the getLong and getString helpers and are narrowed to Int
 * where the bean expects it. Four numeric codes are mapped to enums. Two optional columns fall
 * back to defaults when missing.
 */
package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.extend.toBoolean
import org.jetbrains.anko.db.MapRowParser

class MessageRowParser : MapRowParser<IMBeanMessage> {

    override fun parseRow(columns: Map<String, Any?>): IMBeanMessage {
        val localId = getLong(columns, "id")
        val chatId = getLong(columns, "chatId")
        val serverId = getLong(columns, "serverId")
        val contactId = getLong(columns, "contactId")
        // This is a hard cast, so a null or non-String content value throws here instead of going
        // through getString.
        val text = columns["content"] as String
        // The self column is cast directly rather than read with getLong, so a null value throws.
        val self = columns["self"] as Long
        val isSelf = self.toInt()
        // The !! makes an unknown status code throw instead of yielding a null enum; contentType,
        // type and msgChildType below behave the same way.
        val status = SendStatus.convert(getLong(columns, "status").toInt())!!
        val contentType = IMElemType.convert(getLong(columns, "contentType").toInt())!!
        val type = IMConversationType.convert(getLong(columns, "type").toInt())!!
        val time = getLong(columns, "updatetime")
        val extra = getString(columns, "extra")
        val unReadStatus = getLong(columns, "unReadStatus").toInt()
        //是否是用户已读
        val readStatusMark = (columns["readStatusMark"] as? Long)?.toInt() ?: 1
        val token = getString(columns, "token")
        val msgChildType = IMElemType.convert(getLong(columns, "msgChildType").toInt())!!
        val destroyStatus = getLong(columns, "destroy").toInt()
        val lookTime = getLong(columns, "look_Time")
        //消息的合并条数
        val msgCount = (columns["msgCount"] as Long?)?.toInt() ?: 0
        val delStatus = getLong(columns, "delStatus").toInt()
        //消息扩展字段保存
        //消息的bubble_id
        val bubble_id = getLong(columns, "bubble_id").toInt()
        //消息群聊，某一个好友的已读状态
        val read_count = getLong(columns, "read_count").toInt()
        //消息群聊，显示群聊已读的总人数
        val total_read_count = getLong(columns, "total_read_count").toInt()

        // The arguments are positional and must follow the constructor's order exactly; the
        // seventh slot is always null.
        return IMBeanMessage(
            localId,
            chatId,
            serverId,
            contactId,
            type,
            text,
            null,
            isSelf.toBoolean(),
            contentType,
            time,
            status,
            unReadStatus,
            readStatusMark,
            token,
            lookTime,
            destroyStatus,
            extra,
            msgChildType,
            msgCount,
            delStatus,
            bubble_id,
            read_count,
            total_read_count
        )
    }
}
