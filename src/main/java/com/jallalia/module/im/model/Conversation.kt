/*
 * Abstract base for one entry in the conversation list: subclasses supply the avatar, names,
 * unread counts, last-message status and time, while this class holds identity, type and pin and
 * check flags and defines the list order in compareTo.
 */
package com.jallalia.module.im.model

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.widget.BabushkaText
import java.io.Serializable

abstract class Conversation : Comparable<Conversation>, Serializable {

    var identify: Long? = null
        protected set
    /**
     * lateinit, so reading type before a subclass assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var type: IMConversationType

    abstract val avatar: String?
    abstract val conversationName: String
    abstract val conversationNickName: String

    var name =""
    var nickName=""

    abstract val unReadNum: Int

    abstract val unReadAtNum: Int

    abstract val lastMessageStatus: SendStatus?

    abstract val lastMsgTime: Long

    abstract fun readAllMessage()

    abstract fun setLastMsgUnread()

    var isTop:Boolean? = false

    abstract fun setTop(top: Boolean)
    var top = 0
    /**
     * Copies the value of isTop once at construction, when it is still false; later changes to
     * isTop do not update it.
     */
    var isNotice:Boolean? = isTop
    /**
     * 获取最后一条消息的摘要
     */
    abstract fun getLastMessageSummary(textSize: Int): List<BabushkaText.Piece>?

    var isCheck:Boolean = false

    /**
     * Pinned conversations come before unpinned ones. Among unpinned ones the newer conversation
     * comes first: times 100 and 200 put 200 first. Among pinned ones the older one comes first.
     */
    override fun compareTo(other: Conversation): Int {
        // A null isTop counts as unpinned.
        val thisTop = isTop == true
        val otherTop = other.isTop == true
        if (thisTop != otherTop) {
            return if (thisTop) -1 else 1
        }
        return if(!thisTop){
            other.lastMsgTime.compareTo(this.lastMsgTime)
        }else{
            this.lastMsgTime.compareTo(other.lastMsgTime)
        }

    }
}
