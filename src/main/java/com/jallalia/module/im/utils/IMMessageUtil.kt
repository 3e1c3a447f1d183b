/*
 * Turns raw IMBeanMessage lists into display messages with sender profiles, then packs them into
 * one merged chat-record message. changeMsg builds BaseMessage objects and attaches the current
 * user's profile to your own messages and a contact's profile to everyone else's. getMergeMsg
 * passes that result to getMergeMessage, which sorts the messages by time and rewrites text and
 * image payloads into the newer JSON element types. getMergeMessage also builds a title and up to
 * four preview lines, then stores the serialized children in the result's extra field, using
 * getIMElemTypeStr for each preview line's summary.
 */
package com.jallalia.module.im.utils

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgMerge
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils

object IMMessageUtil {

    /**
     * Drops entries the factory cannot convert, and drops other people's messages that have no
     * contactId; the output keeps the input order.
     */
    fun changeMsg(filter: List<IMBeanMessage>): MutableList<BaseMessage> {
        val messageList = mutableListOf<BaseMessage>()
        filter.forEach {
            val message = MessageFactory.getMessage(it) ?: return@forEach
            if (message.isSelf) {
                // Own messages get a fresh IMBeanFriend filled from the logged-in user; a null
                // profile field leaves that field at its default.
                val friend = IMBeanFriend()
                val userInfo = UserInfoUtils.getInstance().userInfo
                val icon = userInfo?.userIcon
                if (icon != null) {
                    friend.usericon = icon
                }
                val name = userInfo?.nickname
                if (name != null) {
                    friend.nickname = name
                }
                val id = userInfo?.id
                if (id != null) {
                    friend.friendId = id.toLong()
                }
                message.friendInfo = friend
            } else {
                val uInfo =
                    IMFriendsManager.getInstance().getContactInfo(message.message?.contactId ?: return@forEach)
                message.friendInfo = uInfo
            }

            messageList.add(message)
        }

        return messageList
    }

    fun getMergeMsg(filter: List<IMBeanMessage>): IMBeanMessage {

        return getMergeMessage(changeMsg(filter))
    }

    /**
     * Sorts the caller's list in place, so the caller sees it reordered. The result is whatever
     * getMessageSelf returns for a new self-sent Merge message stamped with server time.
     */
    fun getMergeMessage(filter: MutableList<BaseMessage>): IMBeanMessage {
        var from = ""
        var target: String? = null
        var sessType = IMConversationType.Single
        val dataList = mutableListOf<MsgMergeChild>()
        if (filter.size > 1) {
            filter.sortBy { it.createTime }
        }

        val merge = MsgMerge()


        // index counts every entry, including ones skipped for a null contentType or msg. If the
        // first entry is skipped, sessType stays Single, from stays empty, and the preview can
        // start with a newline.
        filter.forEachIndexed { index, baseMessage ->
            val friendInfo = baseMessage.friendInfo
            val userId = baseMessage.sender
            val spUserName = friendInfo?.usericon ?: ""
            val spUserNickName = friendInfo?.nickName ?: ""
            val sendTime = baseMessage.createTime ?: 0L
            val msgType = baseMessage.contentType ?: return@forEachIndexed
            val msg = baseMessage.message?.msg ?: return@forEachIndexed

            val child = MsgMergeChild(userId, spUserName, spUserNickName, sendTime, msgType, msg)
            // from is the first child's userName, and target ends as the last later userName that
            // differs from it; for example, users A, B, A, C give from A and target C.
            if (index == 0) {
                sessType = baseMessage.type
                from = child.userName
            } else {
                if (from != child.userName) {
                    target = child.userName
                }
            }

            when (child.contentType) {
                // Every text variant is reduced to its full display text (empty if none) and
                // re-wrapped as MsgText JSON under TextNew, so all of them are stored in one form.
                IMElemType.Text, IMElemType.Reply, IMElemType.FromGroupReply, IMElemType.ReplyNew, IMElemType.At -> {
                    val all = MessageTextManager.getInstance().getContentAll(child.contentType, child.msg)
                    val content = MsgText(all ?: "")
                    val str = JsonUtils.getJsonStr(content)
                    child.msg = str
                    child.contentType = IMElemType.TextNew
                }
                // A nested record is kept unchanged; hasMerge marks that this record contains
                // another record.
                IMElemType.Merge -> {
                    merge.hasMerge = true
                }
                IMElemType.Image -> {
                    child.contentType = IMElemType.ImageNew
                    val toJson = JsonUtils.getJsonStr(MsgImage(child.msg))
                    child.msg = toJson
                }
                else -> {}
            }
            val content = "${child.userName}:${getIMElemTypeStr(child)}"
            // Only the first four entries by index feed the preview, one per line; six messages
            // give four lines.
            if (index < 4) {
                merge.content = "${merge.content}${if (index != 0) "\n" else ""}${content}"
            }
            dataList.add(child)
        }

        // A single chat gets a title with both names when a second sender appeared, otherwise with
        // the first name only; any other conversation type uses the group record title.
        if (sessType == IMConversationType.Single) {
            if (target != null) {
                merge.title = Utils.getContext().getString(R.string.im_chat_history_of, from, target)
            } else {
                merge.title = Utils.getContext().getString(R.string.im_chat_history_of_him, from)
            }
        } else {
            merge.title = Utils.getContext().getString(R.string.im_group_chat_record)
        }

        val composeMessage = IMBeanMessage()

        composeMessage.msg = JsonUtils.getJsonStr(merge)
        composeMessage.contentType = IMElemType.Merge
        composeMessage.isSelf = true
        composeMessage.createTime = TimeUtils.getServerMillis()

        val messageSelf = composeMessage.getMessageSelf()
        //装载记录到消息
        messageSelf.extra = JsonUtils.getJsonStr(dataList)
        // extra is already serialized at this point, so clearing the local list does not empty the
        // stored record.
        dataList.clear()
        return messageSelf
    }


    /**
     * Maps a normalized child to its preview summary: plain text for TextNew, a string resource
     * for media, file, link, location and record types, and empty for anything else, including
     * empty or unparsable text.
     */
    private fun getIMElemTypeStr(msg: MsgMergeChild): String {
        if (msg.contentType == IMElemType.TextNew) {
            // Parse the stored JSON back into a MsgText to get its plain content
            val text: MsgText? = if (!TextUtils.isEmpty(msg.msg)) {
                try {
                    JsonUtils.defaultGson.fromJson(msg.msg, MsgText::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            return (text?.content ?: "").toString()
        } else if (msg.contentType == IMElemType.ImageNew) {
            return Utils.getContext().getString(R.string.im_summary_image)
        } else if (msg.contentType == IMElemType.Video) {
            return Utils.getContext().getString(R.string.im_summary_video)
        } else if (msg.contentType == IMElemType.Sticker) {
            return Utils.getContext().getString(R.string.im_summary_emoji_error)
        } else if (msg.contentType == IMElemType.File) {
            return Utils.getContext().getString(R.string.im_summary_file)
        } else if (msg.contentType == IMElemType.Share) {
            return Utils.getContext().getString(R.string.im_summary_link)
        } else if (msg.contentType == IMElemType.Location) {
            return Utils.getContext().getString(R.string.im_summary_location)
        } else if (msg.contentType == IMElemType.Merge) {
            return Utils.getContext().getString(R.string.im_chat_record)
        }
        return ""
    }
}
