/*
 * Offers a long-press chat menu entry that loads the group's offline messages for the message's
 * chat and then posts an EventChatLookHe event, or shows a network error toast if loading fails.
 * The label depends on whether the message was sent by the user. The guide animation is passed
 * only while the "guide_look_he" preference is still true. isCompleteTextMatch sets that
 * preference to false whenever it accepts the item, so items built after that get -1 instead of
 * the animation.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup.item

import android.content.Context

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.offline.IMOfflineGroupManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.EventChatLookHe
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string

class LookHeMenuItem(
    val context: Context,
    val baseMessage: BaseMessage
) :
    ChatMenuItem(
        baseMessage,
        if (baseMessage.isSelf) string(R.string.im_look_me) else string(R.string.im_look_he),
        R.drawable.longpress_icon_look_he,
        if (SPUtils.get("guide_look_he", true)) {
            /**
             * The preference is read once, when the item is constructed, so clearing it later does
             * not affect an item that already exists.
             */
            R.raw.anim_look_he
        } else {
            -1
        }
    ) {

    override fun dispatchClick() {
        // The progress dialog opens in onStart and is closed in onResult, so both callbacks share
        // the same ProgressDialog instance.
        IMOfflineGroupManager().getGroupOfflineMsgByGroupId(mBaseMessage.chatId, onStart = {
            ProgressDialog.getInstance().show(context)
        }, onResult = { isSuccess ->
            mLaunchJob(mMain) {
                // After the result arrives, the code waits 500 ms on the main dispatcher before it
                // dismisses the dialog and acts on the result.
                mDelay(500)
                ProgressDialog.getInstance().dismiss()
                if (isSuccess) {
                    EventBusUtils.post(EventChatLookHe(mBaseMessage))
                } else {
                    ToastUtil.showLong(HttpCons.ERROR_NET)
                }
            }
        })
    }

    /**
     * 完全匹配的item类型
     */
    override fun isCompleteTextMatch(): Boolean {
        // The item is accepted only in group conversations where IMConfig.LOOKHE is null and the
        // message is not a group album. Accepting it also turns off the guide animation for later
        // items.
        if (mBaseMessage.type == IMConversationType.Group
            && IMConfig.LOOKHE == null
            && mBaseMessage.contentType != IMElemType.GroupAlbum
        ) {
            SPUtils.put("guide_look_he", false)
            return true
        }
        return false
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

    }

    /**
     * 友盟统计多选Item的逻辑
     */
    override fun umengSelectClick() {

    }
}
