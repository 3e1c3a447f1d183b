/*
 * Turns a group timed-clear setting into a system message once the name lookup returns.
 * GroupTimerClearMgr builds the text, which is wrapped as GroupTimerClear system info JSON.
 * MakeMsg creates the message, and onBack receives it keyed by the group id and server date.
 * Errors are ignored.
 */
package com.jallalia.lib.im.websocket.receive

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.groupcache.GroupTimerClearMgr
import com.jallalia.lib.im.websocket.model.WsReceiveMsg

class GroupTimerClearCallback(
    private val clear: SystemMsg.GroupTimerClear,
    private val reso: WsReceiveMsg<JsonElement>,
    private val makeMsg: MakeMsg,
    private val contactId: Long,
    private val type: IMConversationType,
    private val isSelf: Boolean,
    private val onBack: MakeMsg.OnMsgBack
) : IMDataCallBack<IMBeanName> {
    override fun onSuccess(obj: IMBeanName) {
        // The conversation type is fixed to Group here, while createSystemMsg below uses the
        // stored type. The time argument is clear.time when status is nonzero, else 0: status 1
        // with time 3600 passes 3600, and status 0 passes 0 whatever the time.
        val systemMessageContent = GroupTimerClearMgr.getSystemMessageContent(
            IMConversationType.Group,
            if (clear.status != 0) clear.time else clear.status,
            reso.groupid.toLong(),
            reso.senderid.toLong(),
            obj.owner
        )
        val jsonStr =
            JsonUtils.getJsonStr(SystemMsg.systemInfo(IMSystemType.GroupTimerClear, systemMessageContent))
        val createSystemMsg = makeMsg.createSystemMsg(
            reso,
            contactId,
            type,
            jsonStr,
            isSelf
        )
        onBack.onResult(createSystemMsg, reso.groupid.toLong(), reso.date)
    }

    override fun onError(errCode: Int, errMsg: String) {

    }


}
