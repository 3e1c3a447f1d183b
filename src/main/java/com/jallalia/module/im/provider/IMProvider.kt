/*
 * Implements the IIMProvider service that other modules reach through ARouter, passing each call
 * on to the IM managers, chat utilities, socket and mail stores without keeping any state of its
 * own. Contact lookups check the logged-in user from UserInfoUtils first, then fall back to
 * IMFriendsManager, and map the result into BeanContact. Group info is fetched over the network,
 * written into IMGroupManager, and then read back so that a stored group name takes precedence.
 * Outgoing system and moment messages are built here and handed to the send pipeline, and chat
 * bubble ids are resolved to drawable resources.
 */
package com.jallalia.module.im.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMSpecialType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.api.arouter.provider.IIMProvider
import com.jallalia.lib.api.bean.BeanContact
import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.api.bean.BeanGroupBasis
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.websocket.send.ChatMsgManager2
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.imageload.rewrite.DomainRewriter
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.utils.ChatBgUtils
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.rtc.RtcCallManager
import com.jallalia.module.rtcui.RtcStarer
import com.tencent.mars.xlog.Mloger

/**
 * Bridges the IIMProvider interface to the IM managers. Lookups for the logged-in user's own id
 * are answered from UserInfoUtils rather than the friend store.
 */
// found by its type (AroProviderApi.getIMApi); ARouter asks for a path as well
@Route(path = "/i_im/provider")
class IMProvider : IIMProvider {

    /**
     * A null group id returns without touching the view.
     */
    override fun loadGroupHeadView(groupId: Long?, view: ImageView, array: Array<String>?) {
        groupId ?: return
        ChatInfoUtils.loadGroupIcon(view, groupId, array)
    }

    override fun loadGroupSuperIcon(view: TextView, isSuper: Boolean?, isKnowledge: Boolean) {
        ChatInfoUtils.showSuperIcon(view, isSuper, isKnowledge)
    }

    override fun loadVipIcon(
        name: View,
        tag: TextView,
        isVip: Boolean?,
        experience: String?,
        type: Int?
    ) {
    }

    /**
     * A null id returns without ever invoking back. On failure the callback receives a
     * BeanGroupBasis that carries only errCode and errMsg, so callers must check those fields
     * rather than expect an id or name.
     */
    override fun getGroupInfoByNet(groupId: Long?, back: (info: BeanGroupBasis) -> Unit) {
        groupId ?: return
        IMGroupManager.getInstance().getGroupInfo(groupId,
            object : IMDataCallBack<IMBeanGroup> {
                override fun onError(errCode: Int, errMsg: String) {
                    back.invoke(
                        BeanGroupBasis(
                            errCode = errCode,
                            errMsg = errMsg
                        )
                    )
                }

                override fun onSuccess(obj: IMBeanGroup) {
                    // The fetched super, owner and ban fields are stored first, so the
                    // getGroupInfoById read that follows reflects them; a missing owner is stored
                    // as 0.
                    IMGroupManager.getInstance().updateGroupInfo(
                        obj.id,
                        superExpired = obj.superExpired,
                        superTag = obj.superTag,
                        ownerId = obj.owner ?: 0L,
                        killStatus = obj.killStatus,
                        bannedReason = obj.bannedReason
                    )
                    // The stored record's group name wins, and the fetched object's name is used
                    // only when that record is absent or yields no name.
                    val info = IMGroupManager.getInstance().getGroupInfoById(obj.id)
                    back.invoke(
                        BeanGroupBasis(
                            id = obj.id,
                            groupName = info?.getGroupName() ?: obj.getGroupName(),
                            superExpired = obj.superExpired,
                            isSuper = obj.isSuper,
                            owner = obj.owner ?: 0L,
                            killExpired = obj.bannedReason,
                            killStatus = obj.killStatus
                        )
                    )
                }

            })
    }

