/*
 * Queues read receipts for incoming messages and sends them back one chat at a time, with separate
 * pipelines for single chats and groups. When markMsgReadStatus accepts a message, its serverId is
 * appended to a persisted map of chatId to id lists, the message's read mark is cleared, and the
 * matching send method is started. Each send method is guarded by a busy flag: it waits a second,
 * moves one chat's ids from the map into a persisted send slot, and hands that slot to the send
 * step. The send step posts a system message for single chats or calls the group HTTP API for
 * groups. Success clears the slot and loops, while failure waits a second and loops with the slot
 * kept, so the chain drains the map until it is empty.
 */
package com.jallalia.lib.im.utils

import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatMsg
import com.jallalia.im.basic.event.EventMarkAtRead
import com.jallalia.im.basic.event.EventMsgReadStatusMark
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.IMMessageExt
import com.jallalia.lib.im.http.GroupMsgReadStatusApi
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.im.websocket.send.ChatMsgManager2
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.tencent.mars.xlog.Mloger
import java.io.Serializable
import kotlinx.coroutines.delay

class ChatMsgReadMarkManager {
    /**
     * Busy flag for the single-chat chain. It is set when a run starts and cleared on logout, on
     * an empty queue, on a lost connection or after a send completes, so a call made while it is
     * set returns at once.
     */
    private var isSendIng = false
    /**
     * Busy flag for the group chain, which runs independently of the single-chat chain.
     */
    private var isGroupSendIng = false

    /**
     * 收到消息,集合缓存起来,然后分发
     */
    @Synchronized
    fun markMsgReadStatus(msg: IMBeanMessage?) {
        msg ?: return
        // Only messages from others that still carry the read-status mark are queued. Own
        // messages, system messages and official-account chats are skipped, and conversation types
        // other than Single and Group are left untouched.
        if (!msg.isSelf && msg.msgReadStatusMark.toBoolean()) {
            if (msg.contentType == IMElemType.System) {
                return
            }
            //跳过官方消息
            if (OfficialManager.isIOfficialSystemAccount(msg.chatId)) {
                return
            }
            if (msg.type == IMConversationType.Single) {
                log(msg.toString())
                synchronized(isSendIng) {
                    // Read-modify-write of the persisted map. With {7: [100]} cached, a message
                    // with chatId 7 and serverId 101 gives {7: [100, 101]}, and a chat not yet in
                    // the map gets a new list. Duplicate serverIds are not filtered.
                    val bean = getCacheReadRecord()
                    var ids = bean[msg.chatId]
                    ids = ids ?: mutableListOf()
                    ids.add(msg.serverId)
                    bean[msg.chatId] = ids
                    saveReadRecord(bean)
                }
                // Clearing the mark in memory and in the database means the message no longer
                // passes the msgReadStatusMark check above if it comes through here again.
                msg.msgReadStatusMark = false.toInt()
                IMManagerExt.instance.messageManager.updateMessageInfo(msg.dbId,
                    readStatusMark = false.toInt()
                )
                // The send is started only after the record is saved, so a run that begins now
                // finds this id in the map.
                sendMsgReadStatus()
            } else if (msg.type == IMConversationType.Group) {
                log(msg.toString())
                synchronized(isGroupSendIng) {
                    val bean = getGroupCacheReadRecord()
                    val ids = bean[msg.chatId] ?: mutableListOf()
                    ids.add(msg.serverId)
                    bean[msg.chatId] = ids
                    saveGroupReadRecord(bean)
                }
                msg.msgReadStatusMark = false.toInt()
                IMManagerExt.instance.messageManager.updateMessageInfo(msg.dbId,
                    readStatusMark = false.toInt()
                )
                sendGroupMsgReadStatus()

                // The mark is already cleared above, so the VoiceNew branch changes nothing
                // further. An At message also posts EventMarkAtRead.
                when (msg.contentType) {
                    IMElemType.VoiceNew -> {
                        //群语音消息设置为已读
                        msg.msgReadStatusMark = false.toInt()
                    }
                    IMElemType.At -> {
                        msg.msgReadStatusMark = false.toInt()
                        EventBusUtils.post(EventMarkAtRead(msg))
                    }
                    else -> {}
                }
            }
        }
    }

