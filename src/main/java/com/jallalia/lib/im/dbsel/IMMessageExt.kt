/*
 * Wraps one MessageDBManager with chat-message operations: it stores a new message after deriving
 * its short text, and it reads, searches, counts unread, updates and deletes rows. Most methods
 * pass their arguments straight to messageDBManager. Some run the query inside mLaunch(mDefault)
 * and return a Deferred, and the suspend methods call the manager directly. createMessage,
 * clearMsgCacheByChatId and getUnReadNum also reach the conversation and customer-service managers
 * through IMManagerExt.getInstance(), and the withdraw and edit helpers write through that
 * instance's messageManager rather than through this object. Kotlin picks a member over an
 * extension whenever both fit, so a call reaches the two renaming extensions only through a
 * parameter name or an argument list the member can't take, such as dbID, sendStatus or contactId.
 */
package com.jallalia.lib.im.dbsel

import android.text.TextUtils
import com.google.gson.Gson
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgCard
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.bean.MsgRedPacket
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.db.mgr.MessageDBManager
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.bean.BeanGroupMsgReadCount
import com.jallalia.lib.im.bean.BeanLocation
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Deferred

class IMMessageExt {

    /**
     * Gives Java callers a static entry point. The positional call resolves to the member
     * updateMessageInfo, not the extension of the same name, because a member wins when both
     * accept the arguments.
     */
    companion object {
        /**
         * Static form of updateMessageInfo on the given manager: status, time and text of message id.
         */
        @JvmStatic
        fun updateMessageInfo(manager: IMMessageExt, id: Long, status: SendStatus? = null, time: Long? = null, msgTxt: String? = null) =
            manager.updateMessageInfo(id, status, time, msgTxt)
    }

    /**
     * Created together with each IMMessageExt, and used by every database read, write and delete
     * in this class.
     */
    val messageDBManager = MessageDBManager()

    /*
       解析json，为空或解析失败时返回null
     */
    private inline fun <T> gsonTryCatch(json: String?, block: Gson.(String?) -> T?): T? {
        // TextUtils.isEmpty is true for both null and an empty string, so neither one reaches Gson
        // and both give null.
        if (TextUtils.isEmpty(json)) {
            return null
        }
        // The block runs with the shared JsonUtils.defaultGson as its receiver and gets the JSON
        // text as its argument.
        return try {
            JsonUtils.defaultGson.block(json)
        } catch (e: Exception) {
            // Any Exception from the block, such as malformed JSON or a type mismatch, is printed
            // and turned into null. Callers therefore cannot tell missing content from bad
            // content.
            e.printStackTrace()
            null
        }
    }

