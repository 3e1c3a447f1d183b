/*
 * Adapts a stored conversation row to the Conversation base type. init copies the id, type and the
 * top and notice flags into the base fields. The display properties look up the friend or group
 * cache on every read and fall back to the row's own icon or an empty name when the lookup finds
 * nothing. Unread and top changes update both the stored value and the in-memory row, and unread
 * changes also post EventGetChatNum.
 */
package com.jallalia.module.im.model

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventGetChatNum
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.utils.ChatInfoUtils

/**
 * 普通会话：会话表的一行（单聊、群聊、官方号），名称和头像取自好友或群缓存。
 */
class NorConversation(val model: IMBeanConversation) : Conversation() {

    init {
        identify = model.contactId
        type = model.type
        isTop = model.top.toBoolean()
        top = model.top
        isNotice = model.notice.toBoolean()
    }

    /**
     * At most one of friend and group is looked up, chosen by the conversation type. Neither
     * result is kept, so each property read queries the manager again.
     */
    private val friend: IMBeanFriend?
        get() = if (model.type == IMConversationType.Group) null
        else IMFriendsManager.getInstance().getContactInfo(model.contactId)

    private val group: IMBeanGroup?
        get() = if (model.type == IMConversationType.Group)
            IMGroupManager.getInstance().getGroupInfoById(model.contactId) else null

    /** 是否超级群（仅群会话） */
    val isSuper: Boolean
        get() = group?.isSuper() ?: false

    val isVip: Boolean
        get() = friend?.isVip ?: false

    val vipPendantId: Int
        get() = friend?.vipPendantId ?: 0

    val vipColor: Int?
        get() = friend?.vipColor

    fun vipExperience(): String? = friend?.vipExperience

    /**
     * The cached group icon or friend avatar is preferred; the row's icon is used only when that
     * lookup gives null.
     */
    override val avatar: String?
        get() = if (model.type == IMConversationType.Group) group?.groupicon ?: model.icon
        else friend?.avatar ?: model.icon

    override val conversationName: String
        get() = if (model.type == IMConversationType.Group) group?.getGroupName() ?: ""
        else friend?.getFriendOrGroupName() ?: ""

    override val conversationNickName: String
        get() = if (model.type == IMConversationType.Group) group?.getGroupName() ?: ""
        else friend?.getNickName() ?: ""

    override val unReadNum: Int
        get() = ChatInfoUtils.getUnReadNum(model.unReadCount, model.unReadCountCustomer)

    override val unReadAtNum: Int
        get() = model.atCount

    override val lastMessageStatus: SendStatus?
        get() = model.lastMsg?.sendStatus

    override val lastMsgTime: Long
        get() = model.lastTime

    /**
     * Clears the unread, customer unread and @ counts both in storage and in this row, so the
     * in-memory row matches storage without a reload, then posts EventGetChatNum.
     */
    override fun readAllMessage() {
        IMManagerExt.getInstance().clearUnReadNum(model.contactId, model.type)
        model.unReadCount = 0
        model.unReadCountCustomer = 0
        model.atCount = 0
        EventBusUtils.post(EventGetChatNum())
    }

    /**
     * A negative unread count marks the conversation unread without a number (ChatInfoUtils
     * counts it as one).
     */
    override fun setLastMsgUnread() {
        IMManagerExt.getInstance().conversationManager.setUnReadNum(model.contactId, model.type, -1)
        model.unReadCount = -1
        EventBusUtils.post(EventGetChatNum())
    }

    /** 标为已读 / 标为未读 */
    fun markUnReadStatus() {
        // Acts as a toggle. A conversation with no unread messages is marked unread (-1), and
        // anything else, including one already marked -1, is read in full.
        if (unReadNum == 0) setLastMsgUnread() else readAllMessage()
    }

    /**
     * Keeps model.top, the base top value and isTop in step, with top stored as an int.
     */
    override fun setTop(top: Boolean) {
        model.top = top.toInt()
        this.top = model.top
        isTop = top
    }

    /**
     * Returns null when there is no last message. Otherwise it adds a tag piece only when the tag
     * is non-empty, then the message piece, which is added even when the text is empty.
     */
    override fun getLastMessageSummary(textSize: Int): List<BabushkaText.Piece>? {
        val lastMsg = model.lastMsg ?: return null
        val pieces = ArrayList<BabushkaText.Piece>()
        if (!lastMsg.msgTag.isNullOrEmpty()) {
            pieces.add(BabushkaText.Piece.Builder(lastMsg.msgTag ?: "").textSize(textSize).build())
        }
        pieces.add(BabushkaText.Piece.Builder(lastMsg.msg ?: "").textSize(textSize).build())
        return pieces
    }
}
