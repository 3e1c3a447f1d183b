/*
 * Wraps an important-message store so callers can suspend: each call runs its database work in
 * mLaunch(mDefault) and awaits the result. Fetching reads the stored entries, loads their messages
 * by msgDbId in one batch, and rebuilds the list in stored order.
 */
package com.jallalia.lib.im.dbsel

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.db.mgr.ImportantDBManager
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch

class ImportantMessageExt {

    private val importantDBManager = ImportantDBManager()

    /** 添加重要消息 */
    suspend fun addImportantMsg(msg: IMBeanMessage): Int? =
        mLaunch(mDefault) {
            // The result of this delete, not the result of the add, is what the caller receives.
            val deleted = importantDBManager.deleteImportant(msg)
            importantDBManager.addImportant(msg)
            deleted
        }.await()

    /** 查询重要消息 */
    suspend fun getAllImportantMsg(): List<IMBeanMessage> =
        mLaunch(mDefault) {
            val allImportant = importantDBManager.getAllImportant()
            val list = allImportant.map { it.msgDbId }
            val msgByIds = IMManagerExt.instance.messageManager.getMsgByIds(list)
            val result = mutableListOf<IMBeanMessage>()
            // Iterating the stored ids rather than msgByIds keeps the stored order and drops ids
            // with no message. For example, ids [5,3,9] with messages for 3 and 5 give [5,3].
            list.forEach { id ->
                msgByIds.find { it.dbId == id }?.let { result.add(it) }
            }
            result
        }.await()

    /** 删除重要消息  */
    suspend fun removeImportantMsg(msg: IMBeanMessage): Int? = mLaunch(mDefault) { importantDBManager.deleteImportant(msg) }.await()

    /** 按 dbId 批量删除重要消息 */
    suspend fun deleteImportants(dbids: String): Int = mLaunch(mDefault) {
        importantDBManager.deleteImportants(dbids)
        // Returns 0 whatever the batch delete reports.
        0
    }.await()
}
