/*
 * Announces a screenshot-notify toggle once the name lookup returns. It picks a label for who
 * changed the setting, formats an on or off sentence, and has MakeMsg create a system message.
 * That message is posted on the event bus and also passed to onBack under its own chat id. Errors
 * are ignored.
 */
package com.jallalia.lib.im.websocket.receive

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.R
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.websocket.model.WsReceiveMsg
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.Utils

class ScreenshotNotifyCallback(
    private val reso: WsReceiveMsg<JsonElement>,
    private val isSelf: Boolean,
    private val json: SystemMsg.sysSingleTimerClear?,
    private val makeMsg: MakeMsg,
    private val contactId: Long,
    private val type: IMConversationType,
    private val onBack: MakeMsg.OnMsgBack
) : IMDataCallBack<IMBeanName> {
    override fun onSuccess(obj: IMBeanName) {
        val isGroupOwner = IMGroupManager.getInstance()
            .isGroupOwner(reso.groupid.toLong(), reso.senderid.toLong())
        // Same label rule as in GroupOwnerCallback: self first, then owner, else a manager label
        // with the returned name.
        val userName = if (isSelf) {
            // 自己
            Utils.getContext().getString(R.string.you)
        } else {
            if (isGroupOwner) {
                Utils.getContext().getString(R.string.im_group_owner)
            } else {
                Utils.getContext().getString(R.string.im_group_manager, obj.owner)
            }
        }
        // Only status 1 reads as turned on; any other status, or a null json, gives the turned-off
        // sentence.
        val content = if (json?.status == 1) Utils.getContext()
            .getString(R.string.im_sb_turned_on_screenshot_notify, userName) else Utils.getContext()
            .getString(R.string.im_sb_turned_off_screenshot_notify, userName)
        val createSystemMsg = makeMsg.createSystemMsg(
            reso,
            contactId,
            type,
            SystemMsgUtils.getMsg(content),
            isSelf
        )
        EventBusUtils.post(createSystemMsg)
        onBack.onResult(createSystemMsg, createSystemMsg.chatId, reso.date)
    }

    override fun onError(errCode: Int, errMsg: String) {

    }

}
