package com.jallalia.lib.im.websocket.receive

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanSecretRec
import com.jallalia.im.basic.bean.IMBeanFriendApply
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventGetChatNum
import com.jallalia.im.basic.event.EventGroupDestroy
import com.jallalia.im.basic.event.EventReceiveCustomerSevMsg
import com.jallalia.im.basic.event.EventReciveEditMsg
import com.jallalia.im.basic.event.EventSingleDestroy
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.R
import com.jallalia.lib.im.bean.IIMService
import com.jallalia.lib.im.db.MessageTask
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.lib.im.utils.ChatMsgReadMarkManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.model.BeanMsgBack
import com.jallalia.lib.im.websocket.model.WsDataFriends
import com.jallalia.lib.im.websocket.model.WsDataGroup
import com.jallalia.lib.im.websocket.model.WsReceiveMsg
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.im.websocket.send.FriendsManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.constants.RtcMsgCons
import com.jallalia.module.rtcui.event.RtcEvent
import com.jallalia.module.rtcui.event.RtcEventEnum
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/**
 * Handles every message body that arrives on the IM socket (and the offline messages fed through
 * it): stores the message, keeps its conversation (last message, unread and @ counts) up to date,
 * tells the screens on the event bus, shows a notification when it should, and hands group, friend
 * and notice bodies to their handlers. Each body reports once to its OnMsgBack: status 0 stored, 1
 * handled without a stored message, 2 duplicate or failed.
 */
class MakeMsg : ResolveBaseMsg() {

    /**
     * Result of one body: the message stored (if any), the chat it belongs to and its date.
     */
    interface OnMsgBack {
        fun onResult(msg: IMBeanMessage?, chatId: Long, date: Long, status: Int = 0)
    }

    private val receiveType = object : TypeToken<WsReceiveMsg<JsonElement>>() {}.type

    fun log(v: String) {
        Mloger.d("[MakeMsg] $v")
    }

    /**
     * @param isOffline the body comes from the offline sync: no screen events or notifications,
     * and the callback gets the result
     * @param showNotify a notification may be shown for it
     * @param addUnReaded it counts as unread in its conversation (a live message; the offline sync
     * sets the conversation's count from the server's total_unread)
     */
    fun dealWithWsBody(
        body: WsSendBody<JsonElement>?,
        isOffline: Boolean = false,
        showNotify: Boolean = true,
        addUnReaded: Boolean = true,
        callback: ((BeanMsgBack) -> Unit)? = null
    ) {
        val onBack = OfflineMsgBack(isOffline, callback)
        val data = body?.data
        if (body == null || data == null || data.isJsonNull) {
            log("空消息体 $body")
            onBack.onResult(null, 0, 0, 2)
            return
        }
        try {
            when (body.msgType) {
                IMConversationType.Single, IMConversationType.System ->
                    dealWithChatMsg(data, IMConversationType.Single, isOffline, showNotify, addUnReaded, onBack)
                IMConversationType.Group -> dealWithGroupMsg(data, isOffline, showNotify, addUnReaded, onBack)
                IMConversationType.CustomerSev -> dealWithCustomerSevMsg(data, isOffline, onBack)
                IMConversationType.Friend -> dealWithFriend(data, isOffline, onBack)
                IMConversationType.SECRETFRIEND -> dealWithSecretFriend(data, isOffline, onBack)
                IMConversationType.QUITGROUP -> ResolveGroupMsg().dealWithQuitGroup(data, onBack)
                IMConversationType.KICKGROUP -> ResolveGroupMsg().dealWithKickGroup(data, isOffline, onBack)
                IMConversationType.GROUPADDMEMBER, IMConversationType.JOINGROUP, IMConversationType.CreateGroup ->
                    // the stored join row goes to the open chat and, live, redraws its Chats row, as the other group notices do
                    ResolveGroupMsg().dealWithNextAdd(data, isOffline, object : OnMsgBack {
                        override fun onResult(msg: IMBeanMessage?, chatId: Long, date: Long, status: Int) {
                            if (!isOffline && msg != null) {
                                EventBusUtils.post(msg)
                                EventBusUtils.post(EventConversationRefresh(msg.dbId))
                            }
                            onBack.onResult(msg, chatId, date, status)
                        }
                    })
                else -> {
                    log("未处理的消息类型 ${body.msgType}")
                    onBack.onResult(null, 0, dateOf(data), 1)
                }
            }
        } catch (e: Exception) {
            Mloger.e("[MakeMsg] 消息处理失败 $e")
            onBack.onResult(null, 0, dateOf(data), 2)
        }
    }

