/*
 * Holds the pending reply draft for a chat input and shows its "name: preview" label. Both
 * showSendMsg overloads decode the chosen message body by its element type into preview text and
 * pick a reply type. They look up a display name for the sender and store the result in msgReply
 * as a MsgReplyNew or a MsgReplyFromGroup. msgReply is the only shared state. The getters read it,
 * the setReplyMsg methods edit it, and initView, clearReply and checkWithDrawReply reset it. A
 * draft must be created by showSendMsg first; until then the setters and getters only see null.
 */
package com.jallalia.module.im.ui.chat.utils

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.bean.MsgReply
import com.jallalia.im.basic.bean.MsgReplyFromGroup
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.groupName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

/**
 * tvReply is nullable, and each label update is skipped when it is null, while msgReply is still
 * tracked as usual.
 */
class ChatReplyMsgUtils(val context: Context, val tvReply: TextView?) {
    /**
     * The current draft, where null means no reply is pending. It holds either a plain MsgReplyNew
     * or a MsgReplyFromGroup, because the group variant is assignable to this type.
     */
    private var msgReply: MsgReplyNew? = null

    init {
        // Setting any click listener, even an empty one, marks the TextView clickable, so taps on
        // the label are consumed by it.
        tvReply?.setOnClickListener { }
    }

    fun initView() {
        tvReply?.visibility = View.GONE
        msgReply = null
    }

