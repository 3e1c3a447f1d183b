/*
 * Records messages marked as important in the im_important_thing table, linking each row to a
 * message by its local dbId, server id and chat. Every method goes through getNewDB(). When that
 * returns null, the ?. chain skips the database: add and delete return null, getAllImportant
 * returns an empty list, and deleteImportants does nothing.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanLaterPro
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.LaterProRowParser

import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList

class ImportantDBManager : BaseDBManager() {

    /**
     * laterAddTime is stamped with the current clock and drives the newest-first order of
     * getAllImportant.
     */
    fun addImportant(msg: IMBeanMessage): Long? {
        return getNewDB()?.insert(
            "im_important_thing",
            "msgId" to msg.dbId,
            "serverId" to msg.serverId,
            "chatId" to msg.chatId,
            "type" to msg.type.type,
            "laterAddTime" to System.currentTimeMillis()
        )
    }

    /**
     * Matches on msgId, so every entry linked to this message's dbId is removed.
     */
    fun deleteImportant(msg: IMBeanMessage): Int? {
        return getNewDB()?.delete(
            "im_important_thing",
            "msgId = ${msg.dbId} "
        )
    }


    fun getAllImportant(): List<IMBeanLaterPro> {
        return getNewDB()
            ?.select("im_important_thing")
            ?.orderBy("laterAddTime", SqlOrderDirection.DESC)
            ?.parseList(LaterProRowParser()) ?: mutableListOf()
    }

    /**
     * ids is placed inside IN (...) as given, so it must be a comma-separated list of dbIds. For
     * example, "3,7,9" removes the rows whose msgId is 3, 7 or 9.
     */
    fun deleteImportants(ids: String) {
        getNewDB()?.delete(
            "im_important_thing",
            "msgId in ($ids) "
        )
    }
}