    @Synchronized
    fun sendMsgReadStatus() {
        log("-------sendMsgReadStatus $isSendIng")
        // A run already in progress loops back through this method after each batch, so it picks
        // up ids queued meanwhile.
        if (isSendIng) {
            return
        }
        isSendIng = true
        // A leftover send slot holds a batch that was never confirmed, for example after a failed
        // send. It is resent before any new chat is taken from the map.
        val oldReadMark = getCacheReadSend()
        if (oldReadMark != null) {
            log("旧的还没结束,继续")
            nextSendRead()
            return
        }
        mLaunchJob(mDefault) {
            // Ids queued for a chat during this wait are still in the map, so they are included in
            // the batch taken below.
            mDelay(1000)
            if (!UserInfoUtils.instance.isLogin) {
                isSendIng = false
                return@mLaunchJob
            }
            // Null means the map was empty. The flag is cleared and the chain stops until
            // markMsgReadStatus starts it again.
            val nextRead = getFirstReadMarkBySend() ?: run {
                isSendIng = false
                return@mLaunchJob
            }
            // An entry with an empty list was removed without filling the send slot, so the flag
            // is reset and the method restarts to try the next chat.
            if (nextRead.second.isEmpty()) {
                isSendIng = false
                sendMsgReadStatus()
                return@mLaunchJob
            }
            //开始送
            nextSendRead()
        }
    }

    @Synchronized
    fun sendGroupMsgReadStatus() {
        log("-------sendGroupMsgReadStatus $isGroupSendIng")
        // Mirrors sendMsgReadStatus step for step, using the group map, the group send slot and
        // isGroupSendIng.
        if (isGroupSendIng) {
            return
        }
        isGroupSendIng = true
        val oldReadMark = getGroupCacheReadSend()
        if (oldReadMark != null) {
            log("旧的还没结束,继续")
            nextGroupSendRead()
            return
        }
        mLaunchJob(mDefault) {
            mDelay(1000)
            if (!UserInfoUtils.instance.isLogin) {
                isGroupSendIng = false
                return@mLaunchJob
            }
            val nextRead = getFirstGroupReadMarkBySend() ?: run {
                isGroupSendIng = false
                return@mLaunchJob
            }
            if (nextRead.second.isEmpty()) {
                isGroupSendIng = false
                sendGroupMsgReadStatus()
                return@mLaunchJob
            }
            //开始送
            nextGroupSendRead()
        }
    }

    /**
     * 提取第一个数据,并移除第一个数据,使用make创建新的数据
     */
    private fun getFirstReadMarkBySend(): Pair<Long, MutableList<Long>>? {
        synchronized(isSendIng) {
            // Takes whichever entry the HashMap iterates first, so chats are not served in arrival
            // order. From {7: [100, 101], 9: [5]} it might return (7, [100, 101]), store
            // BeanReadIds(7, [100, 101]) as the send slot and leave {9: [5]} in the map.
            val bean = getCacheReadRecord()
            if (bean.isNotEmpty()) {
                val pair = bean.toList().firstOrNull() ?: return null
                //创建新的数据
                if (pair.second.isNotEmpty()) {
                    val sendMaker = BeanReadIds(
                        pair.first,
                        pair.second
                    )
                    CacheHelper.instance.saveData(
                        CACHE_NAME_MSG_READ,
                        CACHE_KEY_MSG_SEND,
                        sendMaker
                    )
                }
                // The entry is removed even when its list is empty, so an empty list cannot block
                // the queue.
                bean.remove(pair.first)
                saveReadRecord(bean)
                return pair
            } else {
                log("没有了,结束")
            }
        }
        return null
    }

