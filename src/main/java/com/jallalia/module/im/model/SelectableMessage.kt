/*
 * Wires a chat text view into long-press and text-selection handling for message types that extend
 * this class. dealWithLongClick hands the view and an OnTextSelectListener to
 * SelectableTextHelper. The listener records what was selected and, when the helper asks for a
 * menu, chooses between the full message menu and a copy-selection menu. The one open popup is
 * kept in longClickPopup, and every dismiss path sets it back to null so a later show can proceed.
 */
package com.jallalia.module.im.model

import android.graphics.Point
import android.view.View

import androidx.core.content.ContextCompat

import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.im.basic.event.EventWithDrawMsg
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.AbstractLongClickPopup
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.ChatLongPopup
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.SelectTextLongPopup
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.module.im.widget.selecttexthelper.OnTextSelectListener
import com.jallalia.module.im.widget.selecttexthelper.SelectableTextHelper
import com.jallalia.utlis.ViratorUtils

//可已选择的信息 文本 和 一些其他类型
abstract class SelectableMessage : BaseMessage() {
    /**
     * Holds at most one open popup; while it is non-null, onPerformShow opens nothing new.
     */
    internal var longClickPopup: AbstractLongClickPopup? = null

    /**
     * @param isDestroy 消息被撤回 不需要 划选文本，
     */
    protected fun dealWithLongClick(
        text: AutoLinkTextView,
        longClickTarget: View?,
        content: String,
        isDestroy: Boolean,
        isChildMsg: Boolean = false
    ) {
        text.mSelectTextBackgroundColor = ContextCompat.getColor(text.context, R.color.green_00d394_40)
        SelectableTextHelper.setTextSelectable(
            text,
            longClickTarget,
            !isSelf,
            isDestroy,
            object : OnTextSelectListener {

                // Last text reported by onTextSelected; it is compared with the whole content to
                // decide which popup to open.
                var selectText = ""

                override fun onTextSelected(content: CharSequence?, start: Int, end: Int) {
                    selectText = content.toString()
                    // Withdrawn messages still record the selected text but get no visible
                    // highlight.
                    if (!isDestroy) text.setSelection(start, end)
                }

                override fun onPerformShow(point: Point, isLongClick: Boolean) {
                    if (longClickPopup != null) return
                    // A selection equal to the entire content opens the full message menu. A
                    // partial selection opens the selected-text menu only if the message was not
                    // withdrawn; otherwise nothing is shown.
                    if (selectText == content) {
                        // Haptic feedback is given only when the show comes from a real long
                        // press.
                        if (isLongClick) text.context?.let { ViratorUtils.oneShot(it) }
                        longClickPopup = ChatLongPopup(
                            text.context,
                            this@SelectableMessage,
                            point,
                            isChildMsg,
                            content,
                            3
                        ).apply {
                            // Delete posts an event carrying the chat id, the message's local dbId
                            // and 1.
                            setDelCallBack {
                                EventBusUtils.post(
                                    EventChatDelMsg(
                                        chatId,
                                        message?.dbId!!,
                                        1
                                    )
                                )
                            }
                            // Clearing the field on dismiss lets the next onPerformShow open a new
                            // popup.
                            setDismissCallBack { longClickPopup = null }
                            setWithdrawCallBack {
                                EventBusUtils.post(EventWithDrawMsg(it))
                            }
                        }
                    } else if (!isDestroy) {
                        longClickPopup = SelectTextLongPopup(
                            text.context,
                            selectText,
                            point,
                            this@SelectableMessage
                        ).apply {
                            setDismissCallBack { longClickPopup = null }
                        }
                    }
                }

                override fun onPerformDismiss(isDrag: Boolean) {
                    // A non-drag dismiss clears the highlight by passing -1 for both ends. For
                    // withdrawn messages it also resets the stored text, so an old selection is
                    // not reused.
                    if (!isDrag) {
                        text.setSelection(-1, -1)
                        if (isDestroy) selectText = ""
                    }

                    // Drag or not, any open popup is dismissed for this message's server id and
                    // the field is cleared.
                    longClickPopup?.dismissByServerId(message?.serverId)
                    longClickPopup = null
                }
            })
    }

}