    /*
       新增消息
   */
    fun createMessage(bean: IMBeanMessage): Long {
        // Fills msgSimple, the short text, from the body according to the content type. Types not
        // listed here keep whatever msgSimple the bean already had.
        when (bean.contentType) {
            IMElemType.TextNew, IMElemType.Reply, IMElemType.ReplyNew, IMElemType.FromGroupReply, IMElemType.At -> {
                // The text-like types take their short text from MessageTextManager. The two reply
                // types then also parse the JSON body to find what was quoted.
                bean.msgSimple = MessageTextManager.getInstance().getContentAll(bean.contentType, bean.msg)

                if (bean.contentType == IMElemType.ReplyNew || bean.contentType == IMElemType.FromGroupReply) {
                    val msgReplyNew = gsonTryCatch(bean.msg) { fromJson<MsgReplyNew>(it, MsgReplyNew::class.java) }
                    // msgChildType is set only when the reply's sendType is ImageNew or Video. For
                    // any other sendType, or for JSON that fails to parse, it keeps its previous
                    // value.
                    if (msgReplyNew?.sendType == IMElemType.ImageNew
                        || msgReplyNew?.sendType == IMElemType.Video) {
                        bean.msgChildType = msgReplyNew?.sendType
                    }
                }
            }
            IMElemType.Card -> {
                // A card shows the contact's nickname. If parsing fails, msgSimple becomes null.
                val msgCard = gsonTryCatch(bean.msg) { fromJson<MsgCard>(it, MsgCard::class.java) }
                bean.msgSimple = msgCard?.nickname
            }
            IMElemType.CoinsRed, IMElemType.YunRed, IMElemType.JrWalletRed, IMElemType.CoinsRedNew -> {
                // All four red-packet types share the same JSON shape here and show its remark.
                val redPacketMsg = gsonTryCatch(bean.msg) { fromJson<MsgRedPacket>(it, MsgRedPacket::class.java) }
                bean.msgSimple = redPacketMsg?.remark
            }
            IMElemType.Share -> {
                val msg = gsonTryCatch(bean.msg) { fromJson<MsgShare>(it, MsgShare::class.java) }
                bean.msgSimple = msg?.mt
            }
            IMElemType.Stamp -> {
                // A stamp's raw body is used unchanged as its short text.
                bean.msgSimple = bean.msg
            }
            IMElemType.File -> {
                val msg = gsonTryCatch(bean.msg) { fromJson<MsgFile>(it, MsgFile::class.java) }
                // A file message shows the file name taken from its JSON.
                bean.msgSimple = msg?.name
            }
            IMElemType.Location -> {
                val msg = gsonTryCatch(bean.msg) { fromJson<BeanLocation>(it, BeanLocation::class.java) }
                // Location joins title and content with a newline. For example, title "A" and
                // content "B" give "A\nB".
                bean.msgSimple = msg?.title + "\n" + msg?.content
            }
            IMElemType.VoiceNew -> {
                val voiceMsg = gsonTryCatch(bean.msg) { fromJson<MsgVoice>(it, MsgVoice::class.java) }
                // A voice message shows its transcript. When the transcript is null or empty it
                // gets "" rather than null.
                bean.msgSimple = if (voiceMsg?.txt.isNullOrEmpty()) {
                    ""
                } else {
                    voiceMsg?.txt
                }
            }
            else -> {}
        }
        // For the user's own messages, contactId is overwritten with the logged-in user id before
        // the row is written, or with 0 when no id is available.
        if (bean.isSelf) {
            bean.contactId = UserInfoUtils.getInstance().userId ?: 0L
        }
        // Group notices store their row after moving the conversation's time: the list's cached last message is
        // dropped here as well, so a list read between the two can't keep the older one.
        return messageDBManager.createMsg(bean).also { IMManagerExt.getInstance().conversationManager.clearCacheByChatId(bean.chatId, bean.type) }
    }

    /*
      查询消息
     */
    fun getMessage(id: Long, type: IMConversationType, time: Long?, callBack: IMDataCallBack<List<IMBeanMessage>>) {
        // Runs the query on the calling thread and calls onSuccess before returning. Nothing
        // catches errors here, so an exception from the manager goes to the caller instead of to
        // the callback.
        callBack.onSuccess(messageDBManager.getMessage(id, type, time))
    }

    /*
      查询消息列表
     */
    fun getMessage(id: Long, type: IMConversationType, time: Long?, senderId: Long? = null): List<IMBeanMessage> {
        // senderId defaults to null and is passed to the manager unchanged.
        return messageDBManager.getMessage(id, type, time, senderId)
    }

    /*
      更新群消息已读数与总数（成员端使用）
     */
    fun updateGroupMessageReadCount(
        groupId: Long,
        countInfos: List<BeanGroupMsgReadCount>
    ) {
        // An empty list returns before any batch is opened.
        if (countInfos.isEmpty()) {
            return
        }

        // All per-message updates run inside one manager batch, with one call per entry in list
        // order, each keyed by groupId and that entry's messageId.
        messageDBManager.batch {
            for (countBean in countInfos) {
                messageDBManager.updateGroupMessageReadCount(groupId, countBean.messageId, countBean.read, countBean.total)
            }
        }
    }

    /**
     * The server ids are handed to the manager as given, for the one group.
     */
    fun markGroupMsgAllRead(groupId: Long, serverIds: List<Long>) = messageDBManager.markGroupMsgAllRead(groupId, serverIds)

    /**
     * Saves the message's text, found by its dbId.
     */
    fun updateMessage(bean: IMBeanMessage) = updateMessageInfo(bean.dbId, msg = bean.msg)

    fun getMessageAll(): List<IMBeanMessage> {
        return messageDBManager.getMessageAll()
    }

