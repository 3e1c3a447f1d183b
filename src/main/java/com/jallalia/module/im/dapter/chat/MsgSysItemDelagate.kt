/*
 * Binds chat items whose contentType is System or FriendApply. After the base whole-item click is
 * set, it attaches the long-press popup to rl_msg and then lets the message fill the holder itself
 * through t.show.
 */
package com.jallalia.module.im.dapter.chat

import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.widget.bubble.CusRelativeLayout
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.chat.base.BaseChatItemViewDelegate
import com.jallalia.module.im.model.BaseMessage

/**
 * Description: 公告和提示
 *
 */
class MsgSysItemDelagate : BaseChatItemViewDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_msg_sys
    }

    override fun isForViewType(item: BaseMessage, position: Int): Boolean {
        return item.contentType == IMElemType.System || item.contentType == IMElemType.FriendApply
    }

    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
        super.convert(holder, t, position)
        val rlMsg: CusRelativeLayout = holder.getView(R.id.rl_msg)
        // For CustomerSev conversations or the official notification account, this installs a
        // listener that returns false, so there is no popup.
        showLongPressDialog(rlMsg, t)
        t.show(holder)
    }
}
