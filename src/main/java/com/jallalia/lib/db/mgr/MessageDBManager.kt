/*
 * Stores and reads chat messages in the im_message table as IMBeanMessage objects: inserting,
 * paging, searching, counting unread, updating status and payload, and deleting. Queries build
 * their where clauses from ids, enum type codes and times, then map rows with MessageRowParser or
 * small count and existence parsers. Deletion is mostly soft: rows get delStatus 2, and the shared
 * notDelArg clause hides them from most reads, while delMsgByTimeWithTrue later removes such rows
 * physically. Some methods use getDB() directly and others the nullable getNewDB(), where a
 * missing database gives an empty list, null, false or no write. Red-packet and transfer updates
 * first find the message, then rewrite its JSON content through updateMsgSendStatus.
 */
package com.jallalia.lib.db.mgr

import android.content.ContentValues
import android.text.TextUtils
import com.google.gson.Gson
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgRedPacket
import com.jallalia.im.basic.bean.MsgTransfer
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.core.transaction
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.CountRowParser
import com.jallalia.lib.db.parser.ISExistRowParser
import com.jallalia.lib.db.parser.MessageRowParser
import com.jallalia.lib.db.parser.MessageTimeRowParse
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.JsonUtils
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.parseList

/**
 * Extends BaseDBManager, which supplies getDB() and getNewDB(); calls on getNewDB() use safe calls
 * because it can return null, while getDB() results are used directly.
 */
class MessageDBManager : BaseDBManager() {
    fun createMsgHistory() {
    }

    /**
     * Shared filter for most reads: a row whose delStatus has any value counts as deleted, and the
     * soft-delete methods below set it to 2. Methods that leave it out, such as getLastMessageWith
     * or getMessageByServerId, can return soft-deleted rows.
     */
    val notDelArg = "( delStatus is null)"
    /**
     * Returns 0 when getNewDB() yields no database, otherwise the value insert returns. Enum
     * fields are stored by their numeric type or status codes, and msgChildType may be stored as
     * null.
     */
    fun createMsg(msg: IMBeanMessage): Long {
        val db = getNewDB()
        var id: Long = 0
        if (db != null) {
            // updatetime falls back to the current clock in milliseconds when createTime is 0 or
            // null, so every row gets the sort key the queries below order and window by.
            id = db.insert(
                "im_message",
                "contactId" to msg.contactId,
                "serverId" to msg.serverId,
                "chatId" to msg.chatId,
                "contentType" to msg.contentType.type,
                "type" to msg.type.type,
                "status" to msg.sendStatus.status,
                "unReadStatus" to msg.readStatus,
                "readStatusMark" to msg.msgReadStatusMark,
                "self" to msg.isSelf,
                "content" to msg.msg,
                "content_simple" to msg.msgSimple,
                "msgChildType" to msg.msgChildType?.type,
                "extra" to msg.extra,
                "destroy" to msg.destroy,
                "look_Time" to msg.lookTime,
                "bubble_id" to msg.bubbleId,
                "read_count" to msg.readCount,
                "total_read_count" to msg.totalUserCount,
                "updatetime" to if (msg.createTime == 0L || msg.createTime == null) System.currentTimeMillis() else msg.createTime
            )
        }
        return id
    }


    /**
     * 根据ID 获取聊天列表
     * @param time 最后一条消息的时间
     */
    fun getMessage(
        contactId: Long,
        type: IMConversationType,
        time: Long?,
        senderId: Long? = null
    ): List<IMBeanMessage> = getDB().select("im_message").whereArgs(
        "chatId = $contactId and " +
                "type =${type.type} and $notDelArg"
                + (if (time != null) " and updatetime < $time" else "")
                + (if (senderId != null) " and contactId = $senderId" else "")
    )
        .limit(30)
        .orderBy("updatetime", SqlOrderDirection.DESC).parseList(MessageRowParser())


    //获取所有发送成功的消息
    fun getMessageAll(): List<IMBeanMessage> = getDB().select("im_message")
        .whereArgs(
            " status =${SendStatus.sendSuss.status} and $notDelArg"
        )
        .orderBy("updatetime", SqlOrderDirection.ASC).parseList(MessageRowParser())

    /**
     * 获取所有待发送的消息
     */
    fun getMessageWithSendIng(): List<IMBeanMessage> {
        // In progress means any of four send states: sending, uploading, compressing or resending.
        // Rows come back oldest first by updatetime.
        return getDB().select("im_message")
            .whereArgs(
                "( status =${SendStatus.sendIng.status} or " +
                        "status =${SendStatus.sendUpLoadIng.status}" +
                        "  or status =${SendStatus.sendCompression.status}" +
                        "  or status =${SendStatus.sendReIng.status}) and $notDelArg"
            )
            .orderBy("updatetime", SqlOrderDirection.ASC).parseList(
                MessageRowParser()
            )
    }

