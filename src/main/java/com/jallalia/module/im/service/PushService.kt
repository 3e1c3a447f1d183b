/*
 * Turns stored messages into local notifications and plays the matching alert sounds. Each notice
 * is built from a BaseMessage made by MessageFactory, and messages it cannot map are skipped. For
 * sound, playXiu is used when the top activity is a ChatActivity already showing that chat,
 * meaning identify and type both match. Otherwise playVoice is used, and vibration follows the
 * cached notice settings. The offline paths finish by posting refresh events so that the
 * conversation list and any open chat reload.
 */
package com.jallalia.module.im.service

import com.jallalia.im.basic.bean.BeanPushNotice
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventPushOffline
import com.jallalia.im.basic.event.EventPushOfflineToChat
import com.jallalia.im.basic.event.EventPushOfflineToCustomerChat
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.PushUtil
import com.jallalia.utlis.SystemPlay
import com.tencent.mars.xlog.Mloger

class PushService {
    fun sendOnlineMsgNotice(beanMsg: IMBeanMessage) {
        val message: BaseMessage = MessageFactory.getMessage(beanMsg) ?: return
        PushUtil.getInstance().PushNotify(
            BeanPushNotice(message.chatId, message.sender,
                message.type, message.contentType!!, message.message?.msg ?: "",
                message.isSelf, message.summary))
    }

    fun sendOfflineMsgNoticeByCustomer(time: Long?) {
        // lastMsgByUnRead may be null. In that case no notice is built, but the sound and
        // vibration steps below still run on the settings alone.
        val maxMessage = IMManagerExt.getInstance().customerSevManager.lastMsgByUnRead
        Mloger.e("------" + maxMessage)
        if (maxMessage != null) {
            val message = MessageFactory.getMessage(maxMessage) ?: return
            // The trailing lambda ignores PushNotify's callback value, so here, unlike
            // sendOfflineMsgNotice, sound does not depend on whether a notice was shown.
            PushUtil.getInstance().PushNotify(
                BeanPushNotice(message.chatId, message.sender,message.type,
                    message.contentType!!,message.message?.msg ?: "",message.isSelf,message.summary,false)){

            }
        }

        val (_, isSound, isShake) = CacheHelper.getInstance().getNoticeSet()
        if (isSound) {
            val topActivity = AppManager.getInstance().topActivity()
            if (topActivity != null && topActivity is ChatActivity) {
                if (topActivity.identify == maxMessage?.chatId && topActivity.type == maxMessage?.type) {
                    SystemPlay.playXiu()
                } else {
                    SystemPlay.playVoice()
                }
            } else {
                SystemPlay.playVoice()
            }
        }
        if (isShake) {
            SystemPlay.playVibrate()
        }
        // Only a positive time is forwarded to the customer chat.
        if (time != null && time > 0) {
            EventBusUtils.post(EventPushOfflineToCustomerChat(time))
        }
    }

    /**
     * 离线消息推送
     */
    fun sendOfflineMsgNotice(event: EventPushOffline) {
        val chatIdList = event.chatId
        // Declared once for the whole loop. Each PushNotify callback overwrites it, and the sound
        // and vibration checks read whatever value it holds when they run.
        var isNotice = false
        for (beanOfflineTag in chatIdList) {
            // A chat with no unread message of this conversation type is skipped.
            val maxCreateTimeMessage = IMManagerExt.getInstance().messageManager.getLastUnReadByChatId(
                beanOfflineTag.chatId, event.type
            )?:continue
            Mloger.e("onMessageEvent-----------------" + maxCreateTimeMessage.createTime + "----" + beanOfflineTag.date)

            // Messages that MessageFactory cannot map are skipped, moving on to the next chat.
            val message = MessageFactory.getMessage(maxCreateTimeMessage) ?: continue
            PushUtil.getInstance().PushNotify(BeanPushNotice(message.chatId, message.sender,message.type,
                message.contentType!!,message.message?.msg ?: "",message.isSelf,message.summary,false)){isNotice=it}

            // The notice settings are read again for every chat in the loop.
            val (_, isSound, isShake) = CacheHelper.getInstance().getNoticeSet()

            if (isSound && isNotice) {
                val topActivity = AppManager.getInstance().topActivity()
                if (topActivity != null && topActivity is ChatActivity) {
                    if (topActivity.identify == message.chatId && topActivity.type == message.type) {
                        SystemPlay.playXiu()
                    } else {
                        SystemPlay.playVoice()
                    }
                } else {
                    SystemPlay.playVoice()
                }
            }

            if (isShake&& isNotice) {
                SystemPlay.playVibrate()
            }

            Mloger.e("刷新离线消息最后一条")

        }
        Mloger.e("有推送消息,更新" + event.chatId + "----" + event.type)
        // A single conversation-list refresh is posted after all chats have been handled.
        EventBusUtils.post(EventConversationRefresh(0L))

        // 如果当前在聊天界面，则刷新该聊天界面
        Mloger.e("--------更新内容 (" + ChatInfoUtils.getIdentity() + "::" + ChatInfoUtils.getType() + ")")
        // The ids are joined with commas, so this is a substring test. For example, ids 12 and 305
        // give "12,305", which contains an open chat id of 30. The exact match below then finds no
        // chat, so nothing is posted.
        val sbChatId = event.chatId.joinToString(",") { it.chatId.toString() }
        if (sbChatId.contains(ChatInfoUtils.getIdentity().toString()) && event.type == ChatInfoUtils.getType()) {

            val chat = event.chatId.firstOrNull { it.chatId == ChatInfoUtils.getIdentity() }
            Mloger.e("-----PushServiee----" + chat?.date)
            if (chat != null) {
                EventBusUtils.post(EventPushOfflineToChat(chat.chatId, event.type, chat.date))
            }
            return
        }
    }
}
