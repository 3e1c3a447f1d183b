/*
 * Adds a menu entry that opens BigBangFragment on the given text, offered only in chats that
 * OfficialManager does not filter.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup.item

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.bang.BigBangFragment

class BigBangMenuItem(val context: Context, val text: String, val baseMessage: BaseMessage) :
    ChatMenuItem(baseMessage, StringUtils.getString(R.string.im_big_bang), R.drawable.longpress_icon_bang) {

    /**
     * Whole-message menus get this entry only for the five text-like content types listed, and
     * never for filtered chats. The partial-text check below applies the chat filter alone.
     */
    override fun isCompleteTextMatch(): Boolean {
        return !OfficialManager.isFilterPartOffical(mBaseMessage.chatId) && (mBaseMessage.contentType == IMElemType.TextNew
                || mBaseMessage.contentType == IMElemType.Text
                || mBaseMessage.contentType == IMElemType.At
                || mBaseMessage.contentType == IMElemType.FromGroupReply
                || mBaseMessage.contentType == IMElemType.ReplyNew)
    }

    override fun isPartTextMatch(): Boolean {
        return !OfficialManager.isFilterPartOffical(mBaseMessage.chatId)
    }

    override fun dispatchClick() {

        // Opens the fragment only when the context is an AppCompatActivity; with any other context
        // the click does nothing.
        if(context is AppCompatActivity){
            BigBangFragment.newInstance(context, text)
        }
    }

    override fun umengChatClick() {
        statisticsChat(13)
    }

    override fun umengSelectClick() {
        statisticsSelect(13)
    }
}