    /**
     * 提取第一个数据,并移除第一个数据,使用make创建新的数据
     */
    private fun getFirstGroupReadMarkBySend(): Pair<Long, MutableList<Long>>? {
        synchronized(isGroupSendIng) {
            // Same extraction as getFirstReadMarkBySend, applied to the group map and the group
            // send slot.
            val bean = getGroupCacheReadRecord()
            if (bean.isNotEmpty()) {
                val pair = bean.toList().firstOrNull() ?: return null
                //创建新的数据
                if (pair.second.isNotEmpty()) {
                    val sendMaker = BeanReadIds(
                        pair.first,
                        pair.second
                    )
                    CacheHelper.instance.saveData(
                        CACHE_NAME_GROUP_MSG_READ,
                        CACHE_KEY_GROUP_MSG_SEND,
                        sendMaker
                    )
                }
                bean.remove(pair.first)
                saveGroupReadRecord(bean)
                return pair
            } else {
                log("没有了,结束")
            }
        }
        return null
    }

    /**
     * 将消息标记为已读
     */
    fun updateMsgSendStatusMark(chatId: Long, ids: String, isOffline: Boolean) {
        try {
            // An empty ids string does nothing. Otherwise the work runs on a background coroutine
            // after a 100 ms delay, so this method returns before the database is touched.
            if (TextUtils.isEmpty(ids)) return
            mLaunch(mDefault) {
                delay(100)
                IMManagerExt.instance.messageManager.markMsgReadStatus(
                    chatId,
                    IMConversationType.Single,
                    ids
                )
                //变更成功,分发一个通知
                if (!isOffline) {
                    //离线消息不分发
                    EventBusUtils.post(
                        EventMsgReadStatusMark(
                            chatId,
                            IMConversationType.Single,
                            ids
                        )
                    )
                }
                //更新会话的最后一条消息
                val conversation = IMManagerExt.instance.conversationManager
                    .getConversationByChatId(chatId, IMConversationType.Single)
                val lastMsgServerId = conversation?.lastMsg2?.serverId
                // This is a text search of ids. With ids "100,101" and a last message whose
                // serverId is 101, saveConversationLastMsg is called for this chat.
                if (lastMsgServerId != null && ids.contains(lastMsgServerId.toString())) {
                    //变更了状态,重新设置会话的最后一条消息
                    IMManagerExt.instance.conversationManager.saveConversationLastMsg(
                        chatId,
                        IMConversationType.Single,
                        false
                    )
                }
            }
        } catch (e: Exception) {
            Mloger.e("[updateMsgSendStatusMark] error$e")
        }
    }

    /**
     * 将群消息标记为已读
     */
    fun updateGroupMsgSendStatusMark(chatId: Long, ids: String, isOffline: Boolean) {
        try {
            // Same steps as updateMsgSendStatusMark, applied to IMConversationType.Group.
            if (TextUtils.isEmpty(ids)) return
            mLaunch(mDefault) {
                delay(100)
                IMManagerExt.instance.messageManager.markMsgReadStatus(
                    chatId,
                    IMConversationType.Group,
                    ids
                )
                //变更成功,分发一个通知
                if (!isOffline) {
                    //离线消息不分发
                    EventBusUtils.post(
                        EventMsgReadStatusMark(
                            chatId,
                            IMConversationType.Group,
                            ids
                        )
                    )
                }
                //更新会话的最后一条消息
                val conversation = IMManagerExt.instance.conversationManager
                    .getConversationByChatId(chatId, IMConversationType.Group)
                val lastMsgServerId = conversation?.lastMsg2?.serverId
                if (lastMsgServerId != null && ids.contains(lastMsgServerId.toString())) {
                    //变更了状态,重新设置会话的最后一条消息
                    IMManagerExt.instance.conversationManager.saveConversationLastMsg(
                        chatId,
                        IMConversationType.Group,
                        false
                    )
                }
            }
        } catch (e: Exception) {
            Mloger.e("[updateGroupMsgSendStatusMark] error$e")
        }
    }

