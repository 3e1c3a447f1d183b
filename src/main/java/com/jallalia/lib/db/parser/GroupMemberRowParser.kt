/*
 * Maps a group-member remark row to IMBeanGroupMemberRemark by position: id, groupId, contactId,
 * then remark, so this order must match the constructor's parameters.
 */
package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanGroupMemberRemark
import org.jetbrains.anko.db.MapRowParser

class GroupMemberRowParser : MapRowParser<IMBeanGroupMemberRemark> {
    override fun parseRow(columns: Map<String, Any?>): IMBeanGroupMemberRemark {
        return IMBeanGroupMemberRemark(
            columns.getLong("id"),
            columns.getLong("groupId"),
            columns.getLong("contactId"),
            columns.getString("remark")
        )
    }
}
