/*
 * Each write goes to the conversation table through ConversationDBManager and then patches the
 * cached bean, if there is one, so cache and row agree without a reread. Operations that change
 * the conversation time drop the cached entry instead, and the next read fills lastMsg again from
 * the newest stored message. Reads go through getConversationByChatId or conversationListByAll,
 * and both fill the cache.
 */
package com.jallalia.lib.im.dbsel

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.IMBeanConversationLastMsg
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.db.mgr.ConversationDBManager
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.ConcurrentHashMap

/**
 * Conversations (the chat list): the rows of im_conversation, with their unread and @ counts, plus
 * an in-memory cache that keeps each conversation's last message for the list (lastMsg, lastMsg2),
 * which the table has no column for.
 */
class IMConversationMExt : ConversationDBManager() {

    /**
     * Conversations read so far, by type and chat id. Reads that fill it, drops (clearCacheByChatId) and the reads of
     * the newest message that write it into a row (saveConversationLastMsg and the others below) hold the manager's
     * lock, so a read that began before a message was stored can't put the older last message back after the drop.
     */
    private val cache = ConcurrentHashMap<String, IMBeanConversation>()

    /**
     * The type's value, an underscore and the chat id, so a single chat and a group with the same
     * id stay apart.
     */
    private fun key(chatId: Long, type: IMConversationType) = "${type.type}_$chatId"

    /**
     * 会话，先取缓存；不存在时返回 null
     */
    @Synchronized
    fun getConversationByChatId(chatId: Long, type: IMConversationType): IMBeanConversation? {
        // A hit returns the cached bean itself, so a caller that changes it changes the cache.
        cache[key(chatId, type)]?.let { return it }
        // With no row nothing is cached, so a row created later is read fresh.
        val conversation = getConversation(chatId, type.type) ?: return null
        fillLastMsg(conversation)
        cache[key(chatId, type)] = conversation
        return conversation
    }

    /**
     * 所有会话，带最后一条消息与未读数
     */
    val conversationListByAll: List<IMBeanConversation>
        /**
         * Rebuilds the list from the table on each access. Rows already cached take their last
         * message from the cache instead of another message query, while the others query it.
         * Every row then becomes the cache entry, so counts and token come from the table and
         * lastMsg from the earlier cache.
         */
        @Synchronized get() = getConversationList().map { row ->
            val cached = cache[key(row.contactId, row.type)]
            if (cached != null) {
                row.lastMsg = cached.lastMsg
                row.lastMsg2 = cached.lastMsg2
            } else {
                fillLastMsg(row)
            }
            // The system account's chat also counts the customer service messages not yet read.
            if (row.type == IMConversationType.Single && row.contactId == SystemNotificationAccount.officalId) {
                row.unReadCountCustomer = IMManagerExt.getInstance().customerSevManager.getAllUnReadNum()
            }
            cache[key(row.contactId, row.type)] = row
            row
        }

    /**
     * 私密好友的会话
     */
    val privateConversation: List<IMBeanConversation>
        get() {
            // Ids of the secret friends; each single conversation is kept only if its contact is
            // among them.
            val secretIds = IMFriendsManager.getInstance().getSecretFriend().map { it.friendId }
            return conversationListByAll.filter { it.type == IMConversationType.Single && secretIds.contains(it.contactId) }
        }

    /**
     * 保存会话：不存在时创建；token 不为空时更新 token；topTime 不为空时作为会话时间（置顶时）
     */
    @Synchronized
    fun saveConversion(
        chatId: Long,
        conversationType: IMConversationType,
        token: String? = null,
        topTime: Long? = null
    ) {
        val conversation = getConversation(chatId, conversationType.type)
        if (conversation == null) {
            // A new conversation stamps tokenTime only when a token is given. topTime serves as
            // the first conversation time, and 0 is used when it is absent.
            val bean = IMBeanConversation(
                contactId = chatId,
                type = conversationType,
                token = token ?: "",
                tokenTime = if (token.isNullOrEmpty()) 0 else TimeUtils.getServerMillis(),
                lastTime = topTime ?: 0
            )
            bean.dbId = createConversation(bean)
            // Drops any cached bean so the next read picks up the new row and its dbId.
            cache.remove(key(chatId, conversationType))
        } else {
            // Only a non-empty token that differs from the stored one is written, which also keeps
            // tokenTime from moving when the same token comes again.
            val newToken = if (!token.isNullOrEmpty() && token != conversation.token) token else null
            updateConversationByChatId(
                chatId, conversationType,
                token = newToken,
                tokenTime = if (newToken != null) TimeUtils.getServerMillis() else null,
                lastTime = topTime
            )
            // Patches the cached bean with the same values that were written to the table.
            cache[key(chatId, conversationType)]?.apply {
                if (newToken != null) this.token = newToken
                if (topTime != null) this.lastTime = topTime
            }
        }
    }