    /**
     * A null message, a voice message with no parsable body or text, or a failed lookup on the
     * group path each return early and leave the previous draft and label unchanged. With
     * fromGroup true, nothing happens unless the conversation type is Group.
     */
    fun showSendMsg(msg: IMBeanMessage?, fromGroup: Boolean) {
        if (msg == null) {
            return
        }
        Mloger.e("$msg \n ${msg.msg}")
        val elemType = msg.contentType
        // value is the preview text. Each JSON branch decodes the body with Gson, and an empty or
        // malformed body gives null, which the label later shows as an empty string.
        val value = when (elemType) {
            IMElemType.Text -> msg.msg
            IMElemType.TextNew -> {
                val json = msg.msg
                val msgText =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JsonUtils.defaultGson.fromJson(json, MsgText::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                msgText?.content
            }

            IMElemType.At -> {
                val json = msg.msg
                val msgAt =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JsonUtils.defaultGson.fromJson(json, MsgAt::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                msgAt?.content
            }

            IMElemType.Reply -> {
                val json = msg.msg
                val msgReply =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JsonUtils.defaultGson.fromJson(json, MsgReply::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                msgReply?.rc
            }
            // 从群组转发就和正常回复一样处理
            IMElemType.FromGroupReply,

            IMElemType.ReplyNew -> {
                val json = msg.msg
                val msgReply = if (!TextUtils.isEmpty(json)) {
                    try {
                        JsonUtils.defaultGson.fromJson(json, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else null

                // Only inner reply types TextNew, At and ReplyNew expose their replyContent as the
                // preview. Any other inner type, or a body that failed to parse, gives "".
                if (msgReply?.replyType == IMElemType.TextNew || msgReply?.replyType == IMElemType.At || msgReply?.replyType == IMElemType.ReplyNew) msgReply.replyContent else ""
            }

            IMElemType.VoiceNew -> {
                val json = msg.msg
                val msgVoice =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JsonUtils.defaultGson.fromJson(json, MsgVoice::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                // For voice, the draft is built only when txt is non-empty or txtC is non-null.
                // For example, txt "" with txtC null returns, while txt null with txtC "" previews
                // as "".
                if (msgVoice == null) return
                (if (!msgVoice.txt.isNullOrEmpty()) msgVoice.txt else msgVoice.txtC) ?: return
            }

            IMElemType.ImageNew -> {
                string(R.string.im_summary_image)
            }

            IMElemType.Video -> {
                string(R.string.im_summary_video)
            }

            else -> {
                ""
            }
        }
        // Image and video keep their own type so that the raw body in msg.msg is carried as
        // content. Every other type is stored as TextNew with the extracted preview. For example,
        // an At body whose content is "hi" becomes TextNew with "hi".
        val replyElemType =
            if (msg.contentType == IMElemType.ImageNew || msg.contentType == IMElemType.Video) msg.contentType else IMElemType.TextNew
        if (fromGroup) {
            if (msg.type == IMConversationType.Group) {
                // Both the friend record and the group record are required, and either one missing
                // ends the call before the draft is replaced.
                val beanFriend = IMFriendsManager.getInstance().getFriendInfo(msg.contactId)
                    ?: return
                val groupInfo = IMGroupManager.getInstance().getGroupInfoById(msg.chatId)
                    ?: return
                val msgReplyFrom = MsgReplyFromGroup(
                    beanFriend.nickname ?: "",
                    msg.chatId,
                    groupInfo.groupName ?: "",
                    msg.contactId,
                    msg.createTime!!
                )
                msgReplyFrom.sendType = replyElemType
                msgReplyFrom.sendContent =
                    if (replyElemType == IMElemType.TextNew) value else msg.msg
                msgReplyFrom.serverId = msg.serverId
                msgReply = msgReplyFrom
                // The label prefers the sender's remark in this group and falls back to the friend
                // nickname when the remark is null or empty.
                var name = IMGroupManager.getInstance()
                    .getGroupMemberRemark(msg.chatId, msg.contactId)
                if (name.isNullOrEmpty()) name = msgReplyFrom.friendNickname
                tvReply?.text = "$name: ${value ?: ""}"
                tvReply?.visibility = View.VISIBLE
            }
        } else {
            // Single chats try the contact record first. Group chats, or single chats with no
            // contact record, fall back to the group member record.
            var contact: IMBeanFriend? = null
            if (msg.type == IMConversationType.Single) {
                contact = IMFriendsManager.getInstance().getContactInfo(msg.contactId)
            }
            if (contact == null) {
                contact = IMGroupManager.getInstance()
                    .getGroupMemberInfo(msg.chatId, msg.contactId)
            }
            // The draft is built before the sender's name is known, so it does not depend on
            // whether the name lookup succeeds.
            val draft = MsgReplyNew(
                msg.contactId,
                msg.createTime!!,
                replyElemType,
                replyContent = if (replyElemType == IMElemType.TextNew) value ?: "" else msg.msg,
                serverId = msg.serverId
            )
            if (contact == null) {
                // None of the lookups found the sender, so the name is fetched asynchronously and
                // the label is written later on the main dispatcher. msgReply below is still
                // assigned right away, and the label stays untouched if this lookup also returns
                // null or a newer draft has replaced this one.
                mLaunch(mMain) {
                    contact = IMGroupManager.getInstance()
                        .getGroupMemberInfoAsync(msg.chatId, msg.contactId)
                        .await()
                    if (contact != null && msgReply === draft) tvReply?.text = "${contact?.friendOrGroupName}: ${value ?: ""}"
                }
            } else {
                tvReply?.text = "${contact?.friendOrGroupName}: ${value ?: ""}"
            }
            msgReply = draft
            tvReply?.visibility = View.VISIBLE
        }
    }

    /**
     * Re-quotes an existing group-forward entry, reading its sendContent according to its
     * sendType. Text and TextNew content is used as-is. The result is always a new
     * MsgReplyFromGroup built from senderId, groupId and sendTime.
     */
    fun showSendMsg(msg: MsgReplyFromGroup, fromGroup: Boolean) {
        var value: String? = null
        val elemType = msg.sendType
        when (elemType) {
            IMElemType.Text -> {
                value = msg.sendContent
            }

            IMElemType.TextNew -> {
                value = msg.sendContent
            }

            IMElemType.At -> {
                val json = msg.sendContent
                val msgAt =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JsonUtils.defaultGson.fromJson(json, MsgAt::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                value = msgAt?.content
            }

            IMElemType.Reply -> {
                val json = msg.sendContent
                val msgReply =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JsonUtils.defaultGson.fromJson(json, MsgReply::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                value = msgReply?.rc
            }
            // 从群组转发就和正常回复一样处理
            IMElemType.FromGroupReply,

            IMElemType.ReplyNew -> {
                val json = msg.sendContent
                val msgReply = if (!TextUtils.isEmpty(json)) {
                    try {
                        JsonUtils.defaultGson.fromJson(json, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else null
                // The same inner-type rule as the message overload applies: TextNew, At and
                // ReplyNew give replyContent, and anything else gives "".
                value =
                    if (msgReply?.replyType == IMElemType.TextNew || msgReply?.replyType == IMElemType.At) msgReply.replyContent else if (msgReply?.replyType == IMElemType.ReplyNew) msgReply.replyContent else ""
            }

            IMElemType.VoiceNew -> {
                val json = msg.sendContent
                val msgVoice =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JsonUtils.defaultGson.fromJson(json, MsgVoice::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                // A missing voice body, or a null result from the txt/txtC choice, returns without
                // touching the draft or label.
                if (msgVoice == null) return
                value = (if (!msgVoice.txt.isNullOrEmpty()) msgVoice.txt else msgVoice.txtC)
                if (value == null) return
            }

            IMElemType.ImageNew -> {
                value = string(R.string.im_summary_image)
            }

            IMElemType.Video -> {
                value = string(R.string.im_summary_video)
            }

            else -> {
                value = ""
            }
        }
        // This is the same rule as above: image and video keep the raw sendContent, and everything
        // else becomes TextNew carrying the preview.
        val replyElemType =
            if (msg.sendType == IMElemType.ImageNew || msg.sendType == IMElemType.Video) msg.sendType else IMElemType.TextNew
        // Friend and group records must both resolve; otherwise the earlier draft stays in place.
        val beanFriend = IMFriendsManager.getInstance().getFriendInfo(msg.senderId)
            ?: return
        val groupInfo = IMGroupManager.getInstance().getGroupInfoById(msg.groupId)
            ?: return
        val msgReplyFrom = MsgReplyFromGroup(
            beanFriend.nickname ?: "",
            msg.groupId,
            groupInfo.groupName ?: "",
            msg.senderId,
            msg.sendTime
        )
        msgReplyFrom.sendType = replyElemType
        msgReplyFrom.sendContent =
            if (replyElemType == IMElemType.TextNew) value else msg.sendContent
        msgReplyFrom.serverId = msg.serverId
        msgReply = msgReplyFrom
        var name = IMGroupManager.getInstance().getGroupMemberRemark(msg.groupId, msg.senderId)
        if (name.isNullOrEmpty()) name = msgReplyFrom.friendNickname
        tvReply?.text = "$name: ${value ?: ""}"
        tvReply?.visibility = View.VISIBLE
    }

    /**
     * Returns true whenever any draft is held, whether plain or group-forward.
     */
    fun isReply(): Boolean {
        val msgReply = msgReply
        return !(msgReply == null || msgReply == null)
    }

    /**
     * The type check makes this true only for drafts created on a group-forward path.
     */
    fun isReplyFromGroup(): Boolean {
        return msgReply != null && msgReply is MsgReplyFromGroup
    }

    fun getReplyMsg() = msgReply

    /**
     * JvmName is needed because the default JVM getter of a Boolean property named isReply would
     * be isReply(), which clashes with the function of the same name.
     */
    val isReply: Boolean
        @JvmName("isReplyValue") get() = isReply()

    val isReplyFromGroup: Boolean
        @JvmName("isReplyFromGroupValue") get() = isReplyFromGroup()

    val replyMsg
        @JvmName("replyMsgValue") get() = getReplyMsg()

    /**
     * Overwrites replyContent on the current draft and does nothing if there is none. A non-empty
     * userId switches replyType to At, replacing the TextNew set earlier, and stores it as atId,
     * except "-1", which is stored as "".
     */
    fun setReplyMsg(content: String, userId: String?) {
        msgReply?.replyContent = content
        if (!TextUtils.isEmpty(userId)) {
            msgReply?.replyType = IMElemType.At
            msgReply?.atId = if (userId == "-1") "" else userId!!
        }
    }

    /**
     * Takes the same steps as setReplyMsg on whichever draft is held, plain or group-forward.
     */
    fun setReplyMsgFromGroup(content: String, userId: String?) {
        msgReply?.replyContent = content
        if (!TextUtils.isEmpty(userId)) {
            msgReply?.replyType = IMElemType.At
            msgReply?.atId = if (userId == "-1") "" else userId!!
        }
    }

    /**
     * Hides the label and drops the draft, just like initView.
     */
    fun clearReply() {
        tvReply?.visibility = View.GONE
        msgReply = null
    }

    /**
     * Clears only when both the serverId and the senderId match, so a draft without a serverId is
     * never cleared here. For example, with serverId 42 and sender 7, the call (7, 42) clears it
     * and (8, 42) keeps it.
     */
    fun checkWithDrawReply(contactId: Long, serverId: Long) {
        if (msgReply != null && msgReply?.serverId != null && msgReply?.serverId == serverId) {
            if (msgReply != null && msgReply?.senderId == contactId) {
                clearReply()
            }
        }
    }
}
