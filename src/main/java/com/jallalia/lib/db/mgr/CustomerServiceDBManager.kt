/*
 * Stores and reads chat messages in the im_customer_msg table. createMsg writes a row, and the
 * read methods build raw SQL where-clauses from a chat id and conversation type, then map the rows
 * to IMBeanMessage through MessageRowParser. The update methods change send, read or delete state
 * in place. Deleting by chat, row id or server id is soft: it sets delStatus to 2, and the paged,
 * latest, group-auth and search reads hide such rows through notDelArg. delAllMsg removes every
 * row outright. In unReadStatus, 0 means read, the counters treat any non-zero value as unread,
 * and 2 marks an unread @ message.
 */
package com.jallalia.lib.db.mgr

import android.content.ContentValues

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.MessageRowParser

import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

class CustomerServiceDBManager : BaseDBManager() {

    fun createMsgHistory() {
    }


    /**
     * 创建消息
     */
    fun createMsg(msg: IMBeanMessage): Long {
        // updatetime falls back to the current clock when createTime is null or 0, so the row
        // still sorts into the time-ordered reads. For example, createTime 0 stores
        // System.currentTimeMillis(). The reads below match their contactId parameter against the
        // chatId column, not the contactId column.
        return getDB().insert(
            "im_customer_msg",
            "contactId" to msg.contactId,
            "serverId" to msg.serverId,
            "chatId" to msg.chatId,
            "contentType" to msg.contentType.type,
            "type" to msg.type.type,
            "status" to msg.sendStatus.status,
            "unReadStatus" to msg.readStatus,
            "self" to msg.isSelf,
            "content" to msg.msg,
            "content_simple" to msg.msgSimple,
            "msgChildType" to msg.msgChildType?.type,
            "updatetime" to (if (msg.createTime == null || msg.createTime!!.toLong() == 0L) System.currentTimeMillis() else msg.createTime)
        )
    }


    /**
     * 获取消息
     *  limit = 30  sql limit
     *  time 不为空时只取 updatetime 早于 time 的消息
     */
    fun getMessage(contactId: Long, type: IMConversationType, time: Long?): List<IMBeanMessage> {
        var args =
            "chatId = $contactId and type =${type.type} and $notDelArg"
        // Pages backwards in time: with time = 1000, only rows with updatetime < 1000 are taken,
        // newest first, at most 30. Passing the oldest updatetime of the previous page therefore
        // yields the next older page, and a null time starts from the newest.
        if (time != null) {
            args += " and updatetime < $time"
        }

        return getDB().select(
            "im_customer_msg")
            .whereArgs(args).limit(30)
            .orderBy("updatetime", SqlOrderDirection.DESC)
            .parseList(MessageRowParser())
    }

    /**
     * 获取消息
     * dbId 及之后的所有消息
     */
    fun getMessageByDBId(
        contactId: Long,
        type: IMConversationType,
        dbId: Long?
    ): List<IMBeanMessage> {
        var args =
            "chatId = $contactId and type =${type.type} and $notDelArg"

        // id >= dbId includes the given row itself. A null dbId returns the whole chat. Results
        // are ordered oldest first by updatetime, not by id.
        if (dbId != null) {
            args += " and id >= ${dbId}"
        }
        return getDB().select(
            "im_customer_msg")
            .whereArgs(args)
            .orderBy("updatetime", SqlOrderDirection.ASC)
            .parseList(MessageRowParser())
    }

    /**
     * 获取最后一条消息
     */
    fun getLastMessage(contactId: Long, type: IMConversationType): IMBeanMessage? {
        // Ordering by updatetime descending with limit 1 gives the newest non-deleted row, or null
        // when the chat has none.
        return getDB().select(
            "im_customer_msg")
            .whereArgs("chatId = $contactId and type =${type.type} and $notDelArg")
            .orderBy("updatetime", SqlOrderDirection.DESC)
            .limit(1)
            .parseOpt(MessageRowParser())
    }


    /**
     * This filter does not add notDelArg, so soft-deleted rows of the given content type are
     * returned too.
     */
    fun getMessageByIdAndType(
        chatId: Long,
        type: IMConversationType,
        contentType: IMElemType
    ): List<IMBeanMessage> {
        return getDB().select(
            "im_customer_msg"
        )
            .whereArgs("chatId=$chatId and type =${type.type} and contentType=${contentType.type}")
            .parseList(MessageRowParser())
    }

