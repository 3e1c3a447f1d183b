/*
 * Base for system notices that carry a SystemMsg.systemInfo as JSON in the wrapped message's msg
 * field; the accessors read fields of message, and several assert non-null with !!.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.widget.RelativeLayout
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.BabushkaText

abstract class BaseSystemMessage {
    var message: IMBeanMessage? = null

    /**
     * Reparsed on each access; if msg is empty or not valid JSON it falls back to a Normal entry
     * holding the raw msg, which throws when msg is null.
     */
    val systemInfo: SystemMsg.systemInfo get() {
        var content: SystemMsg.systemInfo? = null
        val msg = message?.msg
        if (!TextUtils.isEmpty(msg)) {
            try {
                content = JsonUtils.getDefaultGson().fromJson(msg, SystemMsg.systemInfo::class.java)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return content ?: SystemMsg.systemInfo(IMSystemType.Normal, message?.msg!!)
    }

    fun getType(): IMConversationType {
        return message?.type ?: IMConversationType.Single
    }

    fun isSelf(): Boolean {
        // Throws when message or its isSelf flag is null.
        return message?.isSelf!!
    }

    /**
     * Own messages report the current user's id, others the contactId; a null result throws.
     */
    fun getSender(): Long {
        return (if (isSelf()) {
            UserInfoUtils.getInstance().userId
        } else message?.contactId)!!
    }

    fun getChatId(): Long {
        return message?.chatId ?: 0
    }

    abstract fun getSummary(): String

    open fun showMessage(bubbleView: RelativeLayout?, text: ViewHolder, context: Context) {}

    open fun showMessageText(text: BabushkaText, context: Context) {}
}
