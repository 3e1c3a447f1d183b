/*
 * Stores and queries customer-service chat messages in the im_customer_msg table and service staff
 * profiles in TABLE_CUSTOMER_SEV_STAFF, using Anko-style insert/select/update builders on getDB(),
 * or on the nullable getNewDB() for two queries. Deleting a message is soft: the row gets
 * delStatus 2, and most message reads add notDelArg to hide it. Result cursors are closed by use
 * and turned into beans by MessageRowParser or CustomerSevStaffRowParser. Paging and ordering rely
 * on the updatetime column.
 */
package com.jallalia.lib.db.mgr

import android.content.ContentValues
import com.jallalia.im.basic.bean.BeanSevStaff
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.CustomerSevStaffRowParser
import com.jallalia.lib.db.parser.MessageRowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

open class CustomerSevDBManager : BaseDBManager() {

    /**
     * Shared filter that hides soft-deleted rows. A null delStatus counts as not deleted, because
     * createMessage never writes that column.
     */
    val notDelArg = "(delStatus!=2 or delStatus is null)"

    /**
     * Inserts one message row and returns the Long that insert gives back. A null msgChildType is
     * stored as NULL.
     */
    fun createMessage(msg: IMBeanMessage): Long {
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
            "updatetime" to (if (msg.createTime == null || msg.createTime == 0L) {
                // A createTime of null or 0 is treated as missing, so the row is stamped with the
                // current clock. This keeps every row usable by the updatetime-based queries.
                System.currentTimeMillis()
            } else {
                msg.createTime
            })
        )
    }

    /**
     * Does not check for an existing row with the same contactId. updateSevMan handles rows that
     * already exist.
     */
    fun createSevMan(staff: BeanSevStaff): Long {
        return getDB().insert(
            "TABLE_CUSTOMER_SEV_STAFF",
            "contactId" to staff.id,
            "icon" to staff.icon,
            "updatetime" to staff.time,
            "nickName" to staff.name
        )
    }

    /**
     * Matches on contactId and leaves that column unchanged. If no row matches, nothing is
     * written.
     */
    fun updateSevMan(staff: BeanSevStaff) {
        getDB().update(
            "TABLE_CUSTOMER_SEV_STAFF",
            "icon" to staff.icon,
            "updatetime" to staff.time,
            "nickName" to staff.name
        ).whereArgs("contactId==" + staff.id)
            .exec()
    }

    /**
     * Returns null when no row matches. Anko's parseOpt throws if more than one row shares the
     * contactId.
     */
    fun getSevMan(staffId: Long): BeanSevStaff? {

        return getDB().select("TABLE_CUSTOMER_SEV_STAFF")
            .whereArgs("contactId==$staffId")
            .doExec().use {
                it.parseOpt(CustomerSevStaffRowParser())
            }
    }

    /**
     * Returns a backward page of up to 30 non-deleted messages, newest first. With a time of 1000,
     * only rows with updatetime below 1000 are read. A null time returns the latest 30.
     */
    fun getMessage(time: Long?): List<IMBeanMessage> {
        var queryString = notDelArg
        if (time != null) {
            queryString += " and updatetime < $time"
        }
        return getDB().select("im_customer_msg").whereArgs(queryString).limit(30)
            .orderBy("updatetime", SqlOrderDirection.DESC)
            .doExec().use {
                it.parseList(MessageRowParser())
            }
    }

    /**
     * Reads forward with no limit, oldest first. The >= comparison includes the row stamped
     * exactly at time, and a null time returns every non-deleted message.
     */
    fun getMessageByTimeAfter(time: Long?): List<IMBeanMessage> {
        var queryString = notDelArg
        if (time != null) {
            queryString += " and updatetime >= $time"
        }
        return getDB().select("im_customer_msg").whereArgs(queryString)
            .orderBy("updatetime")
            .doExec().use {
                it.parseList(MessageRowParser())
            }
    }

    /**
     * Has no delStatus filter, so a soft-deleted row with the same server id, sender and content
     * type is still returned.
     */
    fun getMessageByServer(
        senderId: Long,
        serverId: Long,
        msgType: IMElemType
    ): IMBeanMessage? {
        return getDB().select("im_customer_msg")
            .whereArgs("serverId=$serverId and contactId=$senderId and contentType=${msgType.type}")
            .limit(1).doExec().use {
                it.parseOpt(MessageRowParser())
            }
    }

    /**
     * Filters by row id but orders by updatetime. The result therefore follows timestamps, not
     * insertion order.
     */
    fun getMessageByDBId(dbId: Long?): List<IMBeanMessage> {
        var queryString = notDelArg
        if (dbId != null) {
            queryString += " and id >= $dbId"
        }
        return getDB().select("im_customer_msg").whereArgs(queryString)
            .orderBy("updatetime", SqlOrderDirection.ASC).doExec().use {
                it.parseList(MessageRowParser())
            }
    }

    /**
     * The contactId argument is compared with chatId. A message counts as an image if its
     * contentType is Image or ImageNew, or its msgChildType is Image.
     */
    fun getMessageImg(contactId: Long): List<IMBeanMessage> {
        var queryString = "chatId = $contactId and (contentType =${IMElemType.Image.type} or contentType =${IMElemType.ImageNew.type} or msgChildType =${IMElemType.Image.type})and " + notDelArg
        return getDB().select("im_customer_msg").whereArgs(queryString)
            .orderBy("updatetime", SqlOrderDirection.ASC).doExec().use {
                it.parseList(MessageRowParser())
            }
    }

    /**
     * Uses the same rules as getMessageImg and also accepts Video content.
     */
    fun getImgAndVideoMsg(contactId: Long): List<IMBeanMessage> {
        var queryString = "chatId = $contactId and (contentType =${IMElemType.Image.type} or contentType =${IMElemType.ImageNew.type} or contentType =${IMElemType.Video.type} or msgChildType =${IMElemType.Image.type})and " + notDelArg
        return getDB().select("im_customer_msg").whereArgs(queryString)
            .orderBy("updatetime", SqlOrderDirection.ASC).doExec().use {
                it.parseList(MessageRowParser())
            }
    }

    /**
     * Returns the row even if it is soft-deleted. getMessageByDbIdAndNoDelete is the variant that
     * hides deleted rows.
     */
    fun getMessageByDbId(dbId: Long): IMBeanMessage? {
        return getDB().select("im_customer_msg").whereArgs("id=$dbId")
            .doExec().use {
                it.parseOpt(MessageRowParser())
            }
    }

    /**
     * Returns null both for a missing id and for a row with delStatus 2.
     */
    fun getMessageByDbIdAndNoDelete(dbId: Long): IMBeanMessage? {
        return getDB().select("im_customer_msg").whereArgs("id=$dbId and $notDelArg")
            .doExec().use {
                it.parseOpt(MessageRowParser())
            }
    }

    /**
     * Because getNewDB() is nullable, the whole chain yields null when it returns null. The query
     * skips officiId, contactId 0 and both CSFirstAuto types. It does not filter out deleted rows.
     */
    fun getLastMsgByCustomer(officiId: Long): IMBeanMessage? {
        return getNewDB()?.select("im_customer_msg")
            ?.whereArgs("contactId != $officiId and contactId != 0 and contentType != ${IMElemType.CSFirstAuto.type} and contentType != ${IMElemType.CSFirstAutoKey.type}")
            ?.limit(1)?.orderBy("updatetime", SqlOrderDirection.DESC)?.doExec()?.use {
                it.parseOpt(MessageRowParser())
            }
    }
    /**
     * Returns the newest non-deleted message. The result is null when the table has none or
     * getNewDB() returns null.
     */
    fun getLastMessage(): IMBeanMessage? {
        return getNewDB()?.select("im_customer_msg")
            ?.whereArgs(notDelArg)
            ?.limit(1)?.orderBy("updatetime", SqlOrderDirection.DESC)?.doExec()?.use {
                it.parseOpt(MessageRowParser())
            }
    }


    /**
     * Picks the newest message that is incoming (self 0), unread (unReadStatus not 0), not System,
     * not deleted, and whose contactId is neither 0 nor 10001.
     */
    fun getLastUnReadMsg(): IMBeanMessage? {
        return getDB().select("im_customer_msg")
            .whereArgs("contentType !=${IMElemType.System.type} and contactId !=0 and contactId !=10001 and self ==0 and unReadStatus !=0 and $notDelArg")
            .orderBy("updatetime", SqlOrderDirection.DESC).limit(1).doExec().use {
                it.parseOpt(MessageRowParser())
            }
    }

    /**
     * Counts by loading every matching row and taking the list size. Soft-deleted rows are counted
     * too.
     */
    fun getUnReadNum(contactId: Long, type: IMConversationType): Int {
        return getDB().select("im_customer_msg").whereArgs("chatId = $contactId and type =${type.type} and unReadStatus !=0").doExec().use {
            it.parseList(MessageRowParser())
        }.size
    }

    /**
     * Counts unread rows across all chats, deleted ones included, by parsing the full result list.
     */
    fun getAllUnReadNum(): Int {
        return getDB().select("im_customer_msg").whereArgs(" unReadStatus !=0").doExec().use {
            it.parseList(MessageRowParser())
        }.size
    }

    /**
     * Both bounds are inclusive. For example, 5 to 8 returns ids 5, 6, 7 and 8 unless one is
     * deleted. The result is ordered by updatetime.
     */
    open fun getMsgByIdScope(dbIdStart: Long, dbIdEnd: Long): List<IMBeanMessage> {
        return getDB().select("im_customer_msg").whereArgs("id >= $dbIdStart and id <= $dbIdEnd and $notDelArg")
            .orderBy("updatetime", SqlOrderDirection.ASC).doExec().use {
                it.parseList(MessageRowParser())
            }
    }

    /**
     * Anko's whereArgs fills the {chatId} and {type} placeholders from the named pairs. Every
     * unread row of that chat is marked read, deleted rows included.
     */
    fun updateMsgUnReadStatus(contactId: Long, type: IMConversationType) {
        getDB().update("im_customer_msg", "unReadStatus" to 0)
            .whereArgs("chatId = {chatId} and type = {type} and unReadStatus !=0", "chatId" to contactId, "type" to type.type)
            .exec()
    }

    /**
     * Exposed to Java as earliestUnreadMsgId. Each read runs a new query through
     * getEarliestUnreadMsg.
     */
    @get:JvmName("earliestUnreadMsgId") val earliestUnreadMsg get() = getEarliestUnreadMsg()

    /**
     * Loads all unread non-deleted rows oldest first and returns the first row's dbId. Returns
     * null when the list is empty.
     */
    fun getEarliestUnreadMsg(): Long? {
        return getDB().select("im_customer_msg").whereArgs("unReadStatus !=0 and $notDelArg")
            .orderBy("updatetime", SqlOrderDirection.ASC).doExec().use {
                it.parseList(MessageRowParser())
            }.let { return if (it.isNotEmpty()) it[0].dbId else null }
    }

    /**
     * Unlike the two-argument overload, this clears only rows of one content type, and only those
     * with unReadStatus 1 or 2. Other non-zero values stay unread.
     */
    fun updateMsgUnReadStatus(contactId: Long, type: IMConversationType, msgType: IMElemType) {
        getDB().update("im_customer_msg", "unReadStatus" to 0)
            .whereArgs("chatId = $contactId and type =${type.type} and (unReadStatus =1 or unReadStatus=2)and contentType =${msgType.type}")
            .exec()
    }

    /**
     * Partial update: only non-null arguments are written to row dbId. At least one must be given,
     * because Android's update rejects empty ContentValues.
     */
    fun updateMsgSendStatus(
        dbId: Long,
        status: SendStatus? = null,
        time: Long? = null,
        msg: String? = null,
        contentType: IMElemType? = null,
        serverId: Long? = null,
        msgChildType: IMElemType? = null,
        extra: String? = null,
        readStatus: Int? = null,
        contactId: Long? = null
    ) {
        val cv = ContentValues()
        if (status != null) cv.put("status", status.status)
        if (time != null) cv.put("updatetime", time)
        if (msg != null) cv.put("content", msg)
        if (serverId != null) cv.put("serverId", serverId)
        if (contentType != null) {
            // Changing a message to System content also sets self to false, which keeps it out of
            // getLastUnReadMsg and similar self-based logic.
            if (contentType == IMElemType.System) {
                cv.put("self", false)
            }
            cv.put("contentType", contentType.type)
        }
        if (extra != null) cv.put("extra", extra)
        if (msgChildType != null) cv.put("msgChildType", msgChildType.type)
        if (readStatus != null) cv.put("unReadStatus", readStatus)
        if (contactId != null) cv.put("contactId", contactId)
        getDB().update("im_customer_msg", cv, "id = $dbId", null)
    }

    /**
     * @param dbId 这里是以数据库id为唯一键
     */
    fun delMsgByDbIdWithFalse(dbId: Long) {
        // The row stays in the table and is still returned by reads without notDelArg, such as
        // getMessageByDbId or getUnReadNum.
        getDB().update("im_customer_msg", "delStatus" to 2)
            .whereArgs("id = $dbId ")
            .exec()
    }

    /**
     * Has no where clause, so every message row is soft-deleted.
     */
    fun clearMsg() {
        getDB().update("im_customer_msg", "delStatus" to 2).exec()
    }


    /**
     * Escapes '/' first, then '%' and '_', so the user's wildcard characters match literally. For
     * example, "50%" becomes the pattern "%50/%%". Escaping '/' afterwards would double the escape
     * characters just added.
     */
    fun searchAllMsgByKey(value: String): List<IMBeanMessage> {
        val like = value.replace("/", "//")
            .replace("%", "/%")
            .replace("_", "/_")
        // Raw content is searched only for Text messages, while content_simple is searched for any
        // type. System messages and deleted rows are excluded.
        val where =
            " ((content like ? escape '/' and contentType=${IMElemType.Text.type}) or content_simple like ? escape '/')and contentType !=${IMElemType.System.type} and $notDelArg"
        // Grouping by chatId yields one row per conversation, with the number of hits in msgCount.
        // The groups are ordered by updatetime descending.
        return getDB().select("im_customer_msg").columns("*", "count(*) as msgCount")
            .whereSimple(where, "%$like%","%$like%")
            .groupBy("chatId")
            .orderBy("updatetime", SqlOrderDirection.DESC)
            .doExec().use {
                it.parseList(MessageRowParser())
            }
    }

    /**
     * Applies the same filter as searchAllMsgByKey, but returns individual messages, paged 30 at a
     * time before time. A null time starts from the newest.
     */
    fun searchMsg(value: String, time: Long?): List<IMBeanMessage> {

        val like = value.replace("/", "//")
            .replace("%", "/%")
            .replace("_", "/_")
        var where =
            "((content like ? escape '/' and contentType=${IMElemType.Text.type}) or content_simple like ? escape '/')and contentType !=${IMElemType.System.type} and $notDelArg"

        if (time != null) {
            where += " and updatetime < $time"
        }

        return getDB().select("im_customer_msg")
            .whereSimple(where, "%$like%", "%$like%")
            .limit(30)
            .orderBy("updatetime", SqlOrderDirection.DESC)
            .doExec().use {
                it.parseList(MessageRowParser())
            }
    }

    /**
     * 获取大于等于给定时间的全部消息
     */
    fun getAllMessageAfterTime(time: Long): List<IMBeanMessage> {
        // Like getMessageByTimeAfter, but time is required, so there is no unfiltered case.
        return getDB().select("im_customer_msg").whereArgs("updatetime >= $time and $notDelArg")
            .orderBy("updatetime", SqlOrderDirection.ASC)
            .doExec().use {
                it.parseList(MessageRowParser())
            }
    }
}