    private fun dateOf(data: JsonElement): Long = try {
        data.asJsonObject.get("date")?.asLong ?: 0L
    } catch (e: Exception) {
        0L
    }

    private fun myId(): Long = UserInfoUtils.getInstance().userId ?: 0L

    /**
     * The body as text: a JSON string is taken as it is, anything else as its JSON.
     */
    private fun contentOf(reso: WsReceiveMsg<JsonElement>): String {
        val msg = reso.msg ?: return ""
        if (msg.isJsonNull) return ""
        return if (msg.isJsonPrimitive) msg.asString else msg.toString()
    }

    /*<single and group chat>*/

    private fun dealWithChatMsg(
        data: JsonElement,
        type: IMConversationType,
        isOffline: Boolean,
        showNotify: Boolean,
        addUnReaded: Boolean,
        onBack: OnMsgBack
    ) {
        val reso: WsReceiveMsg<JsonElement> = JsonUtils.getSendGson().fromJson(data, receiveType)
        val senderId = reso.senderid.toLongOrNull() ?: 0L
        val isSelf = senderId == myId()
        val chatId = if (type == IMConversationType.Group) {
            reso.groupid.toLongOrNull() ?: 0L
        } else if (isSelf) {
            // A message of this user sent from another device: the chat is the receiver's.
            peerOf(reso) ?: run {
                onBack.onResult(null, 0, reso.date, 2)
                return
            }
        } else {
            senderId
        }
        when (reso.contentType) {
            IMElemType.Withdraw -> dealWithWithdraw(reso, chatId, type, onBack)
            IMElemType.Edit -> dealWithEdit(reso, chatId, type, onBack)
            IMElemType.System -> dealWithSystemMsg(reso, chatId, type, isSelf, isOffline, showNotify, addUnReaded, onBack)
            IMElemType.Special -> {
                ResolveSpecialMsg().dealSpecialMsg(reso, type)
                onBack.onResult(null, chatId, reso.date, 1)
            }
            IMElemType.Call, IMElemType.CallVideo, IMElemType.GroupCall ->
                dealWithRtcMsg(reso, chatId, type, isSelf, isOffline, showNotify, addUnReaded, onBack)
            else -> saveChatMsg(reso, chatId, type, isSelf, isOffline, showNotify, addUnReaded, onBack)
        }
    }

    private fun peerOf(reso: WsReceiveMsg<JsonElement>): Long? {
        return when (val ids = reso.userids) {
            is Number -> ids.toLong()
            is String -> ids.split(",").firstOrNull()?.trim()?.toLongOrNull()
            is List<*> -> ids.firstOrNull()?.toString()?.toDoubleOrNull()?.toLong()
            else -> null
        }
    }

    private fun dealWithGroupMsg(
        data: JsonElement,
        isOffline: Boolean,
        showNotify: Boolean,
        addUnReaded: Boolean,
        onBack: OnMsgBack
    ) {
        val contentType = try {
            data.asJsonObject.get("contentType")?.asInt ?: 0
        } catch (e: Exception) {
            0
        }
        if (isGroupNotice(data, contentType)) {
            // A notice into the open group chat counts no unread, as saveChatMsg's chatOpen.
            val groupId = try { data.asJsonObject.get("groupid")?.asLong } catch (e: Exception) { null }
            val chatOpen = IMConfig.CHATID == groupId && IMConfig.TYPE == IMConversationType.Group
            ResolveGroupMsg().dealWithGreatGroup(data, isOffline, addUnReaded && !chatOpen, onBack)
        } else {
            dealWithChatMsg(data, IMConversationType.Group, isOffline, showNotify, addUnReaded, onBack)
        }
    }