    /**
     * The chat's messages are deleted first. Only then is the conversation's cached last message
     * cleared, so the list cannot keep showing text from a deleted row.
     */
    fun clearMsgCacheByChatId(chatId: Long, type: IMConversationType) {
        delMsgByContactId(chatId, type)
        // 同时清除最新生成的会话记录
        IMManagerExt.getInstance().conversationManager.clearLastMsgByChatId(chatId, type)
    }

    /*
     获取发送中的消息
  */
    fun getMessageBySendIng(): List<IMBeanMessage> {
        // Returns the rows the manager reports as still sending.
        return messageDBManager.getMessageWithSendIng()
    }
    /**
     * The property runs the query again on every read and is exposed to Java as
     * messageBySendIng(). Nothing is cached between reads.
     */
    @get:JvmName("messageBySendIng") val messageBySendIng get() = getMessageBySendIng()

    /*
     获取相邻的消息数据
     */
    fun getMessageByDBId(id: Long, type: IMConversationType, dbId: Long?, senderId: Long?): Deferred<List<IMBeanMessage>> =
        mLaunch(mDefault) {
            // The query runs inside mLaunch with mDefault. The caller awaits the Deferred for the
            // list instead of blocking on it here.
            messageDBManager.getMessageByDBId(id, type, dbId, senderId)
        }

    /*
  获取相邻且比指定时间大（更新）的消息数据
*/
    fun getMessageBySearchTimeAsc(id: Long, type: IMConversationType, time: Long): Deferred<List<IMBeanMessage>> =
        mLaunch(mDefault) {
            // time goes to the manager unchanged, together with the chat id and type.
            messageDBManager.getMessageBySearchTimeAsc(id, type, time)
        }

    /*
   获取指定时间区间的消息数据
    */
    fun getMsgByTimeScope(contactId: Long, type: IMConversationType, dbIdStart: Long, dbIdEnd: Long): Deferred<List<IMBeanMessage>> =
        mLaunch(mDefault) {
            // dbIdStart and dbIdEnd bound the range and are passed unchanged, in that order.
            messageDBManager.getMsgByTimeScope(contactId, type,  dbIdStart, dbIdEnd)
        }

    /*
       获取消息
     */
    fun getMessage(dbId: Long): IMBeanMessage? {
        // Reads through getMessageByDbId, the same read that updateMessageInfo and delMsgByDbId
        // use. getMessageByDBId(dbId) below calls getMessageByDbIdWithDel instead.
        return messageDBManager.getMessageByDbId(dbId)
    }


    /*
      获取消息
     */
    fun getMessageByDBId(dbId: Long): IMBeanMessage? {
        // Uses getMessageByDbIdWithDel, unlike getMessage(dbId) above, which uses
        // getMessageByDbId.
        return messageDBManager.getMessageByDbIdWithDel(dbId)
    }

    /*
     获取指定日期的消息
    */
    fun getMsgByTimeList(chatId: Long, type: IMConversationType, dates: String): List<IMBeanMessage> {
        // dates is passed as one string, unchanged.
        return messageDBManager.getMsgByTimeList(chatId, type, dates)
    }

    /*
     搜索最近一条指定日期的消息
    */
    fun getRecentMsgByTime(chatId: Long, type: IMConversationType, dates: Long, isAsc: Boolean): IMBeanMessage? {
        // isAsc goes to the manager together with the dates value.
        return messageDBManager.getRecentMsgByTime(chatId, type, dates, isAsc)
    }

    /*
       团队中获取消息（包含图片和视频）
     */
    fun getMessageImg(id: Long, type: IMConversationType): List<IMBeanMessage> {
        return messageDBManager.getMessageImg(id, type)
    }

    /*
       团队中获取消息（包含图片和视频）
     */
    fun getMessageImg(id: Long, type: IMConversationType, time: Long, asc: Boolean, size: Int = 20): List<IMBeanMessage> {
        // time, asc and size go to the manager unchanged. size is 20 unless the caller gives
        // another value.
        return messageDBManager.getMessageImg(id, type, time, asc, size)
    }

    /*
      团队中获取消息（包含历史聊天图片、视频、文件等）
   */
    fun getMessageMedia(id: Long, type: IMConversationType, time: Long, asc: Boolean, size: Int = 20, lookHe: Long? = null): List<IMBeanMessage> {
        // Same paging arguments as getMessageImg. lookHe defaults to null and is passed through.
        return messageDBManager.getMessageMedia(id, type, time, asc, size, lookHe)
    }