    /**
     * Looks up by local row id with no delete filter, so a soft-deleted row is still found.
     * Returns null when no row has that id.
     */
    fun getMessageByDbId(dbId: Long): IMBeanMessage? {
        return getDB().select("im_customer_msg")
            .whereArgs("id=$dbId")
            .parseOpt(MessageRowParser())

    }

    /**
     * serverId is matched within one chat and conversation type. limit(1) keeps parseOpt to one
     * row even if the same serverId was stored twice.
     */
    fun getMessageByServer(chatId: Long, type: IMConversationType, serverId: Long): IMBeanMessage? {
        return getDB().select(
            "im_customer_msg"
        )
            .whereArgs("chatId=$chatId and type =${type.type} and serverId=$serverId")
            .limit(1)
            .parseOpt(MessageRowParser())
    }

    /**
     * 获取会话未读数量
     */
    fun getUnReadNum(contactId: Long, type: IMConversationType): Int {
        // Counts by parsing every matching row and taking the list size. Any non-zero unReadStatus
        // counts, and delStatus is not checked.
        val list = getDB().select("im_customer_msg")
            .whereArgs("chatId = $contactId and type =${type.type} and unReadStatus !=0")
            .parseList(MessageRowParser())
        return list.size
    }

    /**
     * 获取未读@消息数量
     */
    fun getUnReadAtNum(contactId: Long, type: IMConversationType): Int {
        // Only unReadStatus 2 is counted, so for the same chat this is a subset of getUnReadNum.
        val list = getDB().select("im_customer_msg")
            .whereArgs("chatId = $contactId and type =${type.type} and unReadStatus ==2")
            .parseList(MessageRowParser())
        return list.size
    }

    /**
     * 获取所有未读消息数量
     */
    fun getAllUnReadNum(): Int {
        // Has no chat or type filter, so it counts unread rows across every conversation.
        val list = getDB().select("im_customer_msg")
            .whereArgs(" unReadStatus !=0")
            .parseList(MessageRowParser())
        return list.size
    }

    /**
     * 更新消息未读状态
     */
    fun updateMsgUnReadStatus(contactId: Long, type: IMConversationType) {
        // Resets both unread values, 1 and 2, to 0 for the whole chat.
        getDB().update("im_customer_msg", "unReadStatus" to 0)
            .whereArgs("chatId = $contactId and type =${type.type} and (unReadStatus =1 or unReadStatus=2)")
            .exec()
    }

    /**
     * 更新消息未读状态
     */
    fun updateMsgUnReadStatus(contactId: Long, type: IMConversationType, msgType: IMElemType) {
        // Same as the overload above but limited to one content type, so other kinds of messages
        // in the chat stay unread.
        getDB().update("im_customer_msg", "unReadStatus" to 0)
            .whereArgs("chatId = $contactId and type =${type.type} and (unReadStatus =1 or unReadStatus=2)and contentType =${msgType.type}")
            .exec()
    }

    /**
     * update msg status
     */
    fun updateMsgSendStatus(
        dbId: Long,
        status: SendStatus? = null,
        time: Long? = null,
        msg: String? = null,
        contentType: IMElemType? = null,
        serverId: Long? = null,
        msgChildType: IMElemType? = null,
        extra: String? = null
    ) {
        // Only non-null arguments are put into values. A call passing just status therefore
        // rewrites only the status column and leaves the others as stored.
        val values = ContentValues()
        status?.let { values.put("status", it.status) }
        time?.let { values.put("updatetime", it) }
        msg?.let { values.put("content", it) }
        serverId?.let { values.put("serverId", it) }
        contentType?.let {
            // A content type of System also sets self to false on the row.
            if (contentType == IMElemType.System) {
                values.put("self", false)
            }
            values.put("contentType", it.type)
        }
        extra?.let { values.put("extra", extra) }
        msgChildType?.let { values.put("msgChildType", it.type) }
        // The where-clause matches the local row id, so at most one row changes.
        getDB().update("im_customer_msg", values, "id = $dbId", null)
    }

