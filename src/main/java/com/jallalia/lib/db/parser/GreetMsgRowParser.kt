package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanGreetMsg
import com.jallalia.im.basic.enums.chat.IMElemType
import org.jetbrains.anko.db.MapRowParser

 class GreetMsgRowParser : MapRowParser<IMBeanGreetMsg> {
    override fun parseRow(columns: Map<String, Any?>): IMBeanGreetMsg {
        return IMBeanGreetMsg(
            id = columns.getLong("id"),
            userId = columns.getLong("applyId"),
            toUserId = columns.getLong("contactId"),
            content = columns.getString("content"),
            type = IMElemType.convert(columns.getLong("type").toInt())!!,
            time = columns.getLong("updatetime"),
            bubbleId = columns.getLong("bubble_id").toInt(),
        )
    }
}
