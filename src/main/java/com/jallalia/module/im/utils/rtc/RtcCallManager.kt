package com.jallalia.module.im.utils.rtc

import android.app.Activity
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanPushNotice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.send.config.MessageBuilder
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.PushUtil
import com.jallalia.module.rtcui.RtcMemberInfo
import com.jallalia.module.rtcui.constants.RtcMsgCons
import com.jallalia.module.rtcui.listeners.impl.AbstractRtcMsgManager
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.status.RTCType

/**
 * 音视频通话信令：通话的每个状态都作为通话消息（Call / CallVideo / GroupCall，内容为 BeanRtcMsg）
 * 经 IM 发给对方。
 * Passing states (invite, ringing, accepted, joined) and the callee's decline and busy line go
 * straight to the socket; end states are sent as ordinary messages so that both sides keep a call
 * record in the chat (a decline or busy line's by the caller).
 * IMLifecycle hands this to RtcStarer once the user has agreed to the policy.
 */
class RtcCallManager : AbstractRtcMsgManager() {

    companion object {
        /** Whether the app-lock screen is showing (IMLifecycle.onScreenPwdChange). */
        @Volatile
        var isScreenLocked = false
    }

    /** The chat of the last call; kept after reset so a quick reply still knows where to go. */
    private var mLastChatId: Long = 0

    override fun update(chatId: Long, roomId: String, rtcId: String, token: String) {
        super.update(chatId, roomId, rtcId, token)
        mLastChatId = chatId
    }

    private fun elemType(callType: String): IMElemType = when (callType) {
        RTCType.VIDEO.type, RTCType.VIDEO_GROUP.type -> IMElemType.CallVideo
        RTCType.VOICE_GROUP.type -> IMElemType.GroupCall
        else -> IMElemType.Call
    }

    private fun conversationType(callType: String): IMConversationType =
        if (callType == RTCType.VOICE_GROUP.type || callType == RTCType.VIDEO_GROUP.type || mIsGroup)
            IMConversationType.Group else IMConversationType.Single

    /**
     * Sends one call state. The body carries the room, its token and the call id; a group call
     * also lists its members.
     */
    private fun sendRtcMsg(
        chatId: Long,
        status: Int,
        callType: String,
        rtcId: String = mRtcId,
        time: Long = 0,
        direct: Boolean = false
    ) {
        if (chatId == 0L) return
        val body = BeanRtcMsg(
            room = mRoomId,
            token = mToken,
            status = status,
            time = time,
            rtcId = rtcId,
            ids = if (mIsGroup) mMemberIds.joinToString(",") else "",
            selfId = mMyUid
        )
        val builder = MessageClient.with(chatId, conversationType(callType))
            .asMessageStr(elemType(callType), JsonUtils.getJsonStr(body))
        if (direct) builder.direct(true)
        val message = MessageBuilder(builder).apply { send() }.mIBeanMessage
        // The ack leaves a busy record's row as it is (SendResManager), so the caller's record is stored as sent here.
        if (!direct && status == RtcMsgCons.RTC_CALLEE_BUSY) IMManagerExt.getInstance().messageManager.updateMessageInfo(message.dbId, SendStatus.sendSuss)
        // A direct signal is never stored, so no ack completes its job: move the queue on, as IMProvider.sendUpgradeGroup does.
        if (direct) ChatMsgSendProxy.getInstance().next()
    }

    override fun sendRtcInvite(chatId: Long, room: BeanRoomInfo, rtcType: String) {
        mChatId = chatId
        mLastChatId = chatId
        mRoomId = room.channel
        mToken = room.token
        sendRtcMsg(chatId, RtcMsgCons.RTC_CALLER_INVITE, rtcType, direct = true)
    }

    override fun cancelRtc(chatId: Long, isCaller: Boolean, rtcId: String, token: String, callType: String) {
        if (token.isNotEmpty()) mToken = token
        // Only the caller who cancels sends it; the callee's record comes from MakeMsg.
        if (isCaller) {
            sendRtcMsg(chatId, RtcMsgCons.RTC_CANCEL, callType, rtcId)
        }
    }

    override fun refuseRtc(chatId: Long, rtcId: String, callType: String) {
        // The caller's onCalleeRefuseRtc sends the record; MakeMsg brings it here.
        sendRtcMsg(chatId, RtcMsgCons.RTC_REFUSE, callType, rtcId, direct = true)
    }

    /** 私密会话的好友：来电不弹出通话界面 */
    override fun isPrivateFriend(chatId: Long): Boolean =
        IMFriendsManager.getInstance().isSecretFriend(chatId)

    override fun isScreenPwd(): Boolean = isScreenLocked