    /*
      获取指定时间段消息
   */
    fun getMessageMediaForTime(id: Long, startTime: Long, endTime: Long): List<IMBeanMessage> {
        // No conversation type is passed; only the id and the two times reach
        // getMessageForDuration.
        return messageDBManager.getMessageForDuration(id, startTime, endTime)
    }

    /*
      更新消息为撤回消息
     */
    fun updateMessageWithWithDraw(dbId: Long, msg: String, contactId: Long? = null) {
        // Writes through IMManagerExt's shared messageManager, not this instance. The row becomes
        // a System message with msgChildType NONE, and clearTime, lookTime and readStatus are set
        // to 0. status, time and serverId are passed as null.
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbId = dbId,
            msg = msg,
            contentType = IMElemType.System,
            msgChildType = IMElemType.NONE,
            clearTime = 0,
            lookTime = 0,
            readStatus = 0,
            contactId = contactId
        )
    }

    /*
      二次编辑消息
     */
    fun updateMessageWithEdit(dbId: Long, msg: String, contactId: Long? = null) {
        // Takes the same path as withdrawal, but the row becomes Text and only clearTime and
        // lookTime are set to 0. msgChildType and readStatus are passed as null.
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbId = dbId,
            msg = msg,
            contentType = IMElemType.Text,
            clearTime = 0,
            lookTime = 0,
            contactId = contactId
        )
    }

    /*
      更新消息
     */
    fun updateMessageInfo(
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
    ): IMBeanMessage? {
        // Every argument, the null ones included, is passed in this order to updateMsgSendStatus.
        // That method decides which null values leave a column as it was.
        messageDBManager.updateMsgSendStatus(
            dbId, status,
            time, msg, contentType, serverId,
            msgChildType, extra, clearTime,
            lookTime, msgSimple, readStatus, readStatusMark, contactId
        )
        // The row is read back after the write, so the caller gets what is stored. The result is
        // null when no row has this dbId.
        return messageDBManager.getMessageByDbId(dbId)
    }

    /*
       查询一组消息
    */
    fun getMsgByIds(dbids: List<Long>): List<IMBeanMessage> {
        // The ids are copied into a new mutable list for the manager, so the caller's list is not
        // the one handed over.
        return messageDBManager.getMsgByIds(dbids.toMutableList())
    }

    /*
     * 查询未读消息中，最早的一条消息
     */
    fun getEarliestUnreadMsg(id: Long, type: IMConversationType): IMBeanMessage? {
        // Returns null when the manager finds no matching unread row.
        return messageDBManager.getEarliestUnreadMsg(id, type)
    }

    /*
     * 查询未读消息中，最早的一条消息 不包含自己
     */
    fun getEarliestUnreadMsgExcludingSelf(id: Long, type: IMConversationType): IMBeanMessage? {
        // Same query as getEarliestUnreadMsg, but through the manager method that leaves out the
        // user's own messages.
        return messageDBManager.getEarliestUnreadMsgExcludingSelf(id, type)
    }

    /*
     * 查询未读消息中，@我的消息
     */
    fun getAtMeListInUnread(id: Long, type: IMConversationType): Deferred<List<IMBeanMessage>> =
        mLaunch(mDefault) {
            // Runs inside mLaunch with mDefault and hands back a Deferred, like the other
            // asynchronous queries.
            messageDBManager.getAtMsgInUnreadMsg(id, type)
        }

    /*
     * 查询未读消息
     */
    fun getAllUnreadMsg(id: Long, type: IMConversationType): List<IMBeanMessage> {
        return messageDBManager.getAllUnreadMsg(id, type)
    }

    /*
       查询是否存在打招呼消息
    */
    fun hasHelloMessage(id: Long): Boolean {
        return messageDBManager.queryHasHelloMessage(id)
    }

    /*
     获取图片和视频消息
    */
    fun getImgAndVideoMsg(contactId: Long): List<IMBeanMessage> {
        return messageDBManager.getImgAndVideoMsg(contactId)
    }

    /**
     * 根据服务器消息id更新消息状态
     */
    fun updateMessageInfoByServerId(chatId: Long, type: IMConversationType, serverId: Long, status: SendStatus? = null) {
        messageDBManager.updateMsgInfoByServerId(chatId, type, serverId, status)
    }

    fun updateTransferMsgStatus(orderNo: String, chatId: Long, status: Int): Long {
        // Returns the Long that the manager's update gives back.
        return messageDBManager.updateTransferMsgStatus(orderNo, chatId, status)
    }


    /**
     * 红包消息数据获取
     */
    fun getRedMsgData(chatId: Long, msgType: Int, type: Int, orderNo: String): MutableList<IMBeanMessage> {
        // The manager's result is copied into a MutableList, so the caller can change it.
        return messageDBManager.getRedMsgData(chatId, msgType, type, orderNo).toMutableList()
    }


    /**
     * 获取红包消息是否存在
     */
    fun isRedDataExist(chatId: Long, msgType: Int, type: Int, orderNo: String): Boolean {
        return messageDBManager.isRedDataExist(chatId, msgType, type, orderNo)
    }


    /**
     * 获取转账消息
     */
    fun getTransferMsg(chatId: Long, orderNo: String): MutableList<IMBeanMessage> {
        // Copied into a MutableList, as with the red-packet query.
        return messageDBManager.getTransferMsg(chatId, orderNo).toMutableList()
    }

    fun getGroupAuthUnConfirmMsg(groupId: Long, senderId: Long, type: Int): MutableList<IMBeanMessage> {
        // senderId and type are passed as given. The result is copied into a MutableList.
        return messageDBManager.getGroupAuthUnConfirmMsg(groupId, senderId, type).toMutableList()
    }

    /**
     * 获取单聊未确认的相关消息
     */
    fun getSingleTimerClearUnConfirmMsg(chatId: Long, type: Int): MutableList<IMBeanMessage> {
        // type is an Int here, not an IMConversationType. The result is copied into a MutableList.
        return messageDBManager.getSingleTimerClearUnConfirmMsg(chatId, type).toMutableList()
    }


    /*
     获取最后一条消息
    */
    fun getLastMessage(): IMBeanMessage? {
        // Takes no chat id and asks the manager for its last message overall.
        return messageDBManager.getLastMessage()

    }

    /*
     获取最后一条消息
    */
    fun getLastMessage(id: Long, type: IMConversationType): IMBeanMessage? {
        return messageDBManager.getLastMessage(id, type)
    }

    /*
     获取最后一条消息
    */
    fun getLastMessageWith(id: Long, type: IMConversationType): IMBeanMessage? {
        // A separate manager query from getLastMessage(id, type), named getLastMessageWith.
        return messageDBManager.getLastMessageWith(id, type)
    }

    /*
     获取最后一条消息 除自己before
    */
    fun getLastMessageExcludingSelf(id: Long, type: IMConversationType): IMBeanMessage? {
        // Leaves out the user's own messages, through the manager's ExcludingSelf query.
        return messageDBManager.getLastMessageExcludingSelf(id, type)
    }

    /*
    获取未读计数的最后一条未读消息
    */
    fun getLastUnReadByChatId(id: Long, type: IMConversationType): IMBeanMessage? {
        return messageDBManager.getLastUnReadByChatId(id, type)
    }

    /*
    获取未读个数
    */
    fun getUnReadNum(id: Long, type: IMConversationType): Int {
        // In a Single chat with the official account's id, the customer-service unread count is
        // added. For example, 3 stored unread plus 2 customer-service unread gives 5. Every other
        // chat, including a group with the same id, gets the stored count alone.
        return messageDBManager.getUnReadNum(id, type) + if (type == IMConversationType.Single && id == SystemNotificationAccount.officalId) {
            // 系统官方账号的未读数需加上客服未读数
            IMManagerExt.getInstance().customerSevManager.getAllUnReadNum()
        } else {
            0
        }
    }

    /*
  获取未读个数 ，实时取数，不包含客服未读数
  */
    fun getUnReadNum2(id: Long, type: IMConversationType): Int {
        // The same stored count as getUnReadNum, without the customer-service addition for the
        // official account.
        return messageDBManager.getUnReadNum(id, type)
    }

    /*
   获取未读@个数
    */
    fun getUnReadAtNum(id: Long, type: IMConversationType): Int {
        return messageDBManager.getUnReadAtNum(id, type)
    }

    /*
   获取总的未读数量
    */
    fun getAllUnReadNum(): Int {
        // One total from the manager, without the customer-service addition that getUnReadNum
        // makes.
        return messageDBManager.getAllUnReadNum()
    }

    /*
       获取指定能时间之后的消息
     */
    fun getMsgAfterTime(id: Long, type: IMConversationType, after: Long): Deferred<List<IMBeanMessage>> =
        mLaunch(mDefault) {
            // after is passed unchanged. The list arrives through the returned Deferred.
            messageDBManager.getMsgAfterTime(id, type, after)
        }

    fun updateMsgRead(id: Long, type: IMConversationType) {
        // Marks the chat through updateMsgUnReadStatus with no message-type filter.
        messageDBManager.updateMsgUnReadStatus(id, type)
    }


    fun updateMsgRead(id: Long, type: IMConversationType, msgType: IMElemType) {
        // The same manager call, also given msgType.
        messageDBManager.updateMsgUnReadStatus(id, type, msgType)
    }

    fun updateMinMsgRead(id: Long, type: IMConversationType, msg: String) {
        // Calls updateMsgReadStatus with the msg string, not updateMsgUnReadStatus as the two
        // updateMsgRead overloads do.
        messageDBManager.updateMsgReadStatus(id, type, msg)
    }

    /*
        根据contactId 删除群组或者人的所有消息
     */
    fun delMsgByContactId(id: Long, type: IMConversationType) {
        // Goes straight to delMsgByContactIdWithFalse and does not call delFile, unlike
        // delMsgByDbId.
        messageDBManager.delMsgByContactIdWithFalse(id, type)
    }


    fun selectChatIdWithTimeByHavMsg(id: Long, type: IMConversationType): List<String> {
        // Returns strings exactly as the manager builds them.
        return messageDBManager.selectChatIdWithTimeByHavMsg(id, type)
    }

    /*
        根据memberId 查询成员的消息
    */
    fun selectChatMsgByGroupMemberId(chatId: Long, memberId: Long, time: Long): List<IMBeanMessage> {
        // time is passed unchanged, together with the chat and member ids.
        return messageDBManager.selectChatMsgByGroupMemberId(chatId, memberId, time)
    }


    /*
        根据id 删除消息
     */
    fun delMsgByDbId(dbId: Long, way: String = "") {
        // The row is read before the delete so that delFile can still parse its body. When no row
        // has this dbId, nothing is deleted.
        val msg = messageDBManager.getMessageByDbId(dbId)
        if (msg != null) {
            // The attached file is removed before the row, while the message body is still in
            // memory.
            delFile(msg)
            // 只删除聊天记录
            messageDBManager.delMsgByDbIdWithFalse(dbId)
        }
    }

    /*
重发消息删除消息
   */
    fun delMsgByDbIdWithResend(dbId: Long) {
        // 删除本地记录
        messageDBManager.delMsgByDbIdWithTrue(dbId)
    }

    /*
     根据id 删除消息
  */
    fun delMsgByServerId(chatId: Long, type: IMConversationType, serverId: Long) {
        // The lookup uses chatId, type and serverId, but the delete call gets only chatId and
        // serverId.
        val msg = messageDBManager.getMessageByServerIdWithTrue(chatId, type, serverId)
        if (msg != null) {
            // The video file is removed first, as in delMsgByDbId, before the row is deleted.
            delFile(msg)
            messageDBManager.delMsgByServerIdWithFalse(chatId, serverId)
        }
    }

    /*
     根据计时删除所有消息
  */
    fun delMsgByDestroyWithFalse(chatId: Long?, type: IMConversationType?): Int {
        // A null chatId or type skips the delete. Both paths return 0.
        if (chatId == null || type == null) {
            return 0
        }
        // Passes the current server time from TimeUtils.getServerMillis, not the device clock.
        messageDBManager.delMsgByDestroyDownTimerWithFalse(chatId, type, TimeUtils.getServerMillis())
        return 0
    }



    /*
        删除消息的同时，删除资源文件
     */
    fun delFile(msg: IMBeanMessage?) {
        // A null message leaves every file untouched.
        if (msg == null) {
            return
        }
        when (msg.contentType) {
            IMElemType.VoiceNew, IMElemType.Voice -> {
                gsonTryCatch(msg.msg) { fromJson<MsgVoice>(it, MsgVoice::class.java) }
            }
            // Only video messages lead to a file being deleted here.
            IMElemType.Video -> {
                val videoMsg = gsonTryCatch(msg.msg) { fromJson<MsgVideo>(it, MsgVideo::class.java) }
                // A video with an empty or missing videoPath stops here. Otherwise only its file
                // name is kept, and the file of that name in the video cache directory is deleted.
                // For example, a path ending in a.mp4 deletes getVideoPath() + "/a.mp4".
                if (TextUtils.isEmpty(videoMsg?.videoPath)) {
                    return
                }
                val fileName = FileUtils.getFileName(videoMsg?.videoPath)
                // Logs the file name at error level before deleting.
                Mloger.e(fileName)
                FileUtils.deleteFile(SDCacheHelper.getInstance().getVideoPath() + "/" + fileName)
            }
            else -> {}
        }
    }

    /*
    删除所有消息
    */
    fun delAllMsg() {
        // Removes every message row through the manager in one call.
        messageDBManager.delAllMsg()
    }

    /*
       查找消息中的字段
    */
    fun searchMsg(id: Long, type: IMConversationType, value: String, time: Long?, senderId: Long? = null): List<IMBeanMessage> {
        // time and senderId may be null and are passed through unchanged.
        return messageDBManager.searchMsg(id, type, value, time, senderId)
    }

    fun searchAllMsgByKey(value: String, excludeChatId: LongArray? = null): List<IMBeanMessage> {
        // excludeChatId defaults to null and is passed on as given.
        return messageDBManager.searchAllMsgByKey(value, excludeChatId)
    }

    /*
     查询消息并判断服务器消息是否已收到
     */
    fun getMsgByServer(
        chatId: Long,
        type: IMConversationType,
        serverId: Long,
        msgType: IMElemType? = null,
        extra: String? = null,
        senderId: Long? = null
    ): IMBeanMessage? {
        // msgType, extra and senderId are optional and are passed through as given, null ones
        // included.
        return messageDBManager.getMessageByServer(chatId, type, serverId, msgType, extra, senderId)
    }

    /*
       通过服务器messageId查询消息
     */
    fun getMessageByServerId(serverId: Long): IMBeanMessage? {
        // Looks up by serverId alone, without a chat id or type.
        return messageDBManager.getMessageByServerId(serverId)
    }

    /*
    通过服务器messageId查询消息
  */
    fun getMsgByServerIdWithTrue(chatId: Long, type: IMConversationType, serverId: Long): IMBeanMessage? {
        // The same lookup that delMsgByServerId uses before it deletes.
        return messageDBManager.getMessageByServerIdWithTrue(chatId, type, serverId)
    }

    /*
         通过消息类型查询消息
      */
    fun getMsgByIdAndType(chatId: Long, type: IMConversationType, contentType: IMElemType): List<IMBeanMessage> {
        return messageDBManager.getMessageByIdAndType(chatId, type, contentType)
    }

    /**
     * 跳转群公告数据
     */
    fun findLastGroupNotice(
        groupId: Long,
        type: IMConversationType
    ): Deferred<IMBeanMessage?> =
        mLaunch(mDefault) {
            // Runs inside mLaunch with mDefault. The caller awaits the Deferred, which may hold
            // null.
            messageDBManager.findLastGroupNotice(groupId, type)
        }

    fun getMsgIsExist(dbId: Long): Boolean {
        return messageDBManager.getMsgIsExist(dbId)
    }

    //删除指定日期之前的消息（不含红包）
    fun deleteMsgBeforeDateExcludeRed(groupId: Long, type: IMConversationType, date: Long): Int {
        // Returns the Int from deleteMsgBeforeDateExcludeRedWithFalse unchanged.
        return messageDBManager.deleteMsgBeforeDateExcludeRedWithFalse(groupId, type, date)
    }

    /** 按时间删除消息*/
    fun delMsgByTimeWithTrue(time: Long): Int {
        // Takes no chat id and returns the manager's Int.
        return messageDBManager.delMsgByTimeWithTrue(time)
    }


    /*
  删除特殊字段的信息
   */
    fun deleteSameExtra(chatId: Long, type: IMConversationType, extra: String) {
        // extra is matched within the given chat and type by the manager.
        messageDBManager.deleteSameExtra(chatId, type, extra)
    }

    fun markMsgReadStatus(chatId: Long, type: IMConversationType, ids: String) {
        // ids arrive as one string and are passed on unchanged.
        messageDBManager.markMsgReadStatus(chatId, type, ids)
    }


    /**
     * 按时间删除消息
     */
    fun deleteMessageByTime(chatId: Long, type: IMConversationType, time: Long) {
        // Unlike delMsgByTimeWithTrue, this one is scoped to one chat and type and returns
        // nothing.
        messageDBManager.deleteMessageByTime(chatId, type, time)
    }

    /*
     * 查询@列表，包括已读和未读
     */
    suspend fun queryAtMessage(userId: Long, offsetTime: Long, pageSize: Int, endTime: Long): List<IMBeanMessage> {
        // These suspend functions call the manager directly, without mLaunch.
        return messageDBManager.queryAtMeMessage(userId, offsetTime, pageSize, endTime)
    }

    /*
     * 查询未读@列表
     */
    suspend fun queryUnreadAtMessage(userId: Long, offsetTime: Long, endTime: Long, filterChatId: Long? = null): List<IMBeanMessage> {
        // Logs all arguments before the query, filterChatId included even when it is null.
        Mloger.d("queryUnreadAtMessage userId = $userId offsetTime = $offsetTime endTime = $endTime filterChatId = $filterChatId")
        return messageDBManager.queryUnreadAtMeMessage(userId, offsetTime, endTime, filterChatId)
    }

    /*
     * 查询全部未读@列表
     */
    suspend fun queryUnreadAtMeMessage(ids: List<Long>): List<IMBeanMessage> {
        // The ids are copied into a mutable list for the manager.
        return messageDBManager.queryUnreadAtMeMessage(ids.toMutableList())
    }

    suspend fun queryAtMessageByIds(ids: List<Long>): List<IMBeanMessage> {
        // The ids are copied into a mutable list, as in queryUnreadAtMeMessage.
        return messageDBManager.queryAtMsgByIds(ids.toMutableList())
    }

}

