/*
 * Offers a long-press entry that puts the chat into multi-select mode starting from this message.
 * It marks the message and posts EventChatMultSel. The entry is refused for chats that
 * OfficialManager filters against FileAccount.officalId, for customer-service conversations and
 * for group album messages. Click and selection statistics both report code 10.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup.item

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.utils.offical.FileAccount
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.EventChatMultSel

class MultiSelectMenuItem(baseMessage: BaseMessage) : ChatMenuItem(
    baseMessage,
    StringUtils.getString(R.string.im_multi_select),
    R.drawable.longpress_icon_select
) {

    override fun dispatchClick() {
        // The flag is set before the event is posted, so any listener already sees this message
        // marked as selected.
        mBaseMessage.isMultSel = true
        EventBusUtils.post(EventChatMultSel(mBaseMessage))
    }

    /**
     * 完全匹配的item类型
     */
    override fun isCompleteTextMatch(): Boolean {
        return !OfficialManager.isFilterPartOffical(
            mBaseMessage.chatId,
            FileAccount.officalId
        )
                && mBaseMessage.type != IMConversationType.CustomerSev
                && mBaseMessage.contentType != IMElemType.GroupAlbum
    }

    /**
     * 部分匹配的item类型
     */
    override fun isPartTextMatch(): Boolean {
        return false
    }

    /**
     * 友盟统计点击弹框Item的逻辑
     */
    override fun umengChatClick() {
        statisticsChat(10)
    }

    /**
     * 友盟统计多选Item的逻辑
     */
    override fun umengSelectClick() {
        statisticsSelect(10)
    }
}
