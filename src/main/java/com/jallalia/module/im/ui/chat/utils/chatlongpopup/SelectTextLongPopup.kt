/*
 * Shows a long-press menu for a span of selected message text and acts on the chosen entry.
 * getMenuItems builds the entries: copy, select all, forward, and collect unless the conversation
 * is customer service. dealWithItemClick matches plain entries by their localized label and
 * handles select all, forward and collect itself. It then hands every ChatMenuItem, such as the
 * copy entry, to that item's own dispatchClick with this popup. Forward and collect both wrap only
 * the selected text, not the whole message, in a MsgText serialized to JSON.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.View
import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.http.CollectSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.menu.MenuItem
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.item.ChatMenuItem
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.item.CopyMenuItem
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.widget.selecttexthelper.SelectableTextHelper
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils

class SelectTextLongPopup(
    context: Context,
    private val selectText: String,
    onPoint: Point,
    chat: BaseMessage
) : AbstractLongClickPopup(context, onPoint, chat) {

    /**
     * Shows the menu as soon as the popup is built, so callers only need to construct it.
     * selectText is already assigned here because constructor properties are set before init
     * blocks run.
     */
    init {
        showPopWindows()
    }

    override fun dealWithItemClick(itemList: ArrayList<MenuItem>, v: View, i: Int) {
        val item = itemList[i]
        // Entries are told apart only by comparing labels with localized strings. Select all
        // returns early: it reopens the text selector, skips the ChatMenuItem dispatch below and
        // does not dismiss the menu.
        if (item.getItem() == context.getString(R.string.im_select_all)) {
            statistics(14)
            SelectableTextHelper.showWaitingTextSelector(true)
            return
        } else if (item.getItem() == context.getString(R.string.im_transfer)) {
            statistics(5)
            // Forward closes the menu after starting the forward flow; collect does not dismiss it
            // here.
            forward()
            if (mFloatMenu != null) {
                mFloatMenu!!.dismiss()
            }
        } else if (item.getItem() == context.getString(R.string.im_collect)) {
            statistics(7)
            val json = JsonUtils.getJsonStr(MsgText(selectText))
            // Collects only the selected text as a TextNew favourite under the message sender. On
            // success the returned favourite, when not null, is also inserted through
            // CollectUtils; failure only shows a toast.
            CollectSocketApi.collectAdd(
                chat.sender,
                json,
                IMElemType.TextNew,
                0
            ).setOnSuss { t: BeanFavorite?, _: String ->
                ToastUtil.showShort(context.getString(R.string.im_collect_succ))
                t?.let { CollectUtils.insert(it) }
            }.setOnFail { _: Int, _: String, _: JsonElement? ->
                ToastUtil.showShort(
                    context.getString(R.string.im_collect_failed)
                )
            }
        }
        // Reached for every entry except select all. The copy entry is a ChatMenuItem, so its
        // click lands here and runs both its select-popup hook and the copy itself.
        if (item is ChatMenuItem) {
            item.dispatchClick(this)
        }
    }

    private fun forward() {
        // Does nothing when the popup has no message. The copy keeps the original chat id and
        // conversation type and is marked as sent by self at the current server time. Its msg is
        // then replaced with the selected text as JSON, so only the selection is forwarded.
        chat.message?.let {
            val imBeanMessage = IMBeanMessage(
                chatId = it.chatId,
                type = it.type,
                contentType = IMElemType.TextNew,
                msg = it.msg,
                isSelf = true,
                msgChildType = IMElemType.TextNew,
                createTime = TimeUtils.getServerMillis()
            )
            val json = JsonUtils.getJsonStr(MsgText(selectText))
            imBeanMessage.msg = json
            ForwardingUtils.getInstance().recordMsg(imBeanMessage)
            // The context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            ForwardingUtils.getInstance().goSelectSendRecentActivity(context as Activity)
        }
    }

    override fun getMenuItems(): ArrayList<MenuItem> {
        val list = ArrayList<MenuItem>()
        list.add(CopyMenuItem(selectText, chat))
        list.add(
            MenuItem(
                context.getString(R.string.im_select_all),
                R.drawable.longpress_icon_all
            )
        )
        list.add(
            MenuItem(
                context.getString(R.string.im_transfer),
                R.drawable.longpress_icon_forward
            )
        )
        // Customer service conversations get no collect entry, so the menu has three entries there
        // and four elsewhere.
        if (chat.type != IMConversationType.CustomerSev) {
            list.add(
                MenuItem(
                    Utils.getContext().getString(R.string.im_collect),
                    R.drawable.longpress_icon_collection
                )
            )
        }
        return list
    }


    private fun getAttachMsgId(): Long? {
        return chat.message?.serverId
    }

    override fun dismissByServerId(serverId: Long?) {
        if (mFloatMenu != null && (mFloatMenu!!.isShowing)) {
            // A null serverId never dismisses the menu, and no id does when the popup has no
            // message, since getAttachMsgId then returns null. Example: with the menu open on
            // server id 42, an id of 42 closes it and 43 leaves it open.
            if (serverId != null && getAttachMsgId() == serverId) {
                mFloatMenu!!.dismiss()
            }
        }
    }

    private fun statistics(type: Int) {
    }

    override fun getMenuOrientation(): Int {
        return 3
    }

}