    private fun nextSendRead() {
        log("-------nextSendRead")
        // Without a connection the flag is dropped and the send slot is kept, so a later
        // sendMsgReadStatus call finds the slot and resends the batch.
        if (!IMManager.instance.isConnect()) {
            //未连接
            isSendIng = false
            log("未连接,先忽略,等下次")
            return
        }
        val sendBean = getCacheReadSend() ?: return
        //如果是开通会员的，屏蔽发送已读回执
        if (UserInfoUtils.instance.isVip && UserInfoUtils.instance.userInfo?.vipRead.toBoolean()) {
            CacheHelper.instance.removeByKey(CACHE_NAME_MSG_READ, CACHE_KEY_MSG_SEND)
            isSendIng = false
            sendMsgReadStatus()
            return
        }
        //组建一条消息,创建一个消息发送过去
        val sendMsg = SystemMsgUtils.createSystemMsgNotSave(
            sendBean.chatId,
            IMConversationType.Single,
            sendBean.ids.joinToString(","),
            IMSystemType.ReadStatusMark
        )
        sendMsg.dbId = sendMsg.serverId
        val manager = ChatMsgManager2(sendBean.chatId, IMConversationType.Single)
        manager.setCallBack(object : IMDataCallBack<EventChatMsg> {
            // The send slot is kept, so after a one-second wait the next sendMsgReadStatus call
            // finds it and resends the same batch.
            override fun onError(errCode: Int, errMsg: String) {
                log("-------onError")
                mLaunchJob(mDefault) {
                    mDelay(1000)
                    isSendIng = false
                    sendMsgReadStatus()
                }
            }

            // Only a confirmed send removes the slot. That removal is what lets the next
            // sendMsgReadStatus call take a new chat from the map.
            override fun onSuccess(obj: EventChatMsg) {
                CacheHelper.instance.removeByKey(CACHE_NAME_MSG_READ, CACHE_KEY_MSG_SEND)
                isSendIng = false
                sendMsgReadStatus()
            }
        })
        manager.sendMessageImg(sendMsg, sendMsg.serverId)
    }

    private fun nextGroupSendRead() {
        log("-------nextSendRead")
        if (!IMManager.instance.isConnect()) {
            //未连接
            isGroupSendIng = false
            log("未连接,先忽略,等下次")
            return
        }
        val sendBean = getGroupCacheReadSend() ?: return
        // Group receipts go to the HTTP API as an id list instead of as a chat message. The
        // failure and success callbacks follow the same retry and advance rules as the single-chat
        // send.
        GroupMsgReadStatusApi.markGroupMsgsRead(sendBean.chatId, sendBean.ids)
            .setOnFail { _, errMsg, _ ->
                log("-------onError")
                mLaunchJob(mDefault) {
                    mDelay(1000)
                    isGroupSendIng = false
                    sendGroupMsgReadStatus()
                }
            }.setOnSuss { _, _ ->
                CacheHelper.instance.removeByKey(CACHE_NAME_GROUP_MSG_READ, CACHE_KEY_GROUP_MSG_SEND)
                isGroupSendIng = false
                sendGroupMsgReadStatus()
            }
    }

    private fun saveReadRecord(data: HashMap<Long, MutableList<Long>>) {
        CacheHelper.instance.saveData(
            CACHE_NAME_MSG_READ,
            CACHE_KEY_MSG_READ,
            data
        )
    }

    /**
     * A missing cache entry yields a new empty map, so callers never get null. The cast expects
     * the value that saveReadRecord stores under this key.
     */
    private fun getCacheReadRecord(): HashMap<Long, MutableList<Long>> {
        return CacheHelper.instance.getData(
            CACHE_NAME_MSG_READ,
            CACHE_KEY_MSG_READ
        ) as HashMap<Long, MutableList<Long>>? ?: hashMapOf()
    }

    /**
     * Null means no batch is pending. Otherwise this is the batch that must be confirmed before
     * the next chat is taken from the map.
     */
    private fun getCacheReadSend(): BeanReadIds? {
        return CacheHelper.instance.getData(
            CACHE_NAME_MSG_READ,
            CACHE_KEY_MSG_SEND
        ) as BeanReadIds?
    }

    private fun saveGroupReadRecord(data: HashMap<Long, MutableList<Long>>) {
        CacheHelper.instance.saveData(
            CACHE_NAME_GROUP_MSG_READ,
            CACHE_KEY_GROUP_MSG_READ,
            data
        )
    }

    private fun getGroupCacheReadRecord(): HashMap<Long, MutableList<Long>> {
        return CacheHelper.instance.getData(
            CACHE_NAME_GROUP_MSG_READ,
            CACHE_KEY_GROUP_MSG_READ
        ) as HashMap<Long, MutableList<Long>>? ?: hashMapOf()
    }