/**
 * Updates a message with the names the send and receive code use: sendStatus is the status,
 * date (or createTime) the message time, serventMsgId (or msgId) the server id, message the body
 * (same as msg), contentText the plain text kept for search and previews, timeToDie the moment a
 * burn-after-reading message was seen. Hands on to IMMessageExt.updateMessageInfo.
 */
fun IMMessageExt.updateMessageInfo(
    dbID: Long,
    sendStatus: SendStatus? = null,
    date: Long? = null,
    message: String? = null,
    msg: String? = null,
    contentType: IMElemType? = null,
    serventMsgId: Long? = null,
    msgId: Long? = null,
    createTime: Long? = null,
    msgChildType: IMElemType? = null,
    extra: String? = null,
    clearTime: Long? = null,
    lookTime: Long? = null,
    timeToDie: Long? = null,
    contentText: String? = null,
    readStatus: Int? = null,
    readStatusMark: Int? = null,
    contactId: Long? = null
): IMBeanMessage? = this.updateMessageInfo(
    dbId = dbID,
    status = sendStatus,
    time = date ?: createTime,
    msg = msg ?: message,
    contentType = contentType,
    serverId = serventMsgId ?: msgId,
    msgChildType = msgChildType,
    extra = extra,
    clearTime = clearTime,
    lookTime = lookTime ?: timeToDie,
    msgSimple = contentText,
    readStatus = readStatus,
    readStatusMark = readStatusMark,
    contactId = contactId
)

/**
 * The message of a chat with this server id, if it is stored; contactId is the sender.
 */
fun IMMessageExt.getMsgByServer(
    chatId: Long,
    type: IMConversationType,
    serverId: Long,
    msgType: IMElemType? = null,
    extra: String? = null,
    contactId: Long? = null
): IMBeanMessage? = this.getMsgByServer(chatId, type, serverId, msgType, extra, senderId = contactId)