    /**
     * 包含撤回了
     */
    fun getMsgByIds(dbids: MutableList<Long>): List<IMBeanMessage> {
        // The id list becomes a SQL list through Kotlin's list formatting: [3, 5] prints as "[3,
        // 5]" and turns into "(3, 5)". No delStatus filter is applied, so withdrawn or deleted
        // messages are returned too; only System-type rows are left out.
        return getDB().select("im_message")
            .whereArgs(
                "id in ${
                    dbids.toString().replace("[", "(").replace("]", ")")
                }" +
                        "and type != ${IMElemType.System.type}"
            ).parseList(
                MessageRowParser()
            )
    }

    /**
     * 消息是否存在，如果删除了，也不存在
     */
    fun getMsgIsExist(dbId: Long): Boolean {
        // parseOpt yields null when no row matches, so a soft-deleted message is reported as
        // missing.
        val imBeanMessage = getDB().select("im_message")
            .whereArgs("id = $dbId and $notDelArg").parseOpt(
                MessageRowParser()
            )
        return imBeanMessage != null
    }

    //根据DBID获取消息列表  传dbId的为往新的消息加载  传senderId为了搜索群单个用户消息查询
    fun getMessageByDBId(
        contactId: Long,
        type: IMConversationType,
        dbId: Long?,
        senderId: Long? = null
    ): List<IMBeanMessage> {
        // Base filter for one conversation; the optional clauses below are appended only for
        // non-null arguments.
        var arg = "chatId = $contactId and " +
                "type =${type.type} and $notDelArg"
        if (dbId != null) {
            // Inclusive lower bound: the row with this dbId is returned along with every later id,
            // with no row limit.
            arg += " and id >= $dbId"
        }
        if (senderId != null) {
            // contactId holds the sender here, which narrows a group chat to one member's
            // messages.
            arg += " and contactId = $senderId"
        }
        // Oldest first by updatetime; an empty list when getNewDB() gives no database.
        return getNewDB()?.select("im_message")?.whereArgs(arg)
            ?.orderBy("updatetime", SqlOrderDirection.ASC)
            ?.parseList(MessageRowParser()) ?: emptyList()
    }

    //根据time获取消息列表
    fun getMessageBySearchTimeAsc(
        contactId: Long,
        type: IMConversationType,
        time: Long?
    ): List<IMBeanMessage> = getDB().select("im_message").whereArgs(
        "chatId = $contactId and " +
                "type =${type.type} and $notDelArg"
                + if (time != null) " and updatetime >= $time" else ""
    ).orderBy("updatetime", SqlOrderDirection.ASC).parseList(MessageRowParser())


    /*
     * 获取指定时间区间的消息记录
     * @param start 区间开始
     * @param end 区间结束
     */
    fun getMsgByTimeScope(
        contactId: Long,
        type: IMConversationType,
        start: Long,
        end: Long
    ): List<IMBeanMessage> = getDB().select("im_message").whereArgs(
        "chatId = $contactId and " +
                "type =${type.type} and updatetime >= $start and updatetime < $end and $notDelArg"
    ).orderBy("updatetime", SqlOrderDirection.ASC).parseList(MessageRowParser())


    /**
     * 获取指定人未读消息中的@消息
     */
    fun getAtMsgInUnreadMsg(contactId: Long, type: IMConversationType): List<IMBeanMessage> {
        // Only unReadStatus 2 is taken, the value the method doc ties to @ messages; the unread
        // counts elsewhere accept any non-zero value.
        return getDB().select("im_message").whereArgs(
            "chatId = $contactId and " +
                    "type =${type.type} and unReadStatus ==2 and $notDelArg"
        ).orderBy("updatetime", SqlOrderDirection.ASC).parseList(MessageRowParser())
    }

    //搜索聊天室所有图片消息
    fun getMessageImg(contactId: Long, type: IMConversationType): List<IMBeanMessage> {
        // Matches images by content type or by child type, skips rows with a non-zero destroy
        // value, and excludes soft-deleted rows.
        val sql =
            "chatId = $contactId and type = ${type.type} " +
                    "and (contentType =${IMElemType.Image.type}" +
                    " or contentType =${IMElemType.ImageNew.type}" +
                    " or msgChildType =${IMElemType.Image.type}" +
                    ") and (destroy = 0 or destroy is null) and $notDelArg"
        // No limit: the chat's whole image history is loaded oldest first, or an empty list
        // without a database.
        return getNewDB()?.select("im_message")?.whereArgs(sql)
            ?.orderBy("updatetime", SqlOrderDirection.ASC)
            ?.parseList(MessageRowParser()) ?: emptyList()
    }

    /**
     * 搜索指定时间的图片消息
     * @param time 开始搜索的时间
     * @param asc 是否为升序（true：updatetime < time，false：updatetime > time）
     * @param size 查询条数
     */
    fun getMessageImg(
        contactId: Long,
        type: IMConversationType,
        time: Long,
        asc: Boolean,
        size: Int
    ): List<IMBeanMessage> {

        // asc picks both the side of time and the sort. When asc is true, rows older than time
        // come newest first, so the limit keeps the ones closest to time; when it is false, newer
        // rows come oldest first. E.g. time 1000, size 2, rows at 700, 800 and 900: asc true
        // returns 900 then 800.
        val sql =
            "chatId = $contactId and type = ${type.type} " +
                    "and (contentType =${IMElemType.Image.type}" +
                    " or contentType =${IMElemType.ImageNew.type}" +
                    " or msgChildType =${IMElemType.Image.type}" +
                    ") and (destroy = 0 or destroy is null) " +
                    "and  ${if (asc) "updatetime < $time " else "updatetime > $time "}" +
                    "and $notDelArg"
        return getDB().select("im_message").whereArgs(sql)
            .orderBy("updatetime", if (asc) SqlOrderDirection.DESC else SqlOrderDirection.ASC)
            .limit(size)
            .parseList(MessageRowParser())
    }

    /**
     * Like the timed getMessageImg but for ImageNew and Video content or child types, with an
     * optional sender filter and no destroy filter.
     */
    fun getMessageMedia(
        contactId: Long,
        type: IMConversationType,
        time: Long,
        asc: Boolean,
        size: Int,
        senderId: Long? = null
    ): List<IMBeanMessage> {
        val buffer = StringBuffer()
        // append returns the same StringBuffer, so the apply block's buffer.append lands between
        // the type filter and the time clause. With senderId 9, asc true and time 500, the clause
        // ends roughly ") and contactId = 9 and updatetime < 500 and ( delStatus is null)".
        val sql =
            buffer.append("chatId = $contactId and type = ${type.type} " +
                    "and (contentType =${IMElemType.ImageNew.type}" +
                    " or contentType =${IMElemType.Video.type}" +
                    " or msgChildType =${IMElemType.ImageNew.type}" +
                    " or msgChildType =${IMElemType.Video.type}" +
                    ") ").apply {
                if (senderId != null)
                    buffer.append(" and contactId = $senderId")
            }.append(
                StringBuilder()
                    .append(" and  ")
                    .append(if (asc) "updatetime < $time " else "updatetime > $time ")
                    .toString()
            )
                .append(" and $notDelArg")
        // Follows the same direction rule as getMessageImg; toString() turns the buffer into the
        // where clause.
        return getNewDB()?.select("im_message")?.whereArgs(sql.toString())
            ?.orderBy("updatetime", if (asc) SqlOrderDirection.DESC else SqlOrderDirection.ASC)
            ?.limit(size)
            ?.parseList(MessageRowParser()) ?: emptyList()
    }

    //获取指定时间段内发送成功的图片与视频消息
    fun getMessageForDuration(
        contactId: Long,
        startTime: Long,
        endTime: Long
    ): List<IMBeanMessage> {
        // Half-open window [startTime, endTime) over successfully sent image and video rows,
        // matched by content or child type; rows with a destroy value are not excluded here.
        val buffer = StringBuffer()
            .append("chatId = $contactId ")
            .append("and status = ${SendStatus.sendSuss.status} ")
            .append("and (contentType =${IMElemType.Image.type} ")
            .append("or contentType =${IMElemType.ImageNew.type} ")
            .append("or contentType =${IMElemType.Video.type} ")
            .append("or msgChildType =${IMElemType.Image.type} ")
            .append("or msgChildType =${IMElemType.ImageNew.type} ")
            .append("or msgChildType =${IMElemType.Video.type}) ")
            .append("and updatetime < $endTime ")
            .append("and updatetime >= $startTime ")
            .append("and $notDelArg")
        return getDB().select("im_message")
            .whereArgs(buffer.toString())
            .orderBy("updatetime", SqlOrderDirection.ASC)
            .parseList(MessageRowParser())
    }

    //查询指定聊天室所有图片与视频消息
    fun getImgAndVideoMsg(contactId: Long): List<IMBeanMessage> {
        // Differs from getMessageForDuration: Video is matched only as contentType, not as
        // msgChildType, rows with a non-zero destroy are skipped, and there is no time window.
        // Results come newest first.
        val sql = "chatId = $contactId and status = ${SendStatus.sendSuss.status} " +
                "and (contentType =${IMElemType.Image.type}" +
                " or contentType =${IMElemType.ImageNew.type}" +
                " or contentType =${IMElemType.Video.type}" +
                " or msgChildType =${IMElemType.Image.type}" +
                ")and (destroy == 0 or destroy is null)and $notDelArg"
        return getDB().select("im_message")
            .whereArgs(sql)
            .orderBy("updatetime", SqlOrderDirection.DESC)
            .parseList(MessageRowParser())
    }


    //获取最后一条他人发送成功的消息
    fun getLastMessage(): IMBeanMessage? = getNewDB()?.select("im_message")
        ?.whereArgs(
            "contactId !=${UserInfoUtils.getInstance().userId} and status =${SendStatus.sendSuss.status} "
        )
        ?.orderBy("updatetime", SqlOrderDirection.DESC)?.limit(1)
        ?.parseOpt(
            MessageRowParser()
        )


    //根据ID 获取聊天的最后一条消息
    fun getLastMessage(contactId: Long, type: IMConversationType): IMBeanMessage? = getNewDB()?.select("im_message")
        ?.whereArgs(
            "chatId = $contactId and " +
                    "type =${type.type} and $notDelArg"
        )
        ?.orderBy("updatetime", SqlOrderDirection.DESC)?.limit(1)?.parseOpt(
            MessageRowParser()
        )

    /**
     * 根据ID 获取聊天的最后一条发送成功的消息
     */
    fun getLastMessageWith(contactId: Long, type: IMConversationType): IMBeanMessage? =
        getNewDB()?.select("im_message")
            ?.whereArgs(
                "chatId = $contactId and " +
                        "type =${type.type} and status =${SendStatus.sendSuss.status}"
            )?.orderBy("updatetime", SqlOrderDirection.DESC)?.limit(1)?.parseOpt(
                MessageRowParser()
            )

    /**
     * 根据ID 获取聊天列表的最后一条消息，排除当前用户发送的
     */
    fun getLastMessageExcludingSelf(contactId: Long, type: IMConversationType): IMBeanMessage? =
        getNewDB()?.select("im_message")
            ?.whereArgs(
                "chatId = $contactId and " +
                        "type =${type.type} and contactId != ${UserInfoUtils.getInstance().userId}" +
                        " and status =${SendStatus.sendSuss.status}"
            )?.orderBy("updatetime", SqlOrderDirection.DESC)?.limit(1)?.parseOpt(
                MessageRowParser()
            )

    //获取指定类型的消息
    fun getMessageByIdAndType(
        chatId: Long,
        type: IMConversationType,
        contentType: IMElemType
    ): List<IMBeanMessage> {
        // No delStatus filter, so soft-deleted rows of the given content type are included; no
        // order is set.
        return getDB().select("im_message").whereArgs("chatId=$chatId and type =${type.type} and contentType=${contentType.type}")
            .parseList(
                MessageRowParser()
            )

    }

    /**
     * @GetMessageByDbId
     * @Description: 获取指定ID的消息
     * 移除,此取所有消息的,包含了假删的
     */
    @Deprecated(message = "移除,此取所有消息的,包含了假删的")
    fun getMessageByDbId(dbId: Long): IMBeanMessage? {
        // Matches on id alone, so a soft-deleted row is still returned; getMessageByDbIdWithDel
        // below adds the delStatus filter.
        return getNewDB()?.select("im_message")?.whereArgs(
            "id=$dbId"
        )?.parseOpt(MessageRowParser())
    }

    /**
     * @GetMessageByDbId
     * @Description: 获取指定ID的消息-排除假删的
     */
    fun getMessageByDbIdWithDel(dbId: Long): IMBeanMessage? {
        // Null when the row is soft-deleted or missing, or when getNewDB() has no database.
        return getNewDB()?.select("im_message")?.whereArgs(
            "id=$dbId and $notDelArg"
        )?.parseOpt(MessageRowParser())
    }

    /**
     * @GetMessageByServer
     * @Description: 根据id和消息类型 serverID 获取指定消息,这个地方不足需要对其他情况进行扩展
     */
    fun getMessageByServer(
        chatId: Long,
        type: IMConversationType,
        serverId: Long,
        msgType: IMElemType? = null,
        extra: String? = null,
        senderId: Long? = null
    ): IMBeanMessage? {
        // Chat, conversation type and server id are always required; sender and content type
        // narrow the match only when given. No delStatus filter is applied.
        var sql = "chatId=$chatId and type =${type.type} and serverId=$serverId"
        if (senderId != null) {
            sql += " and contactId=$senderId"
        }
        if (msgType != null) {
            sql += " and contentType=${msgType.type}"
        }
        val args = mutableListOf<Pair<String, Any>>()
        if (extra != null) {
            // extra is a free string, so it goes through the {extra} named placeholder, filled
            // from the pair added to args, instead of being spliced in like the numeric values.
            sql += " and extra = {extra}"
            args.add("extra" to extra)
        }
        // limit(1) keeps parseOpt to at most one row; it returns null when nothing matches.
        return getNewDB()?.select("im_message")?.whereArgs(sql, *args.toTypedArray())?.limit(1)?.parseOpt(
            MessageRowParser()
        )
    }

    //根据id serverID 获取指定消息
    fun getMessageByServerId(serverId: Long): IMBeanMessage? {
        // Looks only at serverId across every chat and includes soft-deleted rows; one matching
        // row is returned.
        return getNewDB()?.select("im_message")?.whereArgs("serverId=$serverId")
            ?.limit(1)?.parseOpt(
                MessageRowParser()
            )
    }

    //根据id和消息类型 serverID 获取指定消息
    fun getMessageByServerIdWithTrue(
        chatId: Long,
        type: IMConversationType,
        serverId: Long
    ): IMBeanMessage? {
        // Unlike getMessageByServer, this excludes soft-deleted rows.
        return getDB().select("im_message")
            .whereArgs(
                "chatId=$chatId and type =${type.type} and serverId=$serverId and $notDelArg"
            ).limit(1)
            .parseOpt(MessageRowParser())
    }

    //根据ID获取指定聊天室最后一条未读消息记录
    fun getLastUnReadByChatId(chatId: Long, type: IMConversationType): IMBeanMessage? {
        // Any non-zero unReadStatus counts as unread, so 1 and 2 both qualify; a NULL status does
        // not, because NULL != 0 is not true in SQL.
        return getDB().select("im_message").whereArgs(
            "chatId = $chatId and type =${type.type} and unReadStatus !=0 and $notDelArg"
        ).orderBy("updatetime", SqlOrderDirection.DESC).limit(1).parseOpt(
            MessageRowParser()
        )
    }

    //获取未读消息总数
    fun getUnReadNum(contactId: Long, type: IMConversationType): Int {
        // Counts in SQL with count(*) instead of loading rows; CountRowParser maps the single
        // m_num column, and a null result is treated as 0.
        val num = getDB().rawQuery(
            "select count(*) as m_num from im_message where chatId = $contactId and " +
                    "type =${type.type} and unReadStatus !=0 and $notDelArg", null
        ).parseOpt(CountRowParser())
        val n = num ?: 0
        Mloger.e("$contactId-----获取未读消息数总数------------------------$n")
        return n
    }

    /**
     * 获取指定群聊中@自己的未读消息数
     */
    fun getUnReadAtNum(contactId: Long, type: IMConversationType): Int {
        // Same counting as getUnReadNum, but only for unReadStatus 2.
        val num = getDB().rawQuery(
            "select count(*) as m_num from im_message where chatId = $contactId and " +
                    "type =${type.type} and unReadStatus ==2 and $notDelArg", null
        ).parseOpt(CountRowParser())
        val n = num ?: 0
        Mloger.e("$contactId-----获取@未读消息数总数------------------------$n")
        return n
    }


    /**
     * 获取所有未读消息总数
     */
    fun getAllUnReadNum(): Int {
        // Counts across every chat by loading each unread, non-deleted row through
        // MessageRowParser and taking the list size, not by count(*).
        val list =
            getDB().select("im_message")
                .whereArgs(" unReadStatus !=0 and $notDelArg")
                .parseList(MessageRowParser())
        return list.size
    }


    //获取指定时间段后所有消息记录
    fun getMsgAfterTime(id: Long, type: IMConversationType, after: Long): List<IMBeanMessage> {
        // Inclusive lower bound on updatetime; orderBy is given no direction, so the builder's
        // default applies.
        return getDB().select("im_message").whereArgs(
            "chatId = $id and " +
                    "type =${type.type} and updatetime >=$after and $notDelArg"
        ).orderBy("updatetime")
            .parseList(MessageRowParser())
    }


    //获取最早的一条未读消息
    fun getEarliestUnreadMsg(
        contactId: Long,
        type: IMConversationType
    ): IMBeanMessage? {
        // Unread means an unReadStatus other than 0; sorting ascending and keeping one row gives
        // the oldest.
        val sql = "chatId = $contactId and " +
                "type =${type.type} and unReadStatus !=0 and $notDelArg"
        // parseList plus firstOrNull yields null for no match or no database.
        return getNewDB()?.select("im_message")?.whereArgs(sql)
            ?.orderBy("updatetime", SqlOrderDirection.ASC)
            ?.limit(1)?.parseList(MessageRowParser())?.firstOrNull()
    }

    /**
     * 获取最早的一条未读消息，排除当前用户发送的
     */
    fun getEarliestUnreadMsgExcludingSelf(
        contactId: Long,
        type: IMConversationType
    ): IMBeanMessage? {
        // Same as getEarliestUnreadMsg, but skips rows whose contactId is the logged-in user's id.
        val sql = "chatId = $contactId and " +
                "type =${type.type} and unReadStatus !=0 " +
                "and contactId !=${UserInfoUtils.getInstance().userId} and $notDelArg"
        return getNewDB()?.select("im_message")?.whereArgs(sql)
            ?.orderBy("updatetime", SqlOrderDirection.ASC)
            ?.limit(1)?.parseList(MessageRowParser())?.firstOrNull()
    }


    //获取所有未读消息记录
    fun getAllUnreadMsg(id: Long, type: IMConversationType): List<IMBeanMessage> {
        // No delStatus filter here, so soft-deleted unread rows are included; newest first.
        val sql = "chatId = $id and type =${type.type} and unReadStatus !=0"
        return getDB().select("im_message").whereArgs(sql)
            .orderBy("updatetime", SqlOrderDirection.DESC)
            .parseList(MessageRowParser())
    }


    //更新本地消息指定为已读
    fun updateMsgUnReadStatus(contactId: Long, type: IMConversationType) {
        // Clears both unread markers, 1 and 2, for the whole conversation; rows with a NULL
        // unReadStatus are left alone. Nothing happens when getNewDB() has no database.
        getNewDB()?.update(
            "im_message",
            "unReadStatus" to 0
        )?.whereArgs(
            "chatId = $contactId and " +
                    "type =${type.type} and (unReadStatus =1 or unReadStatus=2)"
        )?.exec()
    }


    /**
     * 更新所有指定类型的消息为已读
     */
    fun updateMsgUnReadStatus(contactId: Long, type: IMConversationType, msgType: IMElemType) {
        // Same as the two-argument overload but limited to one content type, and run through
        // getDB().
        getDB().update(
            "im_message",
            "unReadStatus" to 0
        ).whereArgs(
            "chatId = $contactId and " +
                    "type =${type.type} and (unReadStatus =1 or "
                    + "unReadStatus=2)and contentType =${msgType.type}"
        ).exec()
    }

    //更新指定消息的状态
    fun updateMsgSendStatus(
        dbId: Long,
        status: SendStatus? = null,
        time: Long? = null,
        msg: String? = null,
        contentType: IMElemType? = null,
        serverId: Long? = null,
        msgChildType: IMElemType? = null,
        extra: String? = null,
        clearTime: Long? = null,
        lookTime: Long? = null,
        msgSimple: String? = null,
        readStatus: Int? = null,
        readStatusMark: Int? = null,
        contactId: Long? = null
    ) {
        // Partial update: each non-null argument writes its column and null arguments leave theirs
        // untouched. E.g. updateMsgSendStatus(dbId = 4, status = SendStatus.sendSuss) writes only
        // status on row 4.
        val contentValues = ContentValues()
        status?.let { contentValues.put("status", it.status) }
        // time is stored in updatetime, the column every query sorts and windows by, so it moves
        // the message in list order.
        time?.let { contentValues.put("updatetime", it) }
        msg?.let { contentValues.put("content", it) }
        serverId?.let { contentValues.put("serverId", it) }
        contentType?.let {
            // A message turned into a System message is also marked as not sent by self.
            if (it == IMElemType.System) {
                contentValues.put("self", false)
            }
            contentValues.put("contentType", it.type)
        }
        extra?.let { contentValues.put("extra", it) }
        msgChildType?.let { contentValues.put("msgChildType", it.type) }
        // clearTime goes into the destroy column read by the burn-after-reading deletion below.
        clearTime?.let { contentValues.put("destroy", it) }
        lookTime?.let { contentValues.put("look_Time", it) }
        msgSimple?.let { contentValues.put("content_simple", it) }
        readStatus?.let { contentValues.put("unReadStatus", it) }
        readStatusMark?.let { contentValues.put("readStatusMark", it) }
        contactId?.let { contentValues.put("contactId", it) }
        // Matches by local id only, whatever its delStatus; nothing is written when getNewDB() has
        // no database.
        getNewDB()?.update("im_message", contentValues, "id = $dbId", null)
    }


    //跟新消息 根据服务器返回ID
    fun updateMsgInfoByServerId(
        chatId: Long,
        type: IMConversationType,
        serverId: Long,
        sendStatus: SendStatus? = null
    ) {
        // Only status can be set; when sendStatus is null, the ContentValues passed on is empty.
        val contentValues = ContentValues()
        sendStatus?.let { contentValues.put("status", it.status) }
        // Matches every row in the conversation with that serverId, soft-deleted ones included.
        getDB().update(
            "im_message",
            contentValues,
            "chatId = $chatId and type=${type.type} and serverId =$serverId",
            null
        )
    }


    //更新本地消息指定为已读
    fun updateMsgReadStatus(contactId: Long, type: IMConversationType, msg: String) {
        // Clears only unReadStatus 1, leaving value 2 set, for rows whose content contains msg;
        // the pattern %msg% is bound through the {msg} placeholder.
        getDB().update(
            "im_message",
            "unReadStatus" to 0
        ).whereArgs(
            "chatId = $contactId and " +
                    "type =${type.type} and unReadStatus =1 and content like {msg}",
            "msg" to "%$msg%"
        ).exec()
    }


    //获取指定红包消息
    fun getRedMsg(
        chatId: Long,
        orderNo: String
    ): List<IMBeanMessage> {
        // Limited to single chats and four red-packet content types, matched by the no field
        // inside the JSON content through SQLite's json_extract rather than by serverId;
        // soft-deleted rows are not excluded.
        return getDB().select("im_message")
            .whereArgs(
                " chatId=$chatId and type=${IMConversationType.Single.type} " +
                        "and (contentType =${IMElemType.YunRed.type}" +
                        " or contentType =${IMElemType.CoinsRed.type}" +
                        " or contentType =${IMElemType.JrWalletRed.type}" +
                        " or contentType =${IMElemType.CoinsRedNew.type})" +
                        " and json_extract(content,'$.no') = {orderNo} ",
                "orderNo" to orderNo
            ).parseList(MessageRowParser())
    }


    /**
     * @UpdateRedCoinMsgStatus
     * @Description: 修改本地消息的状态
     */
    fun updateRedCoinMsgStatus(orderNo: String, chatId: Long, status: Int, type: Int): Long {
        Mloger.d(
            "updateRedCoinMsgStatus:orderNo:${orderNo} chatID:$chatId type:$type status:$status"
        )
        // Looks up CoinsRedNew rows whose serverId equals orderNo; getRedCoinMsg limits to one
        // row, so the list holds zero or one message.
        val redCoinMsg = getRedCoinMsg(chatId, type, orderNo)
        redCoinMsg.forEach { Mloger.d("查询需要更新的红包消息$it") }
        // Goes on only with exactly one candidate; otherwise 0 is returned.
        if (redCoinMsg.isNotEmpty() && redCoinMsg.size <= 1) {
            val imBeanMessage = redCoinMsg[0]
            var detailData: MsgRedPacket? = null
            // Content is parsed as MsgRedPacket JSON; empty content or a parse failure leaves
            // detailData null.
            if (!TextUtils.isEmpty(imBeanMessage.msg)) {
                try {
                    val gson = Gson()
                    detailData = gson.fromJson(imBeanMessage.msg, MsgRedPacket::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Returns 0 when the stored status already equals the new one. E.g. stored 1 and new 1
            // returns 0; stored 1 and new 2 rewrites the content and returns the row's dbId.
            if (detailData?.status == status) {
                return 0
            }
            if (detailData != null) {
                detailData.status = status
                // Re-serializes the whole packet into content through updateMsgSendStatus, which
                // here writes only the content column.
                updateMsgSendStatus(dbId = imBeanMessage.dbId, msg = JsonUtils.getJsonStr(detailData))
            }
            // Also reached when content could not be parsed; then the dbId is returned with no
            // write.
            return imBeanMessage.dbId
        }
        return 0
    }

    /**
     * @GetRedCoinMsg
     * @Description: 获取需要更新的红包消息状态
     */
    fun getRedCoinMsg(chatId: Long, type: Int, orderNo: String): List<IMBeanMessage> {
        // A blank order number returns an empty list without querying.
        if (orderNo.isBlank()) {
            return emptyList()
        }
        // Matches CoinsRedNew rows by serverId through the {orderNo} placeholder; type is compared
        // with the conversation type column. Soft-deleted rows are included.
        return getNewDB()?.select("im_message")?.whereArgs(
            " contentType =${IMElemType.CoinsRedNew.type} " +
                    "and chatId=$chatId and type=$type " +
                    "and serverId={orderNo}",
            "orderNo" to orderNo
        )?.limit(1)?.parseList(MessageRowParser()) ?: emptyList()
    }

    /**
     * @GetRedMsgData
     * @Description: 可用的红包
     */
    fun getRedMsgData(chatId: Long, msgType: Int, type: Int, orderNo: String): List<IMBeanMessage> {
        // Same lookup as getRedCoinMsg with the content type passed in: msgType is compared with
        // the conversation type column and type with contentType.
        if (orderNo.isBlank()) {
            return emptyList()
        }
        return getNewDB()?.select("im_message")?.whereArgs(
            " contentType =${type} " +
                    "and chatId=$chatId and type=$msgType " +
                    "and serverId={orderNo}",
            "orderNo" to orderNo
        )?.limit(1)?.parseList(MessageRowParser()) ?: emptyList()
    }

    /**
     * 查询是是否已经有了指定的红包
     */
    fun isRedDataExist(chatId: Long, msgType: Int, type: Int, orderNo: String): Boolean {
        // Same filters as getRedMsgData, with msgType and type in the same roles, but only the
        // constant 1 is selected, so no message is mapped.
        if (orderNo.isBlank()) {
            return false
        }
        // ISExistRowParser maps the selected row; no row, or no database, yields false.
        return getNewDB()?.select("im_message")?.column("1")
            ?.whereArgs(
                " contentType =${type} " +
                        "and chatId=$chatId and type=$msgType " +
                        "and serverId={orderNo}",
                "orderNo" to orderNo
            )?.limit(1)?.parseOpt(ISExistRowParser()) ?: false
    }


    //更新普通转账消息
    fun updateTransferMsgStatus(orderNo: String, chatId: Long, status: Int): Long {
        // Unlike updateRedCoinMsgStatus, content is rewritten even when its status already
        // matches, and more than one matching transfer returns 0 with no change.
        val transferMsg = getTransferMsg(chatId, orderNo)
        if (transferMsg.isNotEmpty() && transferMsg!!.size <= 1) {
            val imBeanMessage = transferMsg!![0]
            var detailData: MsgTransfer? = null
            // Content is parsed as MsgTransfer; a failure is printed and leaves detailData null,
            // in which case the dbId is still returned with no write.
            if (!TextUtils.isEmpty(imBeanMessage.msg)) {
                try {
                    val gson = Gson()
                    detailData = gson.fromJson(imBeanMessage.msg, MsgTransfer::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (detailData != null) {
                detailData.status = status
                updateMsgSendStatus(dbId = imBeanMessage.dbId, msg = JsonUtils.getJsonStr(detailData))
            }
            return imBeanMessage.dbId
        }
        return 0
    }


    //获取普通转账消息
    fun getTransferMsg(
        chatId: Long,
        orderNo: String
    ): List<IMBeanMessage> {
        // Single chats only, three transfer content types, serverId bound to orderNo, soft-deleted
        // rows excluded; no limit, so several rows can come back.
        return getDB().select("im_message")
            .whereArgs(
                " chatId=$chatId and type=${IMConversationType.Single.type} and " +
                        "(contentType =${IMElemType.Transfer.type} or contentType =${IMElemType.TransferNew.type} " +
                        " or contentType =${IMElemType.JrWalletTransfer.type}) " +
                        "and serverId = {orderNo} and $notDelArg",
                "orderNo" to orderNo
            ).parseList(MessageRowParser())
    }


    /**
     *  获取群申请加入成功，管理员未确定消息
     *  有extra证明操作成功了
     */
    fun getGroupAuthUnConfirmMsg(
        groupId: Long,
        senderId: Long,
        type: Int
    ): List<IMBeanMessage> {
        // The content filter is a LIKE over the JSON text for the literal "sysType":N. A NULL or
        // empty extra is taken as not yet handled, per the method doc; the sender is matched
        // through contactId within one group.
        return getDB().select("im_message")
            .whereArgs(
                "contentType=${IMElemType.System.type} and (extra is null or extra='')" +
                        "and contactId=$senderId and chatId=$groupId and type=${IMConversationType.Group.type} " +
                        "and content like '%\"sysType\":$type%' and $notDelArg"
            ).parseList(MessageRowParser())
    }


    /**
     * @GetSingleTimerClearUnConfirmMsg
     * @Description: 获取单聊未处理的消息
     */
    fun getSingleTimerClearUnConfirmMsg(
        chatId: Long,
        type: Int
    ): List<IMBeanMessage> {
        // Same approach as getGroupAuthUnConfirmMsg, for a single chat and without a sender
        // filter.
        val sql =
            "contentType=${IMElemType.System.type} and (extra is null or extra='') " +
                    "and chatId=$chatId and type=${IMConversationType.Single.type} " +
                    "and content like '%\"sysType\":$type%' and $notDelArg"
        return getNewDB()?.select("im_message")?.whereArgs(sql)?.parseList(MessageRowParser())
            ?: emptyList()
    }


    /**
     * @Description: 根据条件搜索消息,可以单人,也可以不选择
     *  content_simple   适配了转发消息的搜索,content适配文本
     */
    fun searchMsg(
        chatId: Long,
        type: IMConversationType,
        value: String,
        time: Long?,
        senderId: Long? = null
    ): List<IMBeanMessage> {
        // Escapes LIKE wildcards with '/' as the escape character; '/' is doubled first, so the
        // escapes added next are not escaped again. E.g. 50%_off becomes 50/%/_off and is searched
        // as %50/%/_off%.
        val searchValue = value.replace("/","//").replace("%","/%").replace("_", "/_");
        // Text rows are matched on content and any row on content_simple, and System rows are
        // skipped. The two ? placeholders are bound in order to the same pattern.
        var sql =
            "chatId = $chatId and type =${type.type} and " +
                    "((content like ? escape '/' and contentType=${IMElemType.Text.type}) " +
                    "or content_simple like ? escape '/')" +
                    "and contentType !=${IMElemType.System.type} and $notDelArg"
        // With time set, only rows strictly older than time are returned.
        if (time != null) {
            sql += " and updatetime < $time"
        }
        if (senderId != null) {
            sql += " and contactId = $senderId"
        }
        // At most 30 rows, newest first; an empty list without a database.
        return getNewDB()?.select("im_message")?.whereSimple(sql, "%$searchValue%", "%$searchValue%")?.limit(30)?.orderBy("updatetime", SqlOrderDirection.DESC)?.parseList(MessageRowParser()) ?: emptyList()
    }

    /**
     * 全局搜索聊天中包含关键词的记录
     */
    fun searchAllMsgByKey(
        value: String,
        excludeChatId:LongArray? = null
    ): List<IMBeanMessage> {
        val searchValue = value.replace("/","//").replace("%","/%").replace("_", "/_");
        // Same escaping and matching as searchMsg. Chat ids to skip are joined into a literal NOT
        // IN list, e.g. [4, 9] gives chatId not in (4,9); a null or empty array adds nothing.
        val sql =
              (" ((content like ? escape '/' and contentType=${IMElemType.Text.type}) "
                + "or content_simple like ? escape '/')"
                + "and contentType !=${IMElemType.System.type} and $notDelArg")
                .plus(
                    if (excludeChatId != null && excludeChatId.isNotEmpty())
                        " and chatId not in (${excludeChatId.joinToString(",")})"
                    else
                        ""
                )
        // Grouping by chatId returns one row per conversation with its number of matches in
        // msgCount; SQLite fills the other columns from one of that group's rows.
        return getDB().select("im_message")
            .columns("*","count(chatId) as msgCount")
            .whereSimple(sql, "%$searchValue%", "%$searchValue%")
            .groupBy("chatId")
            .orderBy("updatetime", SqlOrderDirection.DESC)
            .parseList(MessageRowParser())
    }

    /**
     * @Description:
     *真实删除某个时间点前已假删的数据
     */
    fun delMsgByTimeWithTrue(time: Long): Int {
        // Physical delete of rows already soft-deleted (delStatus 2) whose updatetime is before
        // time; returns the value delete reports.
        return getDB().delete("im_message", "updatetime < $time and delStatus = 2")
    }


    /**
     *   根据会话清空聊天记录
     */
    fun delMsgByContactIdWithFalse(contactId: Long, type: IMConversationType) {
        // Soft-deletes the whole conversation by setting delStatus 2 on every row, including ones
        // already deleted; no effect without a database.
        val contentValues = ContentValues()
        contentValues.put("delStatus", 2)
        getNewDB()?.update(
            "im_message", contentValues,
            "chatId = $contactId and type =${type.type} ",
            null
        )
    }


    /**
     * 根据会话ID 与type 获取有消息记录的时间并去重生成一列表
     */
    fun selectChatIdWithTimeByHavMsg(chatId: Long, type: IMConversationType): List<String> {
        // updatetime is in milliseconds, so it is divided by 1000 for strftime's unixepoch
        // modifier, which gives a UTC yyyy-mm-dd string. Grouping by that string yields one entry
        // per day with a visible message, sorted ascending.
        return getDB().select("im_message")
            .column("strftime('%Y-%m-%d', updatetime / 1000, 'unixepoch') as day_format")
            .whereArgs("chatId = $chatId and type =${type.type} and $notDelArg")
            .groupBy("day_format")
            .orderBy("day_format")
            .parseList(MessageTimeRowParse())
    }


    /**
     * 根据群id 与用户id 获取用户在群中的消息
     */
    fun selectChatMsgByGroupMemberId(
        chatId: Long,
        memberId: Long,
        time: Long
    ): List<IMBeanMessage> {
        // One member's non-System messages in a group, read 30 at a time, strictly older than time
        // and newest first.
        val sql =
            "chatId = $chatId and type =${IMConversationType.Group.type} and " +
                    "contactId=$memberId and contentType !=${IMElemType.System.type} and $notDelArg"
        return getDB().select("im_message")
            .whereArgs(sql + " and updatetime < $time")
            .limit(30)
            .orderBy("updatetime", SqlOrderDirection.DESC)
            .parseList(MessageRowParser())
    }


    //根据DBID 修改 已删除
    fun delMsgByDbIdWithFalse(dbId: Long) {
        // Soft delete of one row by local id; delStatus is set even if it was set before.
        getDB().update("im_message", "delStatus" to 2)
            .whereArgs("id = $dbId ")
            .exec()
    }

    //根据DBID 清空
    fun delMsgByDbIdWithTrue(dbId: Long) {
        // Hard delete of one row by local id.
        getDB().delete("im_message", "id = $dbId ")
    }

    //根据服务端ID 修改 已删除
    fun delMsgByServerIdWithFalse(chatId: Long, serverId: Long) {
        // Soft delete by server id within one chat, with no conversation-type filter.
        getDB().update("im_message", "delStatus" to 2)
            .whereArgs("chatId = $chatId and serverId =$serverId")
            .exec()
    }

    /**
     *  阅后即焚用户离线消息定时器
     *  已查看且超过销毁时长的，以及destroy为1的
     */
    fun delMsgByDestroyDownTimerWithFalse(chatId: Long, type: IMConversationType, time: Long) {

        // Burn-after-reading cleanup, only for rows already viewed (look_Time > 0). destroy 1
        // deletes as soon as a row is viewed; a larger destroy counts seconds added to look_Time
        // in milliseconds. E.g. look_Time 10000 and destroy 5 expire at 15000, so time 16000
        // soft-deletes the row and 14000 does not. destroy 0 or NULL never matches.
        getDB().update("im_message", "delStatus" to 2)
            .whereArgs(
                "chatId = $chatId and " +
                        "type =${type.type} and look_Time >0 and ((destroy>1 and " +
                        "look_Time+destroy*1000 < $time ) or destroy==1) and $notDelArg"
            )
            .exec()
    }

    /**
     *清空消息记录
     */
    fun delAllMsg() {
        // Calls delete on im_message with no condition, so soft-deleted and visible rows are
        // treated alike.
        getDB().delete("im_message")
    }

    /**
     * 查询群最后一条群公告
     */
    fun findLastGroupNotice(groupId: Long, type: IMConversationType): IMBeanMessage? {
        // Rows with the fixed extra value are all loaded newest first, and only the first is kept.
        val message = getDB().select("im_message").whereArgs(
            "chatId = $groupId and " +
                    "type =${type.type} and extra = '90989' and $notDelArg"
        ).orderBy("updatetime", SqlOrderDirection.DESC).parseList(MessageRowParser())
        return message.firstOrNull()
    }


    /**
     * 假删指定时间之前的消息
     */
    fun deleteMsgBeforeDateExcludeRedWithFalse(groupId: Long, type: IMConversationType, date: Long): Int {
        // Soft-deletes every visible row in the conversation before date, with no content-type
        // filter, and returns the value exec reports.
        return getDB().update("im_message", "delStatus" to 2)
            .whereArgs(
                "chatId = $groupId and " +
                        "type =${type.type} and updatetime < $date and $notDelArg"
            ).exec()
    }
    /**
     * 指定会话中,指定时间列表的消息
     */
    fun getMsgByTimeList(chatId: Long, type: IMConversationType, dates: String): List<IMBeanMessage>{
        // dates is a comma-separated string; listArgs turns it into named placeholders and their
        // values.
        val (placeholders, args) = listArgs(dates)
        var sql =
            "chatId = $chatId and " +
                    "type =${type.type} and updatetime in ("+placeholders+") and $notDelArg"
        // Exact matches on updatetime only, newest first; an empty list without a database.
        return getNewDB()?.select("im_message")?.whereArgs(sql, *args)?.orderBy("updatetime", SqlOrderDirection.DESC)?.parseList(MessageRowParser()) ?: emptyList()
    }

    /**
     * Splits on commas, trims, drops empty entries, then names each value v0, v1 and so on. E.g.
     * "100, 200,,300" gives placeholders "{v0},{v1},{v2}" and the values "100", "200" and "300",
     * kept as strings.
     */
    private fun listArgs(values: String): Pair<String, Array<Pair<String, Any>>> {
        val args = values.split(",").map { it.trim() }.filter { it.isNotEmpty() }
            .mapIndexed { i, v -> "v$i" to (v as Any) }.toTypedArray()
        return args.joinToString(",") { "{${it.first}}" } to args
    }

    /**
     * 获取指定时间前/后最早/最晚的消息
     * time为传来的【限定时间】，isAsc为true，则从大到小升续排列，查询updatetime小于time的最大值；为false，则从小到大降序排列，查询updatetime大于time的最小值
     */
    fun getRecentMsgByTime(chatId: Long, type: IMConversationType,time: Long, isAsc: Boolean): IMBeanMessage? {
        // isAsc true looks at rows before time sorted descending, so the one row kept is the
        // latest earlier one; false keeps the earliest later one. E.g. rows at 300, 400 and 600
        // with time 500: true gives 400, false gives 600. A row exactly at time is never returned.
        var sql =
            "chatId = $chatId and " +
                    "type =${type.type} and updatetime ${if (isAsc) "<" else ">"} $time and $notDelArg"
        
        return getNewDB()?.select("im_message")?.whereArgs(sql)?.limit(1)?.orderBy("updatetime", if (isAsc) SqlOrderDirection.DESC else SqlOrderDirection.ASC)?.parseList(MessageRowParser())?.firstOrNull()
    }
    
    fun deleteSameExtra(chatId: Long, type: IMConversationType,extra: String) {
        // Hard delete of every row in the conversation whose extra equals the argument, bound
        // through {extra}; delStatus is not checked.
        getNewDB()?.delete("im_message","chatId = $chatId and type =${type.type} and extra = {extra}", "extra" to extra)
    }
    /**
     * 标记已读
     */
    fun markMsgReadStatus(chatId: Long, type: IMConversationType,ids: String){
        // ids is a comma string of server ids expanded by listArgs; matching rows get
        // readStatusMark 0, deleted or not.
        val (placeholders, args) = listArgs(ids)
        val sql =
            "chatId = $chatId and type =${type.type} and serverId in ($placeholders) "
        getNewDB()?.update(
            "im_message",
                "readStatusMark" to 0
        )?.whereArgs(sql, *args)?.exec()
    }

    /**
     * 假删除指定时间之前的消息
     */
    fun deleteMessageByTime(chatId: Long, type: IMConversationType, time: Long){
        // Inclusive bound: a row whose updatetime equals time is also soft-deleted, unlike the
        // strict < in deleteMsgBeforeDateExcludeRedWithFalse.
        val sql =
            "chatId = $chatId and type =${type.type} and updatetime <= $time"
        getNewDB()?.update(
            "im_message",
            "delStatus" to 2
        )?.whereArgs(sql)?.exec()
    }
    
    /**
     * @QueryAtMeMessage 查询@自己的消息
     */
    suspend fun queryAtMeMessage(
        userId: Long,
        offsetTime: Long,
        pageSize: Int,
        time: Long
    ): List<IMBeanMessage> {
        // Group @ messages in the open window (time, offsetTime) that are not sent by self; the
        // user id is matched as a substring of content.
        val sqlStr = "type=${IMConversationType.Group.type} " +
                "and contentType=${IMElemType.At.type} " +
                "and updatetime>$time " +
                "and updatetime<${offsetTime} " +
                "and content like '%${userId}%' " +
                "and self=${false.toInt().toLong()} " +
                "and $notDelArg"
        val sql = sqlStr
        // Newest first, at most pageSize rows; a smaller offsetTime moves the window to older
        // rows.
        return getNewDB()?.select("im_message")?.whereArgs(sql)
            ?.orderBy("updatetime", SqlOrderDirection.DESC)
            ?.limit(pageSize)
            ?.parseList(MessageRowParser()) ?: emptyList()
    }


    suspend fun queryUnreadAtMeMessage(
        userId: Long,
        offsetTime: Long,
        endTime: Long,
        filterChatId: Long? = null
    ): List<IMBeanMessage> {
        val buffer = StringBuffer()
        // Unread @ messages (unReadStatus 2) whose updatetime lies between endTime and offsetTime,
        // both inclusive; endTime is the lower bound.
        var sqlStr = buffer.append("type=${IMConversationType.Group.type} ")
            .append("and contentType=${IMElemType.At.type} ")
            .append("and unReadStatus=2 ")
            .append("and updatetime between $endTime and $offsetTime ")
            .append("and content like '%${userId}%' ")
            .append("and self=${false.toInt().toLong()} ")
            .append("and $notDelArg ")
        // Null and 0 both mean no chat is excluded.
        if (filterChatId != null) {
            if (filterChatId != 0L)
                sqlStr.append("and chatId!=${filterChatId} ")
        }
        // Only the newest match is returned, as a list of zero or one.
        return getNewDB()?.select("im_message")?.whereArgs(sqlStr.toString())
            ?.orderBy("updatetime", SqlOrderDirection.DESC)
            //只查询一条最新的
            ?.limit(1)
            ?.parseList(MessageRowParser()) ?: emptyList()
    }


    suspend fun queryUnreadAtMeMessage(dbids: MutableList<Long>): List<IMBeanMessage> {
        // Narrows the given local ids to group At or ReplyNew rows that are still unreadStatus 2
        // and not sent by self; the list is formatted as in getMsgByIds.
        var sql =
            "id in ${
                dbids.toString().replace("[", "(").replace("]", ")")
            } " +
                    "and type=${IMConversationType.Group.type} " +
                    "and (contentType=${IMElemType.At.type} " +
                    "or contentType=${IMElemType.ReplyNew.type}) " +
                    "and unReadStatus=2 " +
                    "and self=${false.toInt().toLong()} " +
                    "and $notDelArg "
        return getNewDB()?.select("im_message")?.whereArgs(sql)
            ?.orderBy("updatetime", SqlOrderDirection.DESC)
            //只查询一条最新的
            ?.limit(1)
            ?.parseList(MessageRowParser()) ?: emptyList()
    }
    
    /**
     * 查询@的消息
     */
    suspend fun queryAtMsgByIds(dbids: MutableList<Long>): List<IMBeanMessage> {
        // Same id and type filters as the list overload of queryUnreadAtMeMessage, but without the
        // unread condition and without a limit.
        val sql =
              ("id in " + dbids.toString().replace("[", "(").replace("]", ")") + " ")
            .plus("and type=${IMConversationType.Group.type} ")
            .plus("and (contentType=${IMElemType.At.type} ")
            .plus("or contentType=${IMElemType.ReplyNew.type}) ")
            .plus("and self=${false.toInt().toLong()} ")
            .plus("and $notDelArg")
        return getNewDB()?.select("im_message")?.whereArgs(sql)?.orderBy("updatetime", SqlOrderDirection.DESC)?.parseList(MessageRowParser()) ?: emptyList()
    }


    /**
     * 是否有打招呼的记录
     */
    fun queryHasHelloMessage(chatId: Long): Boolean {
        var result = false
        // Selects the constant 1 for visible single-chat rows not sent by self whose content text
        // holds the SayHello sysType pattern.
        val buffer: StringBuffer = StringBuffer()
            .append("type=${IMConversationType.Single.type} ")
            .append("and chatId=$chatId ")
            .append("and content like '%\"sysType\":${IMSystemType.SayHello.type}}%' ")
            .append("and self=${false.toInt().toLong()} ")
            .append("and $notDelArg")
        getNewDB()?.select("im_message")?.column("1")
            ?.whereArgs(buffer.toString())
            ?.limit(1)
            ?.parseOpt(ISExistRowParser())
            ?.apply {
                // result stays false when there is no database or no row.
                result = this
            }
        return result
    }

    /**
     * 修改阅读消息的数量和阅读的总数量
     */
    fun updateGroupMessageReadCount(
        groupId: Long,
        messageId: Long,
        readCount: Int,
        totalCount: Int
    ) {
        // Updates the read counters of one group message identified by serverId; soft-deleted rows
        // are left as they are.
        getNewDB()?.update(
            "im_message",
            "read_count" to readCount,
            "total_read_count" to totalCount
        )?.whereArgs(
            "chatId = $groupId and type =${IMConversationType.Group.type} and serverId =$messageId and $notDelArg"
        )?.exec()
    }

    /**
     * Marks the group's messages with these server ids as read by every member (read_count takes total_read_count).
     */
    fun markGroupMsgAllRead(groupId: Long, serverIds: List<Long>) {
        // Returning early means an empty in () list is never built.
        if (serverIds.isEmpty()) return
        // Uses positional ? placeholders: one per server id, after the group id and the Group type
        // code. E.g. serverIds [7, 8] give in (?,?) with the bind values groupId, group type, 7
        // and 8, in that order.
        getNewDB()?.androidDatabase?.execSQL(
            "update im_message set read_count = total_read_count where chatId = ? and type = ? and serverId in (${serverIds.joinToString(",") { "?" }}) and $notDelArg",
            (listOf<Any>(groupId, IMConversationType.Group.type) + serverIds).toTypedArray()
        )
    }

    fun batch(block: () -> Unit) {
        // Runs block inside a transaction on the getNewDB() database; when that returns null, the
        // block is not run at all.
        getNewDB()?.transaction { block() }
    }

}