    /**
     * Group notices (mute, owner change, notice board...) carry their own content types, which are
     * not message types; a system message is a notice only when it switches the group's display
     * settings.
     */
    private fun isGroupNotice(data: JsonElement, contentType: Int): Boolean {
        if (contentType == WsDataGroup.CONTENT_TYPE_1000) {
            val sysType = try {
                val msg = JsonUtils.getSendGson().fromJson(data, WsDataGroup::class.java).msg
                com.google.gson.JsonParser.parseString(msg).asJsonObject.get("sysType")?.asInt
            } catch (e: Exception) {
                null
            }
            return sysType == IMSystemType.ShowGroupFuncMessage.type || sysType == IMSystemType.ShowInviteMessage.type
        }
        return IMElemType.convert(contentType) == IMElemType.NONE
    }

    /**
     * Stores a chat message (a copy already stored is reported as a duplicate).
     */
    private fun saveChatMsg(
        reso: WsReceiveMsg<JsonElement>,
        chatId: Long,
        type: IMConversationType,
        isSelf: Boolean,
        isOffline: Boolean,
        showNotify: Boolean,
        addUnReaded: Boolean,
        onBack: OnMsgBack
    ) {
        val msg = createMessage(reso, chatId, type, contentOf(reso), reso.contentType, isSelf)
        val chatOpen = IMConfig.CHATID == chatId && IMConfig.TYPE == type
        if (chatOpen || isSelf) msg.readStatus = 1
        val isAt = !isSelf && type == IMConversationType.Group && reso.contentType == IMElemType.At && isAtMe(msg.msg)
        val isAddUnRead = addUnReaded && !chatOpen && !isOffline
        val save = SaveMsgCallback(onBack, msg, reso, this, chatId, type, isAddUnRead, isAt, isSelf)
        val callBack = object : IMDataCallBack<Long> {
            override fun onSuccess(obj: Long) {
                save.onSuccess(obj)
                saveConversationLastMsg(msg)
                if (!isOffline) {
                    EventBusUtils.post(msg)
                    EventBusUtils.post(EventConversationRefresh(msg.dbId))
                    EventBusUtils.post(EventGetChatNum())
                    if (showNotify && !isSelf) notifyMsg(msg)
                }
            }

            override fun onError(errCode: Int, errMsg: String) {
                save.onError(errCode, errMsg)
            }
        }
        // Text-like messages take the text path: @ read marks and records, big content, warning words.
        if (reso.contentType == IMElemType.Text || MessageTextManager.getInstance().isChangeContentType(reso.contentType)) {
            MessageTextManager.getInstance().saveMsg(msg, isReceive = true, callBack = callBack)
        } else {
            MessageTask.getInstance().saveMsg(msg, callBack)
        }
    }