    override fun sendUpgradeGroup(groupId: Long?) {
        // Sends a SuperGroup system message with empty content into the group conversation
        // directly. groupId must be non-null, or the !! throws.
        MessageClient.with(groupId!!, IMConversationType.Group)
            .asSystem(IMSystemType.SuperGroup, "")
            .direct(true)
            .send()
        ChatMsgSendProxy.getInstance().next()
    }

    /**
     * isTo picks the self-side bubble; otherwise the friend-side bubble is returned.
     */
    override fun getDefaultBubble(isTo: Boolean): Int {
        return if (isTo) R.drawable.rect_chat_bubble_self else R.drawable.rect_chat_bubble_friend
    }

    /**
     * Ids 1 to 5 map to the numbered to/from drawables, and any other id, including 0 or a
     * negative one, falls back to the default. For example, bubbleId 7 with isTo false gives
     * rect_chat_bubble_friend.
     */
    override fun getBubbleRes(bubbleId: Int, isTo: Boolean): Int {
        return when (bubbleId) {
            1 -> if (isTo) R.drawable.to_1 else R.drawable.from_1
            2 -> if (isTo) R.drawable.to_2 else R.drawable.from_2
            3 -> if (isTo) R.drawable.to_3 else R.drawable.from_3
            4 -> if (isTo) R.drawable.to_4 else R.drawable.from_4
            5 -> if (isTo) R.drawable.to_5 else R.drawable.from_5
            else -> getDefaultBubble(isTo)
        }
    }

    override fun init(context: Context?) {
    }

    /**
     * Only the contact's id, head and name are used: it is saved as a group member who is not a
     * friend, with an empty string and 0 for the remaining two arguments.
     */
    override fun saveContactInfo(contact: BeanContact) {
        Mloger.d("---------保存用户信息----------$contact")
        IMFriendsManager.getInstance()
            .saveGroupMemberNotFriend(contact.id, contact.head, contact.name, "", 0)
    }

    override fun isIMSocketConnect(): Boolean {
        return IMWebSocket.getInstance().isConnect()
    }

    /**
     * When friendId equals the logged-in user's id, the result is built from the user's own
     * profile with the friend flag false, and that profile's icon and nickname must be non-null or
     * the !! throws. Otherwise the friend record supplies avatar and getFriendName() with the
     * friend flag true, and an id with no record yields null.
     */
    override fun getFriendById(friendId: Long): BeanContact? {
        val userInfo = UserInfoUtils.getInstance().userInfo
        if (userInfo != null && userInfo.id != null && friendId == userInfo.id!!) {
            return BeanContact(
                friendId,
                userInfo.userIcon!!,
                userInfo.nickname!!,
                false,
                vipPendantId = userInfo.vipPendantId
            )
        }
        val friend = IMFriendsManager.getInstance().getFriendInfo(friendId) ?: return null
        return BeanContact(
            friend.friendId,
            friend.avatar,
            friend.getFriendName(),
            true,
            vipPendantId = friend.vipPendantId
        )
    }

    /**
     * Uses the same lookup order as getFriendById, but the friend branch reads usericon and
     * nickName directly instead of avatar and getFriendName().
     */
    override fun getFriendByIdNoRemark(friendId: Long): BeanContact? {
        val userInfo = UserInfoUtils.getInstance().userInfo
        if (userInfo != null && userInfo.id != null && friendId == userInfo.id!!) {
            return BeanContact(
                friendId,
                userInfo.userIcon!!,
                userInfo.nickname!!,
                false,
                vipPendantId = userInfo.vipPendantId
            )
        }
        val friend = IMFriendsManager.getInstance().getFriendInfo(friendId) ?: return null
        return BeanContact(
            friend.friendId,
            friend.usericon,
            friend.nickName,
            true,
            vipPendantId = friend.vipPendantId
        )
    }