    /**
     * 记录会话时间（最后一条消息的时间）；缓存的会话被丢弃，下次读取时像重启后一样从数据库取最后一条消息
     */
    fun saveConversionRecord(chatId: Long, type: IMConversationType, time: Long?) {
        // A null or 0 time leaves both the row and the cache untouched.
        if (time == null || time == 0L) return
        updateConversationByChatId(chatId, type, lastTime = time)
        // The entry is dropped rather than patched, so the next read also refreshes the last
        // message.
        clearCacheByChatId(chatId, type)
    }

    /**
     * 更新会话字段，只写入不为空的参数；notice 与 msgNotice 都是免打扰状态（群与单聊的叫法）
     */
    fun updateConversionByChatId(
        chatId: Long,
        type: IMConversationType,
        chatType: Int? = null,
        token: String? = null,
        top: Int? = null,
        notice: Int? = null,
        msgNotice: Int? = null,
        msgSendTime: Long? = null
    ) {
        // When both are given, notice wins.
        val newNotice = notice ?: msgNotice
        updateConversationByChatId(
            chatId, type,
            token = token,
            tokenTime = if (token != null) TimeUtils.getServerMillis() else null,
            chatType = chatType,
            top = top,
            notice = newNotice,
            lastTime = msgSendTime
        )
        cache[key(chatId, type)]?.apply {
            if (token != null) this.token = token
            if (chatType != null) this.chatType = chatType
            if (top != null) this.top = top
            if (newNotice != null) this.notice = newNotice
            if (msgSendTime != null) this.lastTime = msgSendTime
        }
    }

    /**
     * 保存草稿；有草稿而会话还不存在时先创建会话
     */
    fun updateConversionDraft(chatId: Long, type: IMConversationType, draft: String?) {
        val text = draft ?: ""
        // An empty draft never creates a conversation; it only clears the draft of an existing
        // one.
        if (text.isNotEmpty() && getConversation(chatId, type.type) == null) {
            saveConversion(chatId, type)
        }
        // A draftTime of 0 goes with no draft; a non-empty draft takes the server time.
        val time = if (text.isEmpty()) 0L else TimeUtils.getServerMillis()
        updateConversationByChatId(chatId, type, draft = text, draftTime = time)
        cache[key(chatId, type)]?.apply {
            this.draft = text
            this.draftTime = time
        }
    }

    /**
     * 以会话中最新的一条消息作为会话的最后一条消息；updateTime 为 false 时不改变会话时间（如只是已读状态变化）
     */
    @Synchronized
    fun saveConversationLastMsg(chatId: Long, type: IMConversationType, updateTime: Boolean = true) {
        // The newest stored message in the chat; null means the chat holds no messages.
        val message = IMManagerExt.getInstance().messageManager.getLastMessage(chatId, type)
        if (message == null) {
            // The timed clear's auto-clear notice (ChatPresenter.autoTimerClearMsg) stays while no message follows it.
            if (getConversationByChatId(chatId, type)?.lastMsg2?.contentType != IMElemType.GroupMsgAutoClear) clearLastMsgByChatId(chatId, type)
            return
        }
        // Set on the cached bean, which is loaded first if needed. If the time is then saved, that
        // entry is dropped and the next read loads the same newest message again.
        setConversationLastMsg(chatId, type, message)
        val time = message.createTime ?: 0L
        // With updateTime false, or a message without createTime, the conversation time and the
        // cached entry are kept.
        if (updateTime && time > 0) {
            saveConversionRecord(chatId, type, time)
        }
    }

    /**
     * 离线拉取时保存最后一条消息：会话时间只往后移，不会被较早的离线消息改回去
     */
    @Synchronized
    fun saveOfflineConversationLastMsg(chatId: Long, type: IMConversationType) {
        val message = IMManagerExt.getInstance().messageManager.getLastMessage(chatId, type) ?: return
        setConversationLastMsg(chatId, type, message)
        val time = message.createTime ?: 0L
        // Compares against the stored row, not the cache: a stored 2000 and a message at 1500
        // leave the time at 2000.
        val current = getConversation(chatId, type.type)?.lastTime ?: 0L
        if (time > current) {
            saveConversionRecord(chatId, type, time)
        }
    }

