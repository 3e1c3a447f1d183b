/*
 * Builds the visible conversation list in an mDefault coroutine and renders it from an mMain
 * coroutine. Also deletes a conversation together with its messages, then posts EventGetChatNum.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventGetChatNum
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.offical.FileAccount
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.model.Conversation
import com.jallalia.module.im.model.NorConversation

class ConversationPresenter : XPresenter<ConversationContract.View>() {

    fun getConversation() {
        mLaunch(mMain) {
            val deferred = mLaunch(mDefault) {
                val secretFriend = IMFriendsManager.instance.getSecretFriend().map { it.friendId }
                val arrayList = ArrayList<Conversation>()
                val all = IMManagerExt.instance.conversationManager.conversationListByAll
                // one entry per contact, pinned first then newest; secret friends and group-creation entries are hidden
                val lastList = all.distinctBy { it.contactId }.sortedByDescending { it.lastTime }
                    .sortedByDescending { it.top.toBoolean() }
                    .filter { !secretFriend.contains(it.contactId) && it.type != IMConversationType.CreateGroup }
                lastList.forEach {
                    if (!OfficialManager.isFilterPartOffical(it.contactId, FileAccount.officalId)) {
                        arrayList.add(NorConversation(it))
                    }
                }
                arrayList
            }
            // await suspends this coroutine until the list is built; if getView() returns null,
            // nothing is rendered.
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
