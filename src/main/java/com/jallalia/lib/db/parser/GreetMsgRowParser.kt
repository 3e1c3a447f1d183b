/*
 * Maps a greeting-message row to IMBeanGreetMsg, with content feeding msg and id feeding dbId.
 */
package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanGreetMsg
import com.jallalia.im.basic.enums.chat.IMElemType
import org.jetbrains.anko.db.MapRowParser

 class GreetMsgRowParser : MapRowParser<IMBeanGreetMsg> {
    override fun parseRow(columns: Map<String, Any?>): IMBeanGreetMsg {
        // A type code that IMElemType.convert maps to null makes the !! throw, so the whole row
        // fails to parse.
        return IMBeanGreetMsg(
            dbId = columns.getLong("id"),
            applyId = columns.getLong("applyId"),
            contactId = columns.getLong("contactId"),
            msg = columns.getString("content"),
            type = IMElemType.convert(columns.getLong("type").toInt())!!,
            updatetime = columns.getLong("updatetime"),
            bubbleId = columns.getLong("bubble_id").toInt(),
        )
    }
}
