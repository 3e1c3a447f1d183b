/*
 * Menu entry that copies its given text to the clipboard and confirms with a toast. The text may
 * be a selection rather than the whole message.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup.item

import com.blankj.utilcode.util.StringUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.ToastUtil

class CopyMenuItem(val text: String, baseMessage: BaseMessage) :
    ChatMenuItem(baseMessage, StringUtils.getString(R.string.im_copy), R.drawable.longpress_icon_copy) {

    override fun dispatchClick() {
        ClipboardUtils.copyText(text)
        ToastUtil.showShort( StringUtils.getString(R.string.im_copy_succ))
    }

    /**
     * Matches every message, so whole-message menus always get a copy entry.
     */
    override fun isCompleteTextMatch(): Boolean {
        return true
    }

    override fun isPartTextMatch(): Boolean {
        TODO("Not yet implemented")
    }

    override fun umengChatClick() {
        statisticsChat(6)
    }

    override fun umengSelectClick() {
        statisticsSelect(6)
    }
}