    /**
     *  update msg status by serverId
     */
    fun updateMsgInfoByServerId(
        chatId: Long,
        type: IMConversationType,
        serverId: Long,
        sendStatus: SendStatus? = null
    ) {
        val values = ContentValues()
        sendStatus?.let { values.put("status", it.status) }
        // With no sendStatus there is nothing to write, so the method returns before touching the
        // database.
        if (values.size() == 0) return
        getDB().update(
            "im_customer_msg",
            values,
            "chatId = $chatId and type=${type.type} and serverId =$serverId",
            null
        )
    }

    /**
     * 将内容包含 msg 的未读消息标为已读
     */
    fun updateMsgReadStatus(contactId: Long, type: IMConversationType, msg: String) {
        // Doubling single quotes keeps a quote in msg inside the SQL string literal, so it's
        // becomes it''s. msg is matched as a substring through LIKE '%…%'. Only unReadStatus 1 is
        // cleared, so unread @ rows (2) stay unread.
        val escapedMsg = msg.replace("'", "''")
        getDB().update(
            "im_customer_msg",
            "unReadStatus" to 0
        )
            .whereArgs("chatId = $contactId and type =${type.type} and unReadStatus =1 and content like '%$escapedMsg%'")
            .exec()
    }

    /**
     * Get group auth unconfirmed msg
     */
    fun getGroupAuthUnConfirmMsg(groupId: Long, senderId: Long): List<IMBeanMessage> {
        // Finds group system messages from one sender whose JSON content holds
        // "sysType":<GroupAuth type> and whose extra is still null. Once updateMsgSendStatus sets
        // extra on such a row, the row drops out of this result.
        return getDB().select(
            "im_customer_msg"
        )
            .whereArgs("contentType=${IMElemType.System.type} and extra is null and contactId=$senderId and chatId=$groupId and type=${IMConversationType.Group.type} and content like '%\"sysType\":${IMSystemType.GroupAuth.type}%' and $notDelArg")
            .parseList(MessageRowParser())
    }

    fun searchMsg(chatId: Long, type: IMConversationType, value: String): List<IMBeanMessage> {
        // A row matches when its content contains value and it is a Text message, or when
        // content_simple contains value for any type. System messages and soft-deleted rows are
        // then excluded. Quotes are doubled as in updateMsgReadStatus.
        val escapedValue = value.replace("'", "''")
        return getDB().select(
            "im_customer_msg"
        )
            .whereArgs("chatId = $chatId and type =${type.type} and ((content like '%$escapedValue%'" +
                    " and contentType=${IMElemType.Text.type}) or content_simple like '%$escapedValue%')" +
                    "and contentType !=${IMElemType.System.type} and $notDelArg")
            .parseList(MessageRowParser())
    }


    /**
     * delete msg by contactId
     */
    fun delMsgByContactIdWithFalse(contactId: Long, type: IMConversationType) {

        // delStatus 2 hides these rows from the reads that use notDelArg, while the rows stay in
        // the table.
        val values = ContentValues()
        values.put("delStatus", 2)
        getDB().update(
            "im_customer_msg", values,
            "chatId = $contactId and type =${type.type} ",
            null
        )
    }

    /**
     * delete msg by dbId
     */
    fun delMsgByDbIdWithFalse(dbId: Long) {
        // Soft delete of the single row with this local id.
        getDB().update("im_customer_msg", "delStatus" to 2)
            .whereArgs(
                "id = $dbId "
            ).exec()
    }

    /**
     * delete msg by serverId
     */
    fun delMsgByServerIdWithFalse(chatId: Long, serverId: Long) {
        // Matches chatId and serverId without a conversation type, so rows of every type sharing
        // that chatId are marked.
        getDB().update("im_customer_msg", "delStatus" to 2)
            .whereArgs(
                "chatId = $chatId and serverId =$serverId"
            ).exec()
    }

    /**
     * delete all msg
     */
    fun delAllMsg() {
        // Unlike the soft deletes above, this removes every row from the table, whatever its chat
        // or delStatus.
        getDB().delete("im_customer_msg")
    }

    /**
     * delStatus 为 2 表示已删除
     */
    val notDelArg = "(delStatus!=2 or delStatus is null)"
}
