/*
 * Supplies only the layout for IMElemType.LatestUnread items. Binding comes entirely from the base
 * convert, which just installs the whole-item click callback.
 */
package com.jallalia.module.im.dapter.chat

import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.chat.base.BaseChatItemViewDelegate
import com.jallalia.module.im.model.BaseMessage

/**
 * Description: 最新未读 消息
 *
 */
class MsgLatestItemDelagate : BaseChatItemViewDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_msg_latest
    }

    override fun isForViewType(item: BaseMessage, position: Int): Boolean {
        return item.contentType == IMElemType.LatestUnread
    }

}