    /**
     * 直接设置会话列表显示的最后一条消息
     */
    @Synchronized
    fun setConversationLastMsg(chatId: Long, type: IMConversationType, message: IMBeanMessage) {
        // With no conversation row, nothing is set and nothing is created.
        val conversation = getConversationByChatId(chatId, type) ?: return
        conversation.lastMsg2 = message
        conversation.lastMsg = toLastMsg(message)
    }

    /**
     * 丢弃缓存的会话（会话存入了一条消息），下次读取时从数据库取最后一条消息
     */
    @Synchronized
    fun clearCacheByChatId(chatId: Long, type: IMConversationType) {
        cache.remove(key(chatId, type))
    }

    /**
     * 清除会话的最后一条消息（会话的消息被清空后）
     */
    @Synchronized
    fun clearLastMsgByChatId(chatId: Long, type: IMConversationType) {
        // Only the cached bean changes; with no cached entry this does nothing.
        cache[key(chatId, type)]?.apply {
            lastMsg = null
            lastMsg2 = null
        }
    }

    /**
     * 撤回的消息是会话最后一条时，重新设置最后一条消息
     */
    fun makeWithDrawMsg(msg: IMBeanMessage) {
        val conversation = getConversationByChatId(msg.chatId, msg.type) ?: return
        val last = conversation.lastMsg2
        // A match by local dbId or by server id recomputes the last message, as does having no
        // last message shown. Passing false keeps the conversation time.
        if (last == null || last.dbId == msg.dbId || last.serverId == msg.serverId) {
            saveConversationLastMsg(msg.chatId, msg.type, false)
        }
    }

    /**
     * 创建或更新会话（不加未读），date 为会话时间
     */
    fun makeConversionData(fromId: Long, type: IMConversationType, token: String? = null, lastAt: Long? = null) {
        // The unread count is untouched; a null or 0 lastAt leaves the time.
        saveConversion(fromId, type, token)
        saveConversionRecord(fromId, type, lastAt)
    }

    /**
     * 创建或更新会话，isAddUnRead 时未读数加 1，isAt 时 @ 数也加 1；会话时间取 sortTime，没有时取 date
     */
    fun makeConversionDataWithNum(
        chatId: Long,
        type: IMConversationType,
        token: String? = null,
        isAt: Boolean? = null,
        date: Long? = null,
        isAddUnRead: Boolean = true,
        sortTime: Long? = null
    ) {
        saveConversion(chatId, type, token)
        if (isAddUnRead) {
            // Read from the table after saveConversion, so a conversation created just now starts
            // at 0.
            val conversation = getConversation(chatId, type.type)
            // -1 is the "marked unread" dot; a real message replaces it with a count of 1.
            val unRead = (conversation?.unReadCount ?: 0).coerceAtLeast(0) + 1
            // Example: a stored unread of -1 and @ count of 0, with an @ message, give 1 and 1; a
            // stored 4 and 2 give 5 and 3.
            val atCount = (conversation?.atCount ?: 0) + if (isAt == true) 1 else 0
            updateConversationByChatId(chatId, type, unReadCount = unRead, atCount = atCount)
            cache[key(chatId, type)]?.apply {
                this.unReadCount = unRead
                this.atCount = atCount
            }
        }
        // sortTime comes first, then date; when both are null the time is left alone.
        saveConversionRecord(chatId, type, sortTime ?: date)
    }

    /**
     * 设置未读数（离线拉取时服务器给的未读数；-1 表示标为未读），atNum 不为空时同时设置 @ 数（离线拉取的 at_msg 条数）
     */
    fun setUnReadNum(chatId: Long, type: IMConversationType, num: Int, atNum: Int? = null) {
        // Creates the row first if none exists, so the count has a row to go into.
        saveConversion(chatId, type)
        updateConversationByChatId(chatId, type, unReadCount = num, atCount = atNum)
        cache[key(chatId, type)]?.apply {
            unReadCount = num
            if (atNum != null) atCount = atNum
        }
    }