    /**
     * A call signal (BeanRtcMsg): an end state (100 and up) is stored as the chat's call record, the passing states
     * (invite, ring, accept, joined room) and, in the caller's call, the callee's decline or busy line are not. A live
     * signal from the other side goes on to the call: an invite to RtcStarer.receiveRtc, the others as the event of the
     * call going on with this chat.
     */
    private fun dealWithRtcMsg(
        reso: WsReceiveMsg<JsonElement>,
        chatId: Long,
        type: IMConversationType,
        isSelf: Boolean,
        isOffline: Boolean,
        showNotify: Boolean,
        addUnReaded: Boolean,
        onBack: OnMsgBack
    ) {
        val rtc = try {
            JsonUtils.getDefaultGson().fromJson(contentOf(reso), BeanRtcMsg::class.java)
        } catch (e: Exception) {
            null
        }
        // The callee's decline or busy line is the caller's signal only: the caller's record of it goes back.
        val calleeSignal = !isSelf && !isOffline && (rtc?.status == RtcMsgCons.RTC_REFUSE || rtc?.status == RtcMsgCons.RTC_CALLEE_BUSY) &&
            RtcStarer.isNowInRtc() && RtcStarer.getChatId() == chatId && RtcStarer.isCaller()
        if (rtc == null || rtc.status >= RtcMsgCons.RTC_END_AFTER_CONNECTED && !calleeSignal) {
            saveChatMsg(reso, chatId, type, isSelf, isOffline, showNotify, addUnReaded, onBack)
        } else {
            onBack.onResult(null, chatId, reso.date, 1)
        }
        if (rtc == null || isSelf || isOffline) return
        val event = when (rtc.status) {
            RtcMsgCons.RTC_CALLER_INVITE -> {
                RtcStarer.receiveRtc(
                    Utils.getContext(), chatId, rtc.room, rtc.rtcId, rtc.voiceLen,
                    isGroupRtc = type == IMConversationType.Group,
                    friendIds = rtc.ids.split(",").mapNotNull { it.trim().toLongOrNull() }.toMutableList(),
                    isVoiceRtc = reso.contentType != IMElemType.CallVideo,
                    token = rtc.token,
                    msg = rtc
                )
                return
            }
            RtcMsgCons.RTC_CALLEE_RING_STATUS -> RtcEventEnum.ON_CALLEE_RING
            RtcMsgCons.RTC_CALLEE_ACCEPT -> RtcEventEnum.ON_CALLEE_ACCEPT
            RtcMsgCons.RTC_JOINED_ROOM -> RtcEventEnum.ON_REMOTE_JOIN_ROOM
            RtcMsgCons.RTC_END_AFTER_CONNECTED -> RtcEventEnum.ON_RTC_END
            RtcMsgCons.RTC_CANCEL -> RtcEventEnum.ON_CALLER_CANCEL
            RtcMsgCons.RTC_REFUSE -> RtcEventEnum.ON_CALLEE_REFUSE
            RtcMsgCons.RTC_CALLEE_BUSY -> RtcEventEnum.ON_CALLEE_BUSY_LINE
            else -> return
        }
        if (RtcStarer.isNowInRtc() && RtcStarer.getChatId() == chatId) EventBusUtils.post(RtcEvent(event, rtc))
    }

    private fun isAtMe(content: String): Boolean {
        val at = try {
            JsonUtils.getDefaultGson().fromJson(content, MsgAt::class.java)
        } catch (e: Exception) {
            null
        } ?: return false
        val ids = at.memberId.split(",").map { it.trim() }
        // "" (as asAtText sends it), 0 or -1 stands for everyone in the group.
        return ids.contains(myId().toString()) || ids.contains("") || ids.contains("0") || ids.contains("-1")
    }

    private fun notifyMsg(msg: IMBeanMessage) {
        (AroUtils.get("/i_im/service").navigation() as? IIMService)?.sendOnlineMsgNotice(msg)
    }

    private fun createMessage(
        reso: WsReceiveMsg<JsonElement>,
        chatId: Long,
        type: IMConversationType,
        content: String,
        contentType: IMElemType,
        isSelf: Boolean
    ): IMBeanMessage = IMBeanMessage(
        chatId = chatId,
        serverId = reso.msgId ?: 0L,
        contactId = reso.senderid.toLongOrNull() ?: 0L,
        type = type,
        msg = content,
        isSelf = isSelf,
        contentType = contentType,
        createTime = reso.date,
        sendStatus = SendStatus.sendSuss,
        token = reso.token,
        destroy = reso.destroy,
        bubbleId = reso.bubbleId
    )

    /**
     * Stores a system message of the chat at once and returns it.
     */
    fun createSystemMsg(
        reso: WsReceiveMsg<JsonElement>,
        contactId: Long,
        type: IMConversationType,
        content: String,
        isSelf: Boolean
    ): IMBeanMessage {
        val msg = createMessage(reso, contactId, type, content, IMElemType.System, isSelf)
        msg.readStatus = 1
        msg.dbId = IMManagerExt.getInstance().messageManager.createMessage(msg)
        saveConversationRecord(contactId, type, reso.token, reso.date)
        saveConversationLastMsg(msg)
        return msg
    }

    /**
     * Makes the message the last one of its conversation (the newest stored one wins).
     */
    fun saveConversationLastMsg(msg: IMBeanMessage) {
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(msg.chatId, msg.type)
    }

