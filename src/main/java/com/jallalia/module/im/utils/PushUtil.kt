/*
 * Turns incoming IM push notices into either an in-app sound or vibration cue, or a status-bar
 * notification. PushNotify drops the user's own messages and every system message except the
 * kick-off type. It then checks the global IMConfig screen flags: on the conversation list, a
 * visible private conversation, customer-service chat or the matching open chat, it hands off to
 * sendMsgNoitce for a cue only. Otherwise it works out a title, a mute state and a summary, and
 * posts a notification whose id is the chatId hash. Both paths read the cached notice settings and
 * report through onBack when sound or vibration applies.
 */
package com.jallalia.module.im.utils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context.NOTIFICATION_SERVICE
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanPushNotice
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.utils.BadgerManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.utlis.SystemPlay
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import java.util.UUID

class PushUtil {

    /**
     * A null pushData does nothing. onBack only ever receives true, and only when the cached sound
     * or vibration setting is on and the message is not muted or filtered out first.
     */
    fun PushNotify(pushData: BeanPushNotice?, onBack: ((Boolean) -> Unit)? = null) {
        if (pushData != null) {
            if (pushData.isSelf) {
                return
            }
            //系统通知同时过滤掉，不展示通知
            if (pushData.contentType == IMElemType.System) {
                // An empty msg or JSON that fails to parse yields null, which falls into the else
                // branch below and drops the message.
                val systemInfo = if (!TextUtils.isEmpty(pushData.msg)) {
                    try {
                        JsonUtils.defaultGson.fromJson(pushData.msg, SystemMsg.systemInfo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else null
                // Only KillNotice continues to the notification path; a null sysType or any other
                // system type returns here.
                when (systemInfo?.sysType) {
                    IMSystemType.KillNotice, -> {
                        //踢下线
                    }
                    else -> {
                        return
                    }
                }
            }
            //处于会话列表或可见的私密会话页面时只播放提示，不发通知栏通知
            if (IMConfig.ISCONVERSATION || (IMConfig.IS_PRIVATE_CONVERSATION
                            && IMConfig.IS_VISIBLE_PRIVATE_CONVERSATION_VIEW)
            ) {
                // On these screens the user can already see new messages, so only the in-app cue
                // runs and no notification is posted.
                sendMsgNoitce(pushData, onBack)
                return
            }
            if (IMConfig.IS_CUSTOMER_SEV_CHAT && pushData.type == IMConversationType.CustomerSev) {
                sendMsgNoitce(pushData, onBack)
                return
            }
            //判断是否在指定会话页面，根据会话类型匹配
            if (IMConfig.ISCHAT && pushData.type == IMConfig.TYPE) {
                // Both the conversation type and the chatId must match the open chat; the same
                // chatId under another type still gets a notification.
                if (pushData.chatId == IMConfig.CHATID) {
                    sendMsgNoitce(pushData, onBack)
                    return
                }
            }
            BadgerManager.getUnReadNumber()
            var isAt = false//是否@自己
            val title: String //会话昵称
            // Here true means muted and the notification is suppressed, the opposite sense of the
            // same-named flag in sendMsgNoitce.
            var isNotice = false//是否免打扰
            when {
                pushData.type == IMConversationType.Single -> {
                    val friend = IMFriendsManager.getInstance().getFriendInfo(pushData.chatId)
                    if (friend != null) {
                        title = friend.getFriendName()
                        isNotice = friend.notice.toBoolean()

                        // A friend marked as a private conversation is always muted while
                        // private-conversation mode is off.
                        if (friend.privateConversation.toBoolean()
                                && !IMConfig.IS_PRIVATE_CONVERSATION
                        ) {
                            isNotice = true
                        }
                    } else {
                        title = ""
                    }

                }
                pushData.type == IMConversationType.Group -> {
                    val group =
                            IMGroupManager.getInstance().getGroupInfoById(pushData.chatId)
                    val atNum = IMManagerExt.getInstance().conversationManager.getUnReadAtNum(
                        pushData.chatId,
                        pushData.type
                    )
                    // A null count from the conversation manager counts as no unread mentions.
                    isAt = atNum != null && atNum > 0

                    if (group != null) {
                        title = group.getGroupName()
                        // The group's answer is inverted, so a true result from group.isNotice
                        // means the notification is shown.
                        isNotice = !group.isNotice(isHavAtSelfMsg(pushData))
                    } else {
                        title = ""
                    }
                }
                pushData.type == IMConversationType.CustomerSev -> {
                    // Customer-service chats have no mute check, so isNotice stays false for them.
                    title = StringUtils.getString(R.string.im_online_service)
                }
                else -> {
                    title = ""
                }
            }
            //免打扰，不发送通知
            if (isNotice) {
                return
            }
            //桌面通知是否发送
            val noticeSet = CacheHelper.instance.getNoticeSet()
            val pushNotice = noticeSet.pushNotice
            if (!pushNotice) {
                return
            }

            // Group messages get a sender prefix such as "Ann: " built from the member's remark;
            // isSelf is already known to be false here.
            val mGroup =
                if (pushData.type == IMConversationType.Group && pushData.contentType != IMElemType.System && !pushData.isSelf)
                    IMGroupManager.getInstance()
                        .getGroupMemberRemark(pushData.chatId, pushData.senderId) + ": "
                else ""

            // The chat's unread count, with 0 when it is unknown; it feeds the count prefix, the
            // badge number and the Xiaomi badge.
            val number = IMManagerExt.getInstance().conversationManager.getUnReadNum(
                pushData.chatId,
                pushData.type
            ) ?: 0
            val isMsgHidden = UserInfoUtils.instance.isMsgHidden

            // Example: a group chat with number 3, isAt true, remark "Ann" and messages not hidden
            // gives im_count_prefix formatted with "3", then the @ prefix, then "Ann: " and the
            // summary. With messages hidden it is the count prefix plus im_new_msg. Call messages
            // skip the count and mention prefixes.
            val summary = when (pushData.type) {
                IMConversationType.CustomerSev -> {
                    val customerSevPerson =
                            IMManagerExt.getInstance().customerSevManager.getSevMan(
                                pushData.senderId
                            )
                    // A fixed label plus the agent's name, or nothing when the sender is not a
                    // known agent.
                    val mCustomerSev = customerSevPerson?.let { "客服${it.name}: " }
                    val allUnReadNum =
                            IMManagerExt.getInstance().customerSevManager.getAllUnReadNum()
                    (if (allUnReadNum > 1) {
                        Utils.getContext()
                            .getString(R.string.im_count_prefix, allUnReadNum.toString())
                    } else "") +
                            (mCustomerSev ?: "") + pushData.summary
                }
                else -> {
                    when (pushData.contentType) {
                        IMElemType.Call, IMElemType.GroupCall, IMElemType.CallVideo -> {
                            if (!isMsgHidden) {
                                pushData.summary
                            } else {
                                StringUtils.getString(R.string.im_new_msg)
                            }
                        }
                        else -> {
                            ((if (number > 1) {
                                Utils.getContext()
                                    .getString(R.string.im_count_prefix, number.toString())
                            } else "") + (if (!isMsgHidden) {
                                (if (isAt) {
                                    Utils.getContext().getString(R.string.im_someone_at_you_prefix)
                                } else "") + mGroup + pushData.summary
                            } else StringUtils.getString(R.string.im_new_msg)
                                    ))
                        }
                    }
                }
            }


            val nm = BaseApp.instance().getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            val builder = NotificationCompat.Builder(BaseApp.instance())


            // The chat id and conversation type travel as extras; SINGLE_TOP reuses the target
            // activity when it is already on top instead of stacking another copy.
            val extraIntent = Intent(Intent.ACTION_VIEW, Uri.parse("zwhl_scheme://chat.com/blank"))
            extraIntent.setExtraId(pushData.chatId)
            extraIntent.setExtraType(pushData.type)
            extraIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Voice and video calls, but not group calls, replace the type with 1000 and carry the
            // raw msg payload as data.
            if (pushData.contentType == IMElemType.Call || pushData.contentType == IMElemType.CallVideo) {
                // 打开音视频通话
                extraIntent.setExtraType(1000)
                extraIntent.setExtraData(pushData.msg)
            }
            // A random request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT does
            // not overwrite the extras of a pending intent made for another chat; FLAG_IMMUTABLE
            // meets the mutability flag newer Android versions require.
            val pendingIntent = PendingIntent.getActivity(
                BaseApp.instance(),
                UUID.randomUUID().hashCode(),
                extraIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // On Android 8 and later the "chat" channel must already be registered, or the system
            // does not show the notification.
            builder.setChannelId("chat")
                .setContentTitle(title).setContentText(summary)
                .setContentIntent(pendingIntent).setTicker(title + ":" + summary)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)

            // The badge number is attached only when BadgerManager reports that notification
            // badges are supported.
            if (BadgerManager.isAddNotificationBadger()) {
                builder.setNumber(number).setBadgeIconType(
                    NotificationCompat.BADGE_ICON_SMALL
                )
            }
            // onBack fires whenever either setting is on, but the system defaults for sound and
            // vibration are applied only when pushData.isNotice is true.
            val isPlayVoice = noticeSet.sound
            val isPlayVibration = noticeSet.vibration
            if (isPlayVoice && isPlayVibration) {
                onBack?.invoke(true)
                if (pushData.isNotice) {
                    builder.setDefaults(Notification.DEFAULT_ALL)
                }
            } else if (isPlayVoice) {
                onBack?.invoke(true)
                if (pushData.isNotice) {
                    builder.setDefaults(Notification.DEFAULT_SOUND)
                }
            } else if (isPlayVibration) {
                onBack?.invoke(true)
                if (pushData.isNotice) {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE)
                }
            }
            // Call notices get their own ringtone and a vibration pattern: wait 800 ms, then
            // vibrate for 1000 ms.
            if (isRtcNotice(pushData.contentType)) {

                Mloger.d("=========fdsafgasdgsadgasgdsag=====" + "android.resource://" + BaseApp.instance().packageName + "/R.raw.calling_ringtone")
                builder.setSound(
                    Uri.parse(
                        "android.resource://" + BaseApp.instance().packageName + "/raw/calling_ringtone"
                    )
                )//设置提示声音
                builder.setVibrate(longArrayOf(800, 1000))//设置震动
            }
            val notification = builder.build()
            // Plain assignment leaves AUTO_CANCEL as the only flag, so tapping the notification
            // dismisses it.
            notification.flags = Notification.FLAG_AUTO_CANCEL
            BadgerManager.setXiaoMiBadger(notification, number)

            // Keying by the chatId hash makes a new message from the same chat replace that chat's
            // earlier notification.
            nm.notify(pushData.chatId.hashCode(), notification)

        }
    }


    /**
     * 判断@中是否有自己
     */
    private fun isHavAtSelfMsg(pushData: BeanPushNotice): Boolean {
        // Non-At messages, an empty msg and unparsable JSON all return false.
        if (pushData.contentType == IMElemType.At) {
            val data = if (!TextUtils.isEmpty(pushData.msg))
                try {
                    JsonUtils.defaultGson.fromJson(
                        pushData.msg,
                        HashMap::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            else null
            if (data != null) {
                // A non-empty memberId matches when it lists the current user id as an entry. An
                // absent or empty memberId counts as addressing everyone, so the result is true.
                if (!TextUtils.isEmpty(data["memberId"] as CharSequence?)) {
                    // The match is on whole entries after splitting on commas, so "12,34" matches
                    // user 34 but not user 3.
                    return (data["memberId"] as String?)?.split(",")?.contains(UserInfoUtils.instance.userId.toString())!!
                }
                return true
            }

        }
        return false
    }


    /** 发出消息通知方法**/
    private fun sendMsgNoitce(msg: BeanPushNotice, onBack: ((Boolean) -> Unit)?) {
        // Conversations of the System type never produce a cue.
        if (msg.type == IMConversationType.System) {
            return
        }
        if (msg.isSelf) {
            return
        }
        // Here true means the user should be alerted. Unknown friends or groups keep the default,
        // and other conversation types are always alerted.
        var isNotice = true//是否提醒
        val noticeSet = CacheHelper.instance.getNoticeSet()
        val pushNotice = noticeSet.pushNotice//是否弹出通知
        val sound = noticeSet.sound//播放声音
        val vibration = noticeSet.vibration//播放震动
        when {
            msg.type == IMConversationType.Single -> {
                val friend = IMFriendsManager.getInstance().getFriendInfo(msg.chatId)
                if (friend != null) {
                    isNotice = !friend.notice.toBoolean()
                }
            }
            msg.type == IMConversationType.Group -> {
                val group = IMGroupManager.getInstance().getGroupInfoById(msg.chatId)
                if (group != null) {
                    isNotice = group.isNotice(isHavAtSelfMsg(msg))
                }
            }
        }

        // The push-notice switch gates the in-app cues as well, even though no notification is
        // posted here.
        if (!pushNotice) {
            return
        }
        //是否播放声音
        if (sound && isNotice) {
            onBack?.invoke(true)
            if (msg.isNotice) {
                val activity = AppManager.instance.topActivity()
                // A separate short sound plays when the top activity is the very chat this message
                // belongs to; otherwise the normal message sound plays.
                if (activity is ChatActivity && activity.identify == msg.chatId && activity.type == msg.type) {

                    SystemPlay.playXiu()
                } else {
                    SystemPlay.playVoice()
                }
            }
        }

        Mloger.d("sendMsgNoitce[vibration]$vibration [isNotice]$isNotice")
        //是否震动
        if (vibration && isNotice) {
            // When both sound and vibration apply, onBack is invoked twice for one message.
            onBack?.invoke(true)
            if (msg.isNotice) {
                SystemPlay.playVibrate()
            }
        }
    }

    /**重置通知栏**/
    fun reset(pushId: Long? = null) {
        // A null pushId cancels all of this app's notifications; otherwise it cancels the
        // notification whose id equals pushId.hashCode().
        val nm = BaseApp.instance().getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (pushId != null) {
            nm.cancel(pushId.hashCode())
        } else {
            nm.cancelAll()
        }
    }

    /** 判断通知是否是RTC消息**/
    fun isRtcNotice(contentType: IMElemType): Boolean {
        // Voice, video and group calls count as RTC; every other element type does not.
        return when (contentType) {
            IMElemType.Call,
            IMElemType.GroupCall,
            IMElemType.CallVideo -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * The lazy delegate defaults to synchronized initialization, so a single shared PushUtil is
     * created on first access. JvmName lets Java call instance(), and getInstance() gives Java a
     * second way to reach it.
     */
    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instance")
        val instance: PushUtil by lazy { PushUtil() }
    }
}