    /**
     * 清除未读数与 @ 数
     */
    fun clearUnReadNum(chatId: Long, type: IMConversationType) {
        updateConversationByChatId(chatId, type, unReadCount = 0, atCount = 0)
        cache[key(chatId, type)]?.apply {
            unReadCount = 0
            // Also zeroes the cached customer-service count, which conversationListByAll sets for
            // the system account.
            unReadCountCustomer = 0
            atCount = 0
        }
    }

    /**
     * 取出会话的未读数后把会话的消息与未读数都标为已读，返回清除前的未读数
     */
    fun getAllUnReadAndClearUnRead(chatId: Long, type: IMConversationType): Int {
        // Read from the table before clearing.
        val unRead = getConversation(chatId, type.type)?.unReadCount ?: 0
        IMManagerExt.getInstance().clearUnReadNum(chatId, type)
        return unRead
    }

    /**
     * Null when the conversation has no row, whereas getUnReadAtNum gives 0 in that case.
     */
    fun getUnReadNum(chatId: Long, type: IMConversationType): Int? {
        return getConversation(chatId, type.type)?.unReadCount
    }

    fun getUnReadAtNum(chatId: Long, type: IMConversationType): Int {
        return getConversation(chatId, type.type)?.atCount ?: 0
    }

    /**
     * 客服未读数
     */
    fun getCustomerSevUnread(): Int {
        return IMManagerExt.getInstance().customerSevManager.getAllUnReadNum()
    }

    fun delConversionByChatId(chatId: Long, type: IMConversationType) {
        delConversationByChatId(chatId, type)
        // The cache entry is removed along with the row, so a cached read can't return the deleted
        // conversation.
        cache.remove(key(chatId, type))
    }

    fun delConversationByAll() {
        delAllConversation()
        cache.clear()
    }

    /**
     * 清除缓存，下次读取时重新从数据库生成（如切换语言后摘要文字要重新生成）
     */
    fun clearCache() {
        cache.clear()
    }

    /**
     * 退出登录：清除全部缓存的会话（数据库随用户一起关闭）
     */
    fun clearConversationWithCacheByAll() {
        cache.clear()
    }

    /**
     * Loads the newest stored message; with none, both last-message fields become null.
     */
    private fun fillLastMsg(conversation: IMBeanConversation) {
        val message = IMManagerExt.getInstance().messageManager.getLastMessage(conversation.contactId, conversation.type)
        conversation.lastMsg2 = message
        conversation.lastMsg = message?.let { toLastMsg(it) }
    }

    private fun toLastMsg(message: IMBeanMessage): IMBeanConversationLastMsg {
        // When the summary fails to build, msgSimple is used, then an empty string, so one
        // unreadable message still gives a list entry.
        val summary = try {
            MessageFactory.getMessage(message)
        } catch (e: Exception) {
            Mloger.e("[IMConversationMExt] summary error $e")
            null
        }
        return IMBeanConversationLastMsg(
            sendStatus = message.sendStatus,
            msg = summary?.summary ?: message.msgSimple ?: "",
            msgTime = message.createTime,
            msgTag = summary?.getSummaryTag() ?: "",
            isSelf = message.isSelf
        )
    }
}

// The callers import these from the package; each hands on to the manager's member of the same
// name (members take precedence over extensions).

fun IMConversationMExt.saveConversationLastMsg(chatId: Long, type: IMConversationType, updateTime: Boolean = true) =
    this.saveConversationLastMsg(chatId, type, updateTime)

fun IMConversationMExt.saveOfflineConversationLastMsg(chatId: Long, type: IMConversationType) =
    this.saveOfflineConversationLastMsg(chatId, type)

fun IMConversationMExt.makeConversionData(fromId: Long, type: IMConversationType, token: String? = null, lastAt: Long? = null) =
    this.makeConversionData(fromId, type, token, lastAt)

fun IMConversationMExt.makeConversionDataWithNum(
    chatId: Long,
    type: IMConversationType,
    token: String? = null,
    isAt: Boolean? = null,
    date: Long? = null,
    isAddUnRead: Boolean = true,
    sortTime: Long? = null
) = this.makeConversionDataWithNum(chatId, type, token, isAt, date, isAddUnRead, sortTime)

fun IMConversationMExt.saveConversion(chatId: Long, conversationType: IMConversationType, token: String? = null, topTime: Long? = null) =
    this.saveConversion(chatId, conversationType, token, topTime)

/**
 * Sets the unread count only; atNum keeps its default of null.
 */
fun IMConversationMExt.setUnReadNum(chatId: Long, type: IMConversationType, num: Int) =
    this.setUnReadNum(chatId, type, num)