    private fun getGroupCacheReadSend(): BeanReadIds? {
        return CacheHelper.instance.getData(
            CACHE_NAME_GROUP_MSG_READ,
            CACHE_KEY_GROUP_MSG_SEND
        ) as BeanReadIds?
    }

    /**
     * 记录第一次进入聊天界面的提示
     */
    fun recordFirstReadTag(msg: IMBeanMessage, date: Long?) {
        // The tip applies only while imCache reports privilege and an open chat, and only to
        // single-chat, non-call messages with read receipts on. firstLoginTip is then set to
        // false, so later messages skip this step until that flag is set again.
        if (AroProviderUtils.instance.imCache?.isPrivilegeAndInChat() == true) {
            if (msg.contentType == IMElemType.System) return
            if (UserInfoUtils.instance.firstLoginTip && msg.type == IMConversationType.Single && AroProviderUtils.instance.imCache?.getMsgReadOpen() == true && msg.contentType != IMElemType.Call && msg.contentType != IMElemType.CallVideo) {
                // 单聊
                if (OfficialManager.isIOfficialSystemAccount(msg.chatId)) {
                    // 跳过官方消息
                    return
                }
                UserInfoUtils.instance.firstLoginTip = false
                // The saved tip message is posted on the event bus. Its createTime is the message
                // date plus 100, so 5_000 becomes 5_100, and a null date gives 100.
                EventBusUtils.post(
                    SystemMsgUtils.saveSystemMsg(
                        msg.chatId,
                        IMConversationType.Single,
                        StringUtils.getString(com.jallalia.lib.im.R.string.im_read_status_tips),
                        IMSystemType.ReadTip,
                        createTime = (date ?: 0L) + 100
                    )
                )
            }
        }
    }

    /**
     * Every log entry from this class carries the same prefix, so its debug lines can be found
     * together.
     */
    fun log(v: String) {
        Mloger.d("未读:   $v")
    }

    /**
     * 缓存结构
     */
    data class BeanReadIds(val chatId: Long, val ids: MutableList<Long>) : Serializable

    /**
     * Holds the lazily created shared instance, reachable from Java as instance or getInstance(),
     * plus the cache names and keys. The single and group queues use separate cache names, each
     * with one key for the pending map and one for the send slot.
     */
    companion object {
        @JvmStatic
        @get:JvmName("instance")
        val instance: ChatMsgReadMarkManager by lazy { ChatMsgReadMarkManager() }
        @JvmStatic fun getInstance() = instance
        const val CACHE_NAME_MSG_READ = "cache_msg_read"
        const val CACHE_KEY_MSG_READ = "msg_save"
        const val CACHE_KEY_MSG_SEND = "msg_send"

        const val CACHE_NAME_GROUP_MSG_READ = "cache_group_msg_read"
        const val CACHE_KEY_GROUP_MSG_READ = "group_msg_save"
        const val CACHE_KEY_GROUP_MSG_SEND = "group_msg_send"


        /**
         * 是否展示已读回执图标
         */
        fun isShowReadIcon(message: IMBeanMessage?): Boolean {
            // Returns true only for own, successfully sent single-chat messages that are not
            // system or call messages and not in an official-account chat. A null message gives
            // false because the first comparison fails.
            return message?.type == IMConversationType.Single &&
                    message.isSelf &&
                    message.contentType != IMElemType.System &&
                    message.contentType != IMElemType.Call &&
                    message.contentType != IMElemType.CallVideo &&
                    message.sendStatus == SendStatus.sendSuss &&
                    !OfficialManager.isIOfficialSystemAccount(message.chatId)
        }

        /**
         * 是否可以显示群消息已读数量/未读数量
         */
        fun isShowGroupReadStatus(message: IMBeanMessage?): Boolean {
            // Applies the same rules as isShowReadIcon, but to group messages.
            return message?.type == IMConversationType.Group &&
                    message.isSelf &&
                    message.contentType != IMElemType.System &&
                    message.contentType != IMElemType.Call &&
                    message.contentType != IMElemType.CallVideo &&
                    message.sendStatus == SendStatus.sendSuss &&
                    !OfficialManager.isIOfficialSystemAccount(message.chatId)
        }
    }

}
