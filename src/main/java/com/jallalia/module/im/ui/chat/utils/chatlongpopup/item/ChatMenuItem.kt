/*
 * Base for chat long-press menu entries that carry the message they act on. Each subclass decides
 * for itself whether it fits a whole-message or a text-selection menu.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup.item

import com.jallalia.lib.widget.menu.MenuItem
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.AbstractLongClickPopup
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.ChatLongPopup
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.SelectTextLongPopup

abstract class ChatMenuItem : MenuItem {
    /**
     * Set by both constructors, so it is always initialized once construction ends.
     */
    protected lateinit var mBaseMessage: BaseMessage

    constructor(baseMessage: BaseMessage, item: String, itemResId: Int) : super(item, itemResId) {
        this.mBaseMessage = baseMessage
    }

    constructor(baseMessage: BaseMessage, item: String, itemResId: Int, anim: Int) : super(
        item,
        itemResId,
        anim
    ) {
        this.mBaseMessage = baseMessage
    }

    abstract fun isCompleteTextMatch(): Boolean
    abstract fun isPartTextMatch(): Boolean
    /**
     * Runs the hook for the popup kind first, then the entry's own action. A popup that is neither
     * a ChatLongPopup nor a SelectTextLongPopup gets no hook but still gets the action.
     */
    open fun dispatchClick(popup: AbstractLongClickPopup) {
        if (popup is ChatLongPopup) {
            umengChatClick()
        } else if (popup is SelectTextLongPopup) {
            umengSelectClick()
        }

        dispatchClick()
    }

    abstract fun dispatchClick()

    open fun umengChatClick() {}

    open fun umengSelectClick() {}

    fun statisticsChat(type: Int) {
    }

    fun statisticsSelect(type: Int) {


    }
}