    private fun dealWithSystemMsg(
        reso: WsReceiveMsg<JsonElement>,
        chatId: Long,
        type: IMConversationType,
        isSelf: Boolean,
        isOffline: Boolean,
        showNotify: Boolean,
        addUnReaded: Boolean,
        onBack: OnMsgBack
    ) {
        val content = contentOf(reso)
        val info = try {
            JsonUtils.getDefaultGson().fromJson(content, SystemMsg.systemInfo::class.java)
        } catch (e: Exception) {
            null
        }
        val group = type == IMConversationType.Group
        when (info?.sysType) {
            IMSystemType.GroupTimerClear -> if (group) {
                val clear = JsonUtils.getDefaultGson().fromJson(info.sysMsg, SystemMsg.GroupTimerClear::class.java)
                IMGroupManager.getInstance().getGroupMemberNameWithOther(
                    chatId, reso.senderid.toLongOrNull(), null,
                    GroupTimerClearCallback(clear, reso, this, chatId, type, isSelf, onBack)
                )
                return
            }
            IMSystemType.GroupPrayNotice -> if (group) {
                IMGroupManager.getInstance().getGroupMemberNameWithOther(
                    chatId, reso.senderid.toLongOrNull(), null, PrayCallback(info.sysMsg, reso)
                )
                onBack.onResult(null, chatId, reso.date, 1)
                return
            }
            IMSystemType.ScreenshotPunish, IMSystemType.ScreenshotDeleteChatHistory -> if (group) {
                val json = timerClearOf(info.sysMsg)
                IMGroupManager.getInstance().getGroupMemberNameWithOther(
                    chatId, reso.senderid.toLongOrNull(), null,
                    ScreenshotNotifyCallback(reso, isSelf, json, this, chatId, type, onBack)
                )
                return
            }
            IMSystemType.BothClear -> {
                val json = timerClearOf(info.sysMsg)
                if (group) {
                    IMGroupManager.getInstance().getGroupMemberNameWithOther(
                        chatId, reso.senderid.toLongOrNull(), null,
                        GroupOwnerCallback(reso, isSelf, this, json, chatId, type, onBack, isOffline)
                    )
                } else {
                    val userName = if (isSelf) Utils.getContext().getString(R.string.you)
                    else IMFriendsManager.getInstance().getFriendInfo(chatId)?.nickname ?: ""
                    makeDestroyData(json, userName, chatId, reso, type, isSelf, onBack, isOffline)
                }
                return
            }
            IMSystemType.WhisperScreenShot -> if (!group && !isSelf && IMFriendsManager.getInstance().getFriendInfo(chatId)?.LPunishment == 2) {
                // the "screenshot taken … Clear" row beside the notice, under its own server id (the date)
                val ask = createSystemMsg(reso.copy(msgId = reso.date), chatId, type, SystemMsgUtils.getScreenshotAsk(reso.date), false)
                if (!isOffline) EventBusUtils.post(ask)
            }
            IMSystemType.SingleTimerClear -> if (!group) {
                // The friend's setting is read again from the server once the notice is stored.
                val json = timerClearOf(info.sysMsg)
                if (json != null) {
                    FriendSocketApi.relationInfo(chatId).setOnSuss(DestroyDataWork(chatId, type, json))
                }
            }
            IMSystemType.ReadStatusMark -> {
                // a read receipt (the friend's, or this user's own from another device or the pull) marks the
                // listed messages read; it is no chat row
                if (group) ChatMsgReadMarkManager.instance.updateGroupMsgSendStatusMark(chatId, info.sysMsg, isOffline)
                else ChatMsgReadMarkManager.instance.updateMsgSendStatusMark(chatId, info.sysMsg, isOffline)
                onBack.onResult(null, chatId, reso.date, 1)
                return
            }
            else -> {
            }
        }
        saveChatMsg(reso, chatId, type, isSelf, isOffline, showNotify, addUnReaded, onBack)
    }

    private fun timerClearOf(sysMsg: String): SystemMsg.sysSingleTimerClear? = try {
        JsonUtils.getDefaultGson().fromJson(sysMsg, SystemMsg.sysSingleTimerClear::class.java)
    } catch (e: Exception) {
        null
    }

