/*
 * Declares the call operations a call UI can invoke: signalling (invite, cancel, refuse, busy,
 * ring status, accept), end and error reporting, group member lookup and quick-reply handling.
 * Only signatures appear here, so what each call sends or stores depends on the implementation.
 * Call type is passed as a type string in some methods and as RTCType in others; the defaults are
 * the voice type string and RTCType.VOICE. getGroupMemberInfo is a suspend function, so it can
 * only be called from a coroutine or another suspend function.
 */
package com.jallalia.module.rtcui.listeners

import android.app.Activity
import com.jallalia.module.rtcui.RtcMemberInfo
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.status.RTCType

interface IRtcMsgManager {
    /**
     * The default is evaluated on each call, so a call without arguments gets a new empty list.
     */
    fun updateMembers(memberIds: List<Long> = ArrayList())

    //发送邀请
    fun sendRtcInvite(chatId: Long, room: BeanRoomInfo, rtcType: String = RTCType.VOICE.type)

    //取消音视频
    fun cancelRtc(chatId: Long, isCaller: Boolean, rtcId: String, token: String, callType: String = RTCType.VOICE.type)

    //拒绝语音
    fun refuseRtc(chatId: Long, rtcId: String, callType: String = RTCType.VOICE.type)

    //朋友是否私聊屏蔽模式
    fun isPrivateFriend(chatId: Long): Boolean

    //是否为密聊模式
    fun isScreenPwd(): Boolean

    //通话正常结束
    fun onRtcEnd(
        chatId: Long,
        isCurUserHangup: Boolean,
        isCaller: Boolean,
        time: Long,
        callType: RTCType = RTCType.VOICE
    )

    //通话因为异常等原因结束
    fun onRtcError(chatId: Long, callType: RTCType, isTrigger: Boolean)

    //手机或者其他app中断
    fun interruptByOtherApp(chatId: Long, voiceRtc: Boolean, groupRtc: Boolean)

    //被叫方拒绝通话
    fun onCalleeRefuseRtc(chatId: Long, rtcId: String, callType: String = RTCType.VOICE.type)

    //通话忙线
    fun onRtcBusyLine(chatId: Long, isCaller: Boolean, rtcId: String, callType: String = RTCType.VOICE.type)

    //通话邀请超时
    fun onRtcInviteTimeout(chatId: Long, isCaller: Boolean, callType: RTCType = RTCType.VOICE)

    //对方已加入房间
    fun onJoinRoom(chatId: Long, isCaller: Boolean, callType: RTCType)

    //取消通话具体操作
    fun reset()

    //取消弹窗
    fun closeRtcOptions(isVoiceRtc: Boolean)

    //通知收到通话邀请
    fun notifyInviteRtc(chatId: Long, senderId: Long, voiceCall: Boolean, groupRtc: Boolean = false, msg: String)

    //主叫方取消
    fun notifyWhenCallerCancel(chatId: Long, senderId: Long, voiceCall: Boolean, groupRtc: Boolean = false)

    //获取群成员信息
    suspend fun getGroupMemberInfo(groupId: Long?, members: List<RtcMemberInfo>)

    //跳转快捷编辑框
    fun goQuickReply(activity: Activity)

    //发送响铃状态消息
    fun sendRingStatusMsg(chatId: Long, ring: Boolean, callType: RTCType)

    //通知接受通话，发送状态消息等。包含单人群成员变化等情况。当做一切工作的开始
    fun onCalleeAcceptInvite(chatId: Long, type: RTCType = RTCType.VOICE)

    //快捷填充消息
    fun quickReply(text: String)

    //更新房间数据后的回调
    fun update(chatId: Long, roomId: String, rtcId: String, token: String)
}
