/*
 * Builds the home-tab conversation list and deletes single conversations. getConversation runs the
 * query and filtering inside an inner mLaunch(mDefault) block and awaits its result in the outer
 * mLaunch(mMain) block before handing it to renderConversationList; when getView() is null,
 * nothing is rendered. delConversation removes the contact's messages first, then the conversation
 * row, then posts EventGetChatNum.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventGetChatNum
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.offical.FileAccount
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.utlis.EventBusUtils

/**
 * 会话列表（首页第一个标签）：与 ConversationPresenter 相同的筛选，但直接交给视图会话表的行。
 */
class ConversationPresenter2 : SocketLiveData<ConversationContract2.View>() {

    fun getConversation() {
        mLaunch(mMain) {
            val deferred = mLaunch(mDefault) {
                val secretFriend = IMFriendsManager.instance.getSecretFriend().map { it.friendId }
                // distinctBy keeps the first entry per contactId in the order the store returns,
                // before any sorting, so which duplicate survives does not depend on lastTime; the
                // second sort is stable, so rows stay newest-first within the pinned and unpinned
                // groups.
                val all = IMManagerExt.instance.conversationManager.conversationListByAll
                // one entry per contact, pinned first then newest; secret friends and group-creation entries are hidden
                all.distinctBy { it.contactId }.sortedByDescending { it.lastTime }
                    .sortedByDescending { it.top.toBoolean() }
                    .filter { !secretFriend.contains(it.contactId) && it.type != IMConversationType.CreateGroup }
                    .filter { !OfficialManager.isFilterPartOffical(it.contactId, FileAccount.officalId) }
                    .toMutableList<IMBeanConversation>()
            }
            getView()?.renderConversationList(deferred.await())
        }
    }

    fun delConversation(identify: Long?, type: IMConversationType) {
        // identify must be non-null; the !! throws before anything is deleted.
        IMManagerExt.instance.messageManager.delMsgByContactId(identify!!, type)
        IMManagerExt.instance.conversationManager.delConversionByChatId(identify, type)
        EventBusUtils.post(EventGetChatNum())
    }
}