    override fun onRtcEnd(chatId: Long, isCurUserHangup: Boolean, isCaller: Boolean, time: Long, callType: RTCType) {
        // Only the side that hangs up sends the record, so the chat gets it once.
        if (isCurUserHangup) {
            sendRtcMsg(chatId, RtcMsgCons.RTC_END_AFTER_CONNECTED, callType.type, time = time)
        }
    }

    override fun onRtcError(chatId: Long, callType: RTCType, isTrigger: Boolean) {
        if (isTrigger) {
            sendRtcMsg(chatId, RtcMsgCons.RTC_INTERRUPTED_BY_ERROR, callType.type)
        }
    }

    /** 通话被电话等打断：在聊天里留一条系统提示 */
    override fun interruptByOtherApp(chatId: Long, voiceRtc: Boolean, groupRtc: Boolean) {
        if (chatId == 0L) return
        val message = SystemMsgUtils.saveSystemMsg(
            chatId,
            if (groupRtc) IMConversationType.Group else IMConversationType.Single,
            SystemMsgUtils.getRtcInterruptedMsg(chatId, voiceRtc, groupRtc),
            IMSystemType.RtcCallInterrupted
        )
        EventBusUtils.post(message)
    }

    override fun onCalleeRefuseRtc(chatId: Long, rtcId: String, callType: String) {
        sendRtcMsg(chatId, RtcMsgCons.RTC_REFUSE, callType, rtcId)
    }

    override fun onRtcBusyLine(chatId: Long, isCaller: Boolean, rtcId: String, callType: String) {
        // The busy callee's signal goes direct; the caller sends the record, which MakeMsg brings to the callee.
        sendRtcMsg(chatId, RtcMsgCons.RTC_CALLEE_BUSY, callType, rtcId, direct = !isCaller)
    }

    override fun onRtcInviteTimeout(chatId: Long, isCaller: Boolean, callType: RTCType) {
        // The caller records the unanswered call.
        if (isCaller) {
            sendRtcMsg(chatId, RtcMsgCons.RTC_INVITE_TIMEOUT, callType.type)
        }
    }

    override fun onJoinRoom(chatId: Long, isCaller: Boolean, callType: RTCType) {
        sendRtcMsg(chatId, RtcMsgCons.RTC_JOINED_ROOM, callType.type, direct = true)
    }

    /** 关闭来电通知 */
    override fun closeRtcOptions(isVoiceRtc: Boolean) {
        PushUtil.getInstance().reset(mChatId)
    }

    /** 锁屏时的来电：以通知提示，点开后进入通话 */
    override fun notifyInviteRtc(chatId: Long, senderId: Long, voiceCall: Boolean, groupRtc: Boolean, msg: String) {
        val summary = StringUtils.getString(if (voiceCall) R.string.im_summary_voice_call else R.string.im_summary_video_call)
        PushUtil.getInstance().PushNotify(
            BeanPushNotice(
                chatId = chatId,
                senderId = senderId,
                type = if (groupRtc) IMConversationType.Group else IMConversationType.Single,
                contentType = if (groupRtc) IMElemType.GroupCall else if (voiceCall) IMElemType.Call else IMElemType.CallVideo,
                msg = msg,
                isSelf = false,
                summary = summary
            )
        )
    }

    override fun notifyWhenCallerCancel(chatId: Long, senderId: Long, voiceCall: Boolean, groupRtc: Boolean) {
        PushUtil.getInstance().reset(chatId)
    }

    /** 群通话成员的昵称和头像 */
    override suspend fun getGroupMemberInfo(groupId: Long?, members: List<RtcMemberInfo>) {
        members.forEach { member ->
            val info = (if (groupId != null) IMGroupManager.getInstance().getGroupMemberInfo(groupId, member.id) else null)
                ?: IMFriendsManager.getInstance().getContactInfo(member.id)
            if (info != null) {
                member.name = info.getFriendOrGroupName()
                member.avatarUrl = info.avatar
            }
        }
    }

    override fun goQuickReply(activity: Activity) {
        if (mLastChatId == 0L) return
        ChatActivity.go(activity, mLastChatId, IMConversationType.Single)
    }

    override fun sendRingStatusMsg(chatId: Long, ring: Boolean, callType: RTCType) {
        if (ring) sendRtcMsg(chatId, RtcMsgCons.RTC_CALLEE_RING_STATUS, callType.type, direct = true)
    }

    override fun onCalleeAcceptInvite(chatId: Long, type: RTCType) {
        sendRtcMsg(chatId, RtcMsgCons.RTC_CALLEE_ACCEPT, type.type, direct = true)
    }

    /** 来电快捷回复：挂断后把文字发给来电的人 */
    override fun quickReply(text: String) {
        if (mLastChatId == 0L || text.isEmpty()) return
        MessageClient.with(mLastChatId, IMConversationType.Single).asTextNew(text).send()
    }
}
