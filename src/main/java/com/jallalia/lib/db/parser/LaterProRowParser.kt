/*
 * Maps a row to IMBeanLaterPro, with msgId feeding msgDbId. The type code goes through
 * IMConversationType.convert, and a null result makes !! throw, failing the parse.
 */
package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanLaterPro
import com.jallalia.im.basic.enums.chat.IMConversationType
import org.jetbrains.anko.db.MapRowParser

 class LaterProRowParser : MapRowParser<IMBeanLaterPro> {
    override fun parseRow(columns: Map<String, Any?>): IMBeanLaterPro {
        return IMBeanLaterPro(
            dbId = columns.getLong("id"),
            msgDbId = columns.getLong("msgId"),
            serverId = columns.getLong("serverId"),
            chatId = columns.getLong("chatId"),
            type = IMConversationType.convert(columns.getLong("type").toInt())!!,
            laterAddTime = columns.getLong("laterAddTime"),
        )
    }
}
