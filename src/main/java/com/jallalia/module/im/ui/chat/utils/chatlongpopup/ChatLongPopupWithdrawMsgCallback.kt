/*
 * Rewrites a just-withdrawn message locally as a system notice and pushes the change to the
 * database, the popup and the conversation. withdrawMsgSuccess passes the message's contactId as
 * edId only for messages the user did not send, then invokes the callback at once. The callback
 * uses edId to pick the notice text. For the user's own messages it also stops a playing voice
 * clip and starts the re-edit countdown for text types. Finally it updates the row keyed by the
 * original message's dbId.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.extend.show
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.utils.RevokeMsgTimer
import com.jallalia.module.im.ui.chat.utils.timerclear.ChatTimerClearU
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * 消息撤回成功后的回调：把本地消息改为系统提示、更新数据库并刷新会话最后一条消息。
 * 参数：msg(BeanBase?) + revokeMsg(String)；捕获 edId / target / popup / original。
 */
private class ChatLongPopupWithdrawMsgCallback(
    private val edId: Long?,
    private val target: IMBeanMessage,
    private val popup: ChatLongPopup,
    private val original: IMBeanMessage,
) : (BeanBase?, String) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") msg: BeanBase?, revokeMsg: String) {
        Mloger.d("撤回成功")
        // A non-null edId means another person's message was withdrawn, so the notice names the
        // friend and both the voice cleanup and the re-edit handling are skipped.
        if (edId != null) {
            target.msg = SystemMsgUtils.getMsg(Utils.getContext().getString(R.string.im_you_withdrea_someone_msg, popup.chat.friendInfo?.getFriendName()))
        } else {
            if (target.contentType == IMElemType.VoiceNew) {
                IMManagerExt.getInstance().messageManager.delFile(target)
                val voice = target.msg
                var voiceBean: MsgVoice? = null
                if (!TextUtils.isEmpty(voice)) {
                    // Voice JSON that cannot be parsed is logged and ignored, which leaves
                    // voiceBean null so playback is not touched.
                    try {
                        voiceBean = JsonUtils.defaultGson.fromJson(voice, MsgVoice::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (voiceBean != null && AppAudioPlayer.getInstance().isPlayingByPath(voiceBean.path)) {
                    AppAudioPlayer.getInstance().stop()
                }
            }
            // Only these four text-like types get a re-editable revoke notice and a countdown;
            // every other type gets the generic notice.
            if (popup.chat.contentType == IMElemType.TextNew || popup.chat.contentType == IMElemType.Text ||
                popup.chat.contentType == IMElemType.At || popup.chat.contentType == IMElemType.FromGroupReply
            ) {
                // The !! cannot fail here because the condition already matched a non-null type.
                target.msg = SystemMsgUtils.getRevokeMsg(popup.chat.message?.msg.orEmpty(), popup.chat.contentType!!)
                RevokeMsgTimer.getInstance().addTimeDown(target.chatId, target.dbId)
                // The flag is set before the dialog opens, so the tip appears once and then not
                // again until the preference is cleared.
                if (!SPUtils.get("revokeMsgEdit", false)) {
                    SPUtils.put("revokeMsgEdit", true)
                    ConfirmDialog()
                        .setTitle(popup.context.getString(R.string.im_hint))
                        .setContent(popup.context.getString(R.string.im_reedit_and_recall_tip))
                        .setConfirm(popup.context.getString(R.string.im_i_konw))
                        .show(popup.context)
                }
            } else {
                target.msg = SystemMsgUtils.getMsg(popup.context.getString(R.string.im_you_withdrew_a_msg))
            }
        }
        // Both branches end here. The message becomes a system item owned by the current user, or
        // by 0 when no user id is known.
        target.contentType = IMElemType.System
        target.contactId = UserInfoUtils.getInstance().userId ?: 0L
        // Messages with a nonzero destroy value are removed from the clear timer by their
        // serverId.
        if (target.destroy != 0) {
            ChatTimerClearU.getInstance().removeTimerByServerId(target.serverId)
        }
        Mloger.d("撤回关闭Loading")
        // The loading dialog is closed 100ms later on the main looper, whatever thread runs this
        // callback.
        Handler(Looper.getMainLooper()).postDelayed({ ProgressDialog.getInstance().dismiss() }, 100L)
        IMManagerExt.getInstance().messageManager.updateMessageWithWithDraw(
            original.dbId,
            target.msg,
            target.contactId,
        )
        popup.mFloatMenu?.dismiss()
        popup.mWithdrawCallBack?.invoke(target)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(target.chatId, target.type)
    }
}

/**
 * 撤回请求成功：target 是 popup.chat.message 的副本；撤回别人的消息时（非自己发送）带上对方 id 作为 edId，
 * 与请求里传给服务器的 contactId 一致。
 */
internal fun withdrawMsgSuccess(popup: ChatLongPopup, target: IMBeanMessage) =
    ChatLongPopupWithdrawMsgCallback(if (!target.isSelf) target.contactId else null, target, popup, popup.chat.message!!)
        .invoke(null, "")
