/*
 * Turns one friend-apply row into IMBeanFriendApply, with id feeding dbId and snake_case columns
 * such as request_type, bubble_id and who_share feeding camelCase fields.
 */
package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanFriendApply
import org.jetbrains.anko.db.MapRowParser

 class FriendApplyRowParser : MapRowParser<IMBeanFriendApply> {
    /**
     * status, request_type and bubble_id are read as Long and narrowed with toInt, so a value
     * outside Int range wraps instead of failing.
     */
    override fun parseRow(columns: Map<String, Any?>): IMBeanFriendApply {
        // createtime feeds createTime and the method column feeds method.
        // Missing integer columns give 0, missing text gives empty.
        return IMBeanFriendApply(
            dbId = columns.getLong("id"),
            contactId = columns.getLong("contactId"),
            createTime = columns.getLong("createtime"),
            nickname = columns.getString("nickName"),
            usericon = columns.getString("icon"),
            way = columns.getString("way"),
            status = columns.getLong("status").toInt(),
            requestType= columns.getLong("request_type").toInt(),
            method= columns.getString("method"),
            bubbleId= columns.getLong("bubble_id").toInt(),
            whoShare= columns.getString("who_share"),
        )
    }
}
