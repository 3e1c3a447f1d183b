package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.enums.chat.IMConversationType
import org.jetbrains.anko.db.MapRowParser

 class ConversationRowParser : MapRowParser<IMBeanConversation> {
    override fun parseRow(columns: Map<String, Any?>): IMBeanConversation {
        // Column names differ from fields: id feeds dbId and last_time feeds lastTime.
        // Integer columns come back as Long and are narrowed with toInt. Absent or non-Long values
        // become 0.
        return IMBeanConversation(
            dbId = columns.getLong("id"),
            contactId = columns.getLong("contactId"),
            type = IMConversationType.convert(columns.getLong("type").toInt())!!,
            token = columns.getString("token"),
            tokenTime = columns.getLong("tokenTime"),
            chatType = columns.getLong("chat_type").toInt(),
            draft = columns.getString("draft"),
            draftTime = columns.getLong("draftTime"),
            isMaskAsRead = columns.getLong("readStatus").toInt(),
            unReadCount = columns.getLong("unReadCount").toInt(),
            atCount = columns.getLong("atCount").toInt(),
            lastTime = columns.getLong("last_time"),
            top = columns.getLong("top").toInt(),
            notice = columns.getLong("notice").toInt(),
        )
    }
}
