/*
 * Records, lists, checks and removes deferred-handling entries in the im_later_process table
 * through the inherited db handle, keyed by the message database id. Each insert stamps the
 * current time into laterAddTime, and listing sorts by that stamp so the newest entry comes first.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanLaterPro
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.LaterProRowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

/**
*
 * 稍后处理数据库管理类
 */

abstract class LaterProcessDBManager : BaseDBManager() {
    fun createLaterProcess(bean: IMBeanLaterPro) {
        db.insert("im_later_process",
            "msgId" to bean.msgDbId,
            "serverId" to bean.serverId,
            "chatId" to bean.chatId,
            "type" to bean.type.type,
            "laterAddTime" to System.currentTimeMillis())
    }

    /**
     * Property form of getAllLaterPro, exposed to Java as allLaterPro; each read runs a fresh
     * query.
     */
    @get:JvmName("allLaterPro")
    val allLaterPro get() = getAllLaterPro()

    fun getAllLaterPro(): List<IMBeanLaterPro> {
        return db.select("im_later_process")
            .orderBy("laterAddTime", SqlOrderDirection.DESC)
            .parseList(LaterProRowParser())
    }

    /**
     * parseOpt gives a parsed row or null, so any row with this msgId yields true and none yields
     * false.
     */
    fun isExist(msgDbId: Long): Boolean {
        return db.select("im_later_process").whereArgs("msgId = $msgDbId").parseOpt(
            LaterProRowParser())
            ?.run {
                true
            }

                ?: false
    }

    /**
     * Removes all rows for this message id; an id with no rows deletes nothing.
     */
    fun deleteLaterProcess(msgDbId: Long) {
        db.delete("im_later_process", "msgId = $msgDbId")
    }

    /**
     * Passing only the table name gives no row filter.
     */
    fun deleteLaterProcessAll() {
        db.delete("im_later_process")
    }
}