    /**
     * Unlike the two friend lookups, this reads getContactInfo and takes the friend flag from the
     * record's isFriend instead of fixing it to true. VIP fields are copied as well, and a null
     * isVip counts as false.
     */
    override fun getContactById(contactId: Long): BeanContact? {
        val userInfo = UserInfoUtils.getInstance().userInfo
        if (userInfo != null && userInfo.id != null && contactId == userInfo.id!!) {
            return BeanContact(
                id = contactId,
                head = userInfo.userIcon!!,
                name = userInfo.nickname!!,
                friend = false,
                vip = userInfo.isVip == true,
                vipColor = userInfo.vipColor,
                vipExperience = userInfo.vipExperience,
                vipPendantId = userInfo.vipPendantId
            )
        }
        val friend = IMFriendsManager.getInstance().getContactInfo(contactId) ?: return null
        return BeanContact(
            friend.friendId,
            friend.avatar,
            friend.getFriendName(),
            friend.isFriend,
            friend.isVip == true,
            friend.vipColor,
            friend.vipExperience,
            friend.vipPendantId
        )
    }

    /**
     * With isFriend true, only ids found in the current friends list are kept. For example,
     * userIds [1, 2, 3] with friends [2, 3, 9] sends to 2 and 3; with isFriend false, every given
     * id is sent to.
     */
    override fun sendMomentMsg(userIds: List<Long>, spContent: String, isFriend: Boolean) {
        val toUsers =
            if (isFriend) {
                val allFriends =
                    IMFriendsManager.getInstance().friendsList.map { it.friendId }
                userIds.filter {
                    allFriends.contains(it)
                }
            } else userIds
        toUsers.forEach {
            // Each recipient gets its own Moment special message in a single-chat conversation,
            // created without being saved.
            val msg = SystemMsgUtils.createSpecialMsgNotSave(
                it,
                IMConversationType.Single, spContent, IMSpecialType.Moment
            )

            // The message's dbId is set to its serverId before sending, and the same serverId is
            // also passed to sendMessageImg.
            msg.dbId = msg.serverId
            ChatMsgManager2(msg.chatId, IMConversationType.Single).sendMessageImg(msg, msg.serverId)
        }

    }

    /**
     * The logged-in user counts as their own friend, so their id returns true even when the friend
     * store has no entry for it.
     */
    override fun isFriend(userId: Long): Boolean {
        return IMFriendsManager.getInstance()
            .isFriend(userId) || userId == UserInfoUtils.getInstance().userId
    }

    override fun isBlackFriend(userId: Long): Boolean {
        return IMFriendsManager.getInstance()
            .isBlackFriend(userId)
    }

    override fun deleteChatBg() {
        ChatBgUtils.deleteAllChatBg()
    }

    /**
     * This and the mail methods below all delegate to the mailMsgExt held by the IMManagerExt
     * instance, so they read and change the same mail store.
     */
    override fun getMailLastTime(): Long {
        return IMManagerExt.getInstance().mailMsgExt.mailLastTime
    }

    override fun updataMails(list: List<BeanDBMail>) {
        IMManagerExt.getInstance().mailMsgExt.updataMails(list)
    }

    override fun deleteNoInclude(ids: List<Long>) {
        IMManagerExt.getInstance().mailMsgExt.deleteNoInclude(ids)
    }

    override fun getAllMails(): List<BeanDBMail> {
        return IMManagerExt.getInstance().mailMsgExt.allMails
    }

    override fun getUnreadCount(): Int {
        return IMManagerExt.getInstance().mailMsgExt.unreadCount
    }

    override fun signReaded(id: Long) {
        IMManagerExt.getInstance().mailMsgExt.signReaded(id)
    }

    override fun signAllReaded() {
        IMManagerExt.getInstance().mailMsgExt.signAllReaded()
    }

    /**
     * Each call registers a newly created RtcCallManager with RtcStarer.
     */
    override fun initRtcCall() {
        RtcStarer.init(RtcCallManager())
    }

    /**
     * URL rewriting is left entirely to DomainRewriter.
     */
    override fun replaceOssDomain(originUrl: String): String {
        return DomainRewriter.replaceOssDomain(originUrl)
    }

}
