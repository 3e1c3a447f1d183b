/*
 * Keeps the state of one call session for an IRtcMsgManager implementation: the peer chat, room,
 * RTC id, token, member list and own user id. update fills the identifiers, and updateMembers
 * switches the session into group mode. reset clears the identifiers and members but leaves mMyUid
 * and mToken as they are.
 */
package com.jallalia.module.rtcui.listeners.impl

import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.rtcui.listeners.IRtcMsgManager

abstract class AbstractRtcMsgManager : IRtcMsgManager {

    protected var mChatId: Long = 0     // 对方 ChatId
    protected var mIsGroup: Boolean = false // 是否为群音视频
    protected val mMemberIds: MutableList<Long> = mutableListOf()
    protected var mRoomId: String = ""    // RTC 房间标识 ID
    var mMyUid: Long = 0     // 我方用户 ID
        protected set
    protected var mRtcId: String = ""    // RTC 房间 ID
    protected var mToken: String = ""    // Rtc 的 Token

    override fun update(chatId: Long, roomId: String, rtcId: String, token: String) {
        this.mChatId = chatId
        this.mRoomId = roomId
        this.mRtcId = rtcId
        // A null user id from UserInfoUtils is stored as 0.
        mMyUid = UserInfoUtils.getInstance().getUserId() ?: 0
        mToken = token
    }

    override fun updateMembers(memberIds: List<Long>) {
        // Calling updateMembers is what marks the session as a group call, and only reset turns
        // that back off.
        mIsGroup = true
        mMemberIds.clear()
        mMemberIds.addAll(memberIds)
    }

    override fun reset() {
        mChatId = 0
        mRoomId = ""
        mRtcId = ""
        mIsGroup = false
        mMemberIds.clear()
    }

}