    /**
     * The burn-after-reading setting of the chat changed (status 0 off, otherwise time seconds):
     * stores it, tells the screens and adds a notice naming who changed it.
     */
    fun makeDestroyData(
        json: SystemMsg.sysSingleTimerClear?,
        userName: String,
        contactId: Long,
        reso: WsReceiveMsg<JsonElement>,
        type: IMConversationType,
        isSelf: Boolean,
        onBack: OnMsgBack,
        isOffline: Boolean
    ) {
        val destroy = if (json == null || json.status == 0) 0 else (json.time ?: 0)
        if (type == IMConversationType.Group) {
            IMGroupManager.getInstance().updateGroupInfo(groupId = contactId, destroy = destroy)
            EventBusUtils.post(EventGroupDestroy(contactId, type, destroy))
        } else {
            IMFriendsManager.getInstance().updateFriendStatus(contactId, destroy = destroy)
            EventBusUtils.post(EventSingleDestroy(contactId, type, destroy))
        }
        val content = if (destroy == 0)
            Utils.getContext().getString(R.string.im_sb_turned_off_destroy, userName)
        else
            Utils.getContext().getString(R.string.im_sb_turned_on_destroy, userName)
        val msg = createSystemMsg(reso, contactId, type, SystemMsgUtils.getMsg(content), isSelf)
        if (!isOffline) EventBusUtils.post(msg)
        onBack.onResult(msg, contactId, reso.date)
    }

    /*<recall and edit>*/

    private fun dealWithWithdraw(reso: WsReceiveMsg<JsonElement>, chatId: Long, type: IMConversationType, onBack: OnMsgBack) {
        // The body is the server id of the recalled message.
        val serverId = contentOf(reso).trim().toLongOrNull() ?: reso.msgId ?: 0L
        val msg = IMManagerExt.getInstance().messageManager.getMsgByServerIdWithTrue(chatId, type, serverId)
        if (msg == null) {
            onBack.onResult(null, chatId, reso.date, 2)
            return
        }
        val revokeMsg = msg.copy()
        val chat = Ref.LongRef().apply { element = chatId }
        val group: IMBeanGroup? = if (type == IMConversationType.Group) IMGroupManager.getInstance().getGroupInfoById(chatId) else null
        val sender = reso.senderid.toLongOrNull() ?: 0L
        // A recall by someone other than the author is a manager's recall.
        val owner: Long? = if (sender != msg.contactId) sender else null
        val callBack = WithdrawMsgCallBack(this, msg, reso, group, group != null, owner, revokeMsg, chat, onBack)
        if (type == IMConversationType.Group) {
            IMGroupManager.getInstance().getGroupMemberNameWithOther(chatId, sender, listOf(msg.contactId.toString()), callBack)
        } else {
            val name = IMFriendsManager.getInstance().getFriendInfo(msg.contactId)?.nickname ?: ""
            callBack.onSuccess(IMBeanName(name, name))
        }
    }

    /**
     * Whether the recall notice stays in the chat: always outside groups, for the people involved
     * and for the owner and managers; for the other members only while the group shows managers'
     * recalls.
     */
    fun checkShouldHideWithdrawMsgInGroupChat(
        msg: IMBeanMessage,
        reso: WsReceiveMsg<JsonElement>,
        group: IMBeanGroup?,
        isManagerWithdrawOpen: Boolean,
        owner: Long?
    ): Boolean {
        if (group == null || owner == null) return true
        val me = myId()
        if (reso.senderid.toLongOrNull() == me || msg.contactId == me) return true
        if (IMGroupManager.getInstance().isGroupOwnerOrMangerToSelf(group.id)) return true
        return isManagerWithdrawOpen
    }

    private fun dealWithEdit(reso: WsReceiveMsg<JsonElement>, chatId: Long, type: IMConversationType, onBack: OnMsgBack) {
        // The body is {"msgId": server id of the edited message, "msg": its new content}.
        val edit = try {
            reso.msg?.let { if (it.isJsonPrimitive) com.google.gson.JsonParser.parseString(it.asString) else it }?.asJsonObject
        } catch (e: Exception) {
            null
        }
        val serverId = edit?.get("msgId")?.asLong ?: 0L
        val content = edit?.get("msg")?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        val msg = IMManagerExt.getInstance().messageManager.getMsgByServerIdWithTrue(chatId, type, serverId)
        if (msg == null || content == null) {
            onBack.onResult(null, chatId, reso.date, 2)
            return
        }
        IMManagerExt.getInstance().messageManager.updateMessageWithEdit(msg.dbId, content, msg.contactId)
        val edited = IMManagerExt.getInstance().messageManager.getMessage(msg.dbId) ?: msg
        EventBusUtils.post(EventReciveEditMsg(edited))
        IMManagerExt.getInstance().conversationManager.makeWithDrawMsg(edited)
        onBack.onResult(edited, chatId, reso.date, 1)
    }

