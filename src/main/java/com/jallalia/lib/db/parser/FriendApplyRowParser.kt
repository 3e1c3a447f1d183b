package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanFriendApply
import org.jetbrains.anko.db.MapRowParser

 class FriendApplyRowParser : MapRowParser<IMBeanFriendApply> {
    override fun parseRow(columns: Map<String, Any?>): IMBeanFriendApply {
        // contactId feeds userId, createtime feeds time and the method column feeds requestMethod.
        // Missing integer columns give 0, missing text gives empty.
        return IMBeanFriendApply(
            id = columns.getLong("id"),
            userId = columns.getLong("contactId"),
            time = columns.getLong("createtime"),
            nick = columns.getString("nickName"),
            logo = columns.getString("icon"),
            way = columns.getString("way"),
            status = columns.getLong("status").toInt(),
            requestType= columns.getLong("request_type").toInt(),
            requestMethod= columns.getString("method"),
            bubbleId= columns.getLong("bubble_id").toInt(),
            whoShare= columns.getString("who_share"),
        )
    }
}
