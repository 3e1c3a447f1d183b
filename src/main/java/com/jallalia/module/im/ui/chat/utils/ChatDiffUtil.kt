/*
 * Tells DiffUtil how two snapshots of chat messages differ, so the list can update item by item.
 * Items match by the database id of their wrapped message. A matched item counts as unchanged only
 * when the hash codes agree and the text, send status, content type and extra are all equal.
 */
package com.jallalia.module.im.ui.chat.utils

import androidx.recyclerview.widget.DiffUtil
import com.jallalia.module.im.model.BaseMessage

class ChatDiffUtil(
    val oldData: List<BaseMessage>,
    val newData: List<BaseMessage>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldData.size
    }

    override fun getNewListSize(): Int {
        return newData.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Two entries whose message is null, or whose dbIds are both null, count as the same item.
        return oldData[oldItemPosition].message?.dbId == newData[newItemPosition].message?.dbId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldMessage = oldData[oldItemPosition]
        val newMessage = newData[newItemPosition]
        // Differing hash codes mark the item as changed without comparing any fields.
        return if (oldMessage.hashCode() == newMessage.hashCode()) {
            if (oldMessage.message?.msg == newMessage.message?.msg
                && oldMessage.message?.sendStatus == newMessage.message?.sendStatus
                && oldMessage.contentType == newMessage.contentType
                && oldMessage.message?.extra == newMessage.message?.extra
            ) {
                true
            } else {
                false
            }
        } else {
            false
        }
    }
}