    /*<customer service>*/

    private fun dealWithCustomerSevMsg(data: JsonElement, isOffline: Boolean, onBack: OnMsgBack) {
        val reso: WsReceiveMsg<JsonElement> = JsonUtils.getSendGson().fromJson(data, receiveType)
        // every customer-service message belongs to the service account's chat; one from a staff member
        // (its sender) means a person has taken the chat over
        val chatId = KefuAccount.officalId
        if ((reso.senderid.toLongOrNull() ?: 0L) !in listOf(0L, chatId)) KefuAccount.setCSChatTime()
        val msg = createMessage(reso, chatId, IMConversationType.CustomerSev, contentOf(reso), reso.contentType, false)
        msg.dbId = IMManagerExt.getInstance().customerSevManager.createMessage(msg)
        IMManagerExt.getInstance().conversationManager.saveConversion(chatId, IMConversationType.CustomerSev)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(chatId, IMConversationType.CustomerSev)
        if (!isOffline) EventBusUtils.post(EventReceiveCustomerSevMsg(msg))
        onBack.onResult(msg, chatId, reso.date)
    }

    /*<friends>*/

    private fun dealWithFriend(data: JsonElement, isOffline: Boolean, onBack: OnMsgBack) {
        val friend = JsonUtils.getSendGson().fromJson(data, WsDataFriends::class.java)
        val senderId = friend.senderid.toLongOrNull() ?: 0L
        when (friend.contentType) {
            FriendsManager.FRIENDS_APPLY -> {
                // kept for the new-friends list (status 1: waiting, readStatus 1: unread)
                IMManagerExt.getInstance().friendsManager.saveFriendApply(
                    IMBeanFriendApply(
                        contactId = senderId, createTime = friend.date, nickname = friend.nickname,
                        usericon = friend.usericon, way = friend.method, status = 1, requestType = friend.requestType,
                        method = friend.method, whoShare = friend.type?.name, bubbleId = friend.bubbleId
                    ), friend.applyMsg ?: "", friend.bubbleId, true
                )
                SystemNotificationAccount.sendApplyFriend(
                    friend.msgId, senderId, friend.usericon, friend.nickname, friend.date,
                    friend.method, friend.applyMsg ?: ""
                )
                onBack.onResult(null, senderId, friend.date, 1)
            }
            FriendsManager.FRIENDS_AGREE -> {
                IMManagerExt.getInstance().friendsManager.updateFriendApplyStatus(senderId, 2, 0)
                if (!isOffline) {
                    saveConversationRecord(senderId, IMConversationType.Single, friend.token, friend.date)
                }
                // The new friend is fetched and kept (friends list and store) before the greeting
                // rows, which name them, are stored.
                IMFriendsManager.getInstance().saveFriendData(senderId) {
                    thread(block = FriendAcceptWork(friend, this@MakeMsg, onBack))
                }
            }
            else -> {
                log("好友消息 ${friend.contentType}")
                thread(block = DelayedFriendBack(onBack, friend))
            }
        }
    }

    private fun dealWithSecretFriend(data: JsonElement, isOffline: Boolean, onBack: OnMsgBack) {
        val friend = JsonUtils.getSendGson().fromJson(data, WsDataFriends::class.java)
        val secretRec = try {
            JsonUtils.getDefaultGson().fromJson(friend.msg, BeanSecretRec::class.java)
        } catch (e: Exception) {
            null
        }
        if (secretRec == null) {
            onBack.onResult(null, friend.senderid.toLongOrNull() ?: 0L, friend.date, 2)
            return
        }
        thread(block = SecretAcceptWork(secretRec.firend, friend, secretRec, isOffline, this, onBack))
    }
}
