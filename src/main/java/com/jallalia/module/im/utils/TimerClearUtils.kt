/*
 * Manages a chat's timed-clear setting: it calls the socket API to accept an invitation or turn
 * the setting off, stores the new destroy value on the friend, and rewrites pending
 * TimerClearInvite messages with a status number. For each change it posts a saved local tip and a
 * SystemMessage wrapped in ChatSendMsg on the event bus. destroyChoice and destroyRefuse hold the
 * instance lock only while their bodies register the request. The database rewrite in
 * updateMsgAllUnTimer runs in a background coroutine, so it may finish after the tips are posted.
 */
package com.jallalia.module.im.utils

import android.text.TextUtils
import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.im.basic.event.EventScreenShotState
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessage
import com.jallalia.module.im.ui.chat.ChatSendMsg
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class TimerClearUtils {

    companion object {

        /**
         * The lazy delegate uses Kotlin's default synchronized mode, so concurrent first calls
         * share one instance.
         */
        private val instance: TimerClearUtils by lazy { TimerClearUtils() }

        /**
         * Java callers see this getter as obtainInstance().
         */
        @JvmName("obtainInstance") fun getInstance(): TimerClearUtils {
            return instance
        }
    }

    @Synchronized
    fun destroyChoice(invite_id: Int, time: Int, chatId: Long, type: IMConversationType) {
        // Sends the chosen time for invite_id. A 706 failure marks pending invites with status 3,
        // and other failure codes are ignored. On success, pending invites get status 1, and the
        // friend's destroy value is set to time.
        SingleSocketApi.destroyChoice(invite_id, time)
            .setOnFail { code: Int, _: String, _: JsonElement? ->
                // 706: the invitation is no longer valid
                if (code == 706) {
                    ToastUtil.showShort("\u9080\u8bf7\u5df2\u5931\u6548")
                    updateMsgAllUnTimer(chatId, 3)
                }
            }
            .setOnSuss { _: BeanBase?, _: String ->
                updateMsgAllUnTimer(chatId, 1)
                // The screenshot tip and message are added only when screenshot is not already
                // enabled for this chat, which avoids a duplicate tip. The state event is posted
                // either way.
                val chatScreen = IMManagerExt.getInstance().isChatScreen(chatId, type)
                if (!chatScreen) {
                    openSceen(1, chatId, type)
                }
                EventBusUtils.post(EventScreenShotState(chatId, type, true, true))

                IMFriendsManager.getInstance().updateFriendStatus(
                    chatId,
                    destroy = time
                )
                sendTimerMessage(chatId, type, time)
            }
    }

    fun openSceen(screen: Int, chatId: Long, type: IMConversationType) {
        // The tip text depends only on screen.toBoolean(), and the same screen value goes into the
        // system payload with sendId set to chatId.
        val msg = if (screen.toBoolean()) {
            Utils.getContext().getString(R.string.they_open_screenshot_swicth)
        } else {
            Utils.getContext().getString(R.string.they_close_screenshot_swicth)
        }
        EventBusUtils.post(SystemMsgUtils.saveSystemMsg(chatId, type, msg))
        SystemMessage(
            JsonUtils.getJsonStr(
                SystemMsg.sysSingleTimerClear(
                    screen,
                    sendId = chatId
                )
            ), IMSystemType.IsOpenScreen
        ).apply {
            message?.apply {
                this.chatId = chatId
                this.contactId = chatId
                this.sendStatus = SendStatus.sendSuss
                this.readStatus = 0
                // The message type is always set to Single, whatever type the caller passed.
                this.type = IMConversationType.Single
            }
            // Throws if SystemMessage leaves message null.
            EventBusUtils.post(ChatSendMsg(message!!))
        }
    }

    fun sendTimerMessage(chatId: Long, type: IMConversationType, destroy: Int) {
        // With destroy 0 this is only the agree text. Any other value uses the reject-open text
        // plus THUMBNAIL_CLEAR and a closing quote mark.
        var msg = if (destroy == 0) Utils.getContext().getString(R.string.im_you_agree_msg_clear) else {
            Utils.getContext()
                .getString(R.string.im_you_reject_open_clear) + MessageImageManager.THUMBNAIL_CLEAR + "\u201D"
        }

        // A second line is added only for nonzero destroy: value 1 gets the quit-chat text, and
        // any other value gets the delay text from TimeUtils.getDestroyStr. For example, destroy 1
        // yields two lines, while destroy 0 yields one.
        if (destroy == 1) {
            val string = Utils.getContext().getString(R.string.im_quit_chat_will_be_clear)
            msg = msg + "\n" + string
        } else if (destroy != 0) {
            val string = Utils.getContext()
                .getString(R.string.im_msg_will_how_be_clear, TimeUtils.getDestroyStr(destroy))
            msg = msg + "\n" + string
        }

        EventBusUtils.post(SystemMsgUtils.saveSystemMsg(chatId, type, msg, IMSystemType.TimerClearTip))
        // This payload carries plan = 2; sendTimerCloseMessage builds the same payload without
        // plan.
        val messageSys = SystemMsg.sysSingleTimerClear(
            destroy,
            plan = 2
        )

        SystemMessage(
            JsonUtils.getJsonStr(
                messageSys
            ), IMSystemType.SingleTimerClear
        ).apply {
            message?.apply {
                this.chatId = chatId
                this.contactId = chatId
                this.sendStatus = SendStatus.sendSuss
                this.readStatus = 0
                // Unlike openSceen, this keeps the caller's conversation type.
                this.type = type
            }
            EventBusUtils.post(ChatSendMsg(message!!))
        }
    }

    fun sendTimerCloseMessage(chatId: Long, type: IMConversationType, destroy: Int) {
        // Uses the same branching as sendTimerMessage, with different strings: 0 gives the
        // turned-off text, 1 the exit-chat text, and any other value the delay text.
        var msg = if (destroy == 0) Utils.getContext()
            .getString(R.string.im_you_turn_off_timer_clear) else {
            Utils.getContext()
                .getString(R.string.im_you_turn_on_timer_clear) + MessageImageManager.THUMBNAIL_CLEAR + "\u201D"
        }

        if (destroy == 1) {
            val string = Utils.getContext().getString(R.string.im_set_after_exite_chat_auto_clear)
            msg = msg + "\n" + string
        } else if (destroy != 0) {
            val string = Utils.getContext()
                .getString(R.string.im_set_after_msg_au_clear, TimeUtils.getDestroyStr(destroy))
            msg = msg + "\n" + string
        }

        EventBusUtils.post(SystemMsgUtils.saveSystemMsg(chatId, type, msg, IMSystemType.TimerClearTip))

        SystemMessage(
            JsonUtils.getJsonStr(
                SystemMsg.sysSingleTimerClear(
                    destroy
                )
            ), IMSystemType.SingleTimerClear
        ).apply {
            message?.apply {
                this.chatId = chatId
                this.contactId = chatId
                this.sendStatus = SendStatus.sendSuss
                this.readStatus = 0
                this.type = type
            }
            EventBusUtils.post(ChatSendMsg(message!!))
        }
    }

    @Synchronized
    fun destroyRefuse(chatId: Long, type: IMConversationType) {
        // If the chat currently has a nonzero destroy value, the server is asked to set it to 0
        // first, and failure leaves everything unchanged. Otherwise there is no server call:
        // invites get status 2 and the agree tip is sent locally.
        if (IMManagerExt.getInstance().getChatDestroy(chatId, type) != 0) {
            SingleSocketApi.setFriendBurningAfterReading(chatId, 0, null)
                .setOnFail { _: Int, _: String, _: JsonElement? ->
                }
                .setOnSuss { _: String?, _: String ->
                    IMFriendsManager.getInstance().updateFriendStatus(
                        chatId,
                        destroy = 0,
                    )
                    updateMsgAllUnTimer(chatId, 2)
                    sendTimerCloseMessage(chatId, type, 0)
                }
        } else {
            updateMsgAllUnTimer(chatId, 2)
            sendTimerMessage(chatId, type, 0)
        }
    }

    fun updateMsgAllUnTimer(chatId: Long, status: Int) {
        // Runs on the mDefault dispatcher, so callers return before the messages are rewritten.
        mLaunch(mDefault) {
            val singleTimerClearUnConfirmMsg = IMManagerExt.getInstance().messageManager
                .getSingleTimerClearUnConfirmMsg(
                    chatId,
                    IMSystemType.TimerClearInvite.type
                )
            Mloger.e("-----------------------------$singleTimerClearUnConfirmMsg")
            // Each message stores JSON twice over: an outer systemInfo whose sysMsg field holds
            // the TimerClearInvite JSON.
            val iterator: Iterator<IMBeanMessage> = singleTimerClearUnConfirmMsg.iterator()
            while (iterator.hasNext()) {
                val next: IMBeanMessage = iterator.next()
                val msg = next.msg
                var systemInfo: SystemMsg.systemInfo? = null
                // An empty or unparsable outer JSON leaves systemInfo null. sysMsg is then null
                // too, and the message is skipped.
                if (!TextUtils.isEmpty(msg)) {
                    try {
                        systemInfo = JsonUtils.getDefaultGson()
                            .fromJson(msg, SystemMsg.systemInfo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Mloger.e(systemInfo.toString())
                val sysMsg = systemInfo?.sysMsg
                var timerClearInvite: SystemMsg.TimerClearInvite? = null
                if (!TextUtils.isEmpty(sysMsg)) {
                    try {
                        timerClearInvite = JsonUtils.getDefaultGson()
                            .fromJson(sysMsg, SystemMsg.TimerClearInvite::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // timerClearInvite can be non-null only when systemInfo parsed, so the later
                // systemInfo!! cannot be null here.
                timerClearInvite?.let {
                    Mloger.e(timerClearInvite.toString())
                    timerClearInvite.status = status
                    // The inner object is serialized back into sysMsg before the outer one is, so
                    // the stored msg holds the new status.
                    systemInfo?.sysMsg = JsonUtils.getJsonStr(timerClearInvite)
                    next.msg = JsonUtils.getJsonStr(systemInfo!!)
                    next.run {
                        // extra is set from true.toInt() and saved along with msg under dbId.
                        extra = true.toInt().toString()
                        IMManagerExt.getInstance().messageManager.updateMessageInfo(
                            dbId,
                            msg = this.msg,
                            extra = extra
                        )
                    }
                    // Posted per message after the database update, so listeners can redraw that
                    // row.
                    EventBusUtils.post(EventChatRefreshData(next))
                }
            }
        }
    }
}
