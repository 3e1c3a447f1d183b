/*
 * Stores @-mention messages in im_at_message and reads them back newest first by laterAddTime,
 * which is filled from the message's create time. Reads and the age-based delete compare that
 * column with server time. Every call goes through the nullable newDB: when it is null, inserts
 * and deletes return null and reads return an empty list.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.LaterProRowParser
import com.jallalia.utlis.TimeUtils
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList

/**
 * description :@消息DB
 */
class AtMessageDBManager : BaseDBManager() {

    /**
     * msgId holds the caller's database id, not msg.serverId, which gets its own column.
     */
    fun addAtMsg(msg: IMBeanMessage, dbId: Long) = newDB?.insert(
        "im_at_message",
        "msgId" to dbId,
        "serverId" to msg.serverId,
        "chatId" to msg.chatId,
        "type" to msg.type.type,
        "laterAddTime" to msg.createTime
    )


    fun deleteAtMsg(dbId: Long) = newDB?.delete("im_at_message", "msgId = $dbId ")

    /**
     * The cutoff is 1000*60*60*24*6 = 518,400,000 ms, six days before the server time. The product
     * fits in Int.
     */
    fun deleteAtMsgBeforeSevenDay() = newDB?.delete(
        "im_at_message",
        "laterAddTime<${TimeUtils.getServerMillis() - 1000 * 60 * 60 * 24 * 6}"
    )


    //按时间倒序分页获取@消息
    fun getAllAtMsgLimit(startTime: Long = 0, limit: Int) = newDB?.select("im_at_message")
        ?.orderBy("laterAddTime", SqlOrderDirection.DESC)
        ?.whereArgs("laterAddTime<${if (startTime > 0) startTime else Long.MAX_VALUE}")?.limit(limit)
        ?.doExec()?.use { c ->
            c.parseList(LaterProRowParser())
        } ?: arrayListOf()

    //获取最近六天内的@消息
    fun getAllAtMsg() =
        newDB?.select("im_at_message")?.orderBy("laterAddTime", SqlOrderDirection.DESC)
            ?.whereArgs("laterAddTime between ${TimeUtils.getServerMillis() - 1000 * 60 * 60 * 24 * 6} and ${TimeUtils.getServerMillis()}")
            ?.doExec()?.use { c -> c.parseList(LaterProRowParser()) } ?: mutableListOf()

}
